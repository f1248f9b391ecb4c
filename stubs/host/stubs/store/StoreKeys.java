/*
 * Stand-in for the store's signing key (Google Play signs purchase data with the developer's
 * key): the store stand-ins sign with HMAC-SHA1 under a fixed test key, and the stand-in server
 * checks signatures with verify.
 */
package stubs.store;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StoreKeys {
    public static final String KEY = "ralnevan-store-stand-in-key";

    private StoreKeys() {
    }

    /** Base64 of HMAC-SHA1(KEY, data). */
    public static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String data, String signature) {
        return data != null && signature != null && MessageDigest.isEqual(
                sign(data).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
    }
}
