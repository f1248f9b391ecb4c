/*
 * Sends one JSON-RPC call through the SDK's HTTP client to a stub handler that captures the
 * Authorization header, the raw body and the full URL. The test then redoes every OAuth check on
 * its own. It parses the parameters out of the header and compares them with the session's
 * credentials. It recomputes the body hash over the exact bytes that were sent. Finally it
 * rebuilds the base string from the sorted parameters and compares the HMAC-SHA1 result with the
 * signature that was sent.
 */
package com.ralnevan.android.utils;

import static org.junit.Assert.*;

import com.ralnevan.android.Error;
import com.ralnevan.android.HostTest;
import com.ralnevan.android.Session;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

/** The JSON-RPC request's OAuth 1.0a header, checked against a signature computed here per RFC 5849. */
public class OAuthTest extends HostTest {

    /** RFC 3986 percent-encoding (unreserved characters kept). */
    private static String pct(String s) throws Exception {
        // Encodes UTF-8 bytes one at a time. For example, ü becomes %C3%BC, and a space becomes
        // %20 rather than +.
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
            // Bytes of non-ASCII characters are negative, so they never pass as letters or digits
            // and are always escaped.
            if (Character.isLetterOrDigit(c) && c > 0 || "-._~".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                // The mask turns the signed byte into the range 0 to 255, so -61 prints as C3.
                b.append(String.format("%%%02X", c & 0xff));
            }
        }
        return b.toString();
    }

    @Test
    public void jsonRpcRequestCarriesAValidBodyHashAndHmacSha1Signature() throws Exception {
        login("alice", "alice-pass");
        String[] seen = new String[3];
        // The handler returns the id of the user the request ran as, so the check below shows that
        // the session's token was accepted.
        server.rpc("test.echo", (r, p, u) -> {
            seen[0] = r.header("Authorization");
            seen[1] = r.body;
            // The URL is rebuilt as the server saw it, from the Host header plus the path, because
            // the base string signs that form.
            seen[2] = "http://" + r.header("Host") + r.path;
            return new JSONObject().put("user", u.getString("id"));
        });
        JSONObject[] result = new JSONObject[1];
        Network.createRalnevanHttpClient(false).sendJsonRpcRequest("test.echo",
                new JSONObject().put("text", "a b&c=ü"), new RalnevanJsonHttpResponseHandler() {
                    public void onSuccess(JSONObject response) { result[0] = response; }
                    public void onError(Error error, JSONObject response) { fail(error.toString()); }
                });
        await(() -> result[0] != null);
        assertEquals("10001", result[0].getString("user"));

        assertTrue(seen[0], seen[0].startsWith("OAuth "));
        // A TreeMap sorts the names, which gives the parameter order that the normalized string
        // needs.
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The regex captures each name="value" pair, oauth_signature included. Values are
        // percent-decoded before they are compared.
        Matcher m = Pattern.compile("([a-z_]+)=\"([^\"]*)\"").matcher(seen[0]);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        Credentials cred = Session.getInstance().getCredentials();
        assertEquals(KEY, params.get("oauth_consumer_key"));
        assertEquals(cred.getToken(), params.get("oauth_token"));
        assertEquals("HMAC-SHA1", params.get("oauth_signature_method"));
        assertEquals("1.0", params.get("oauth_version"));
        assertEquals(Session.getInstance().getViewerId(), params.get("xoauth_requestor_id"));
        // The timestamp must be within 60 seconds of the clock when the check runs.
        assertTrue(Math.abs(Long.parseLong(params.get("oauth_timestamp")) - System.currentTimeMillis() / 1000) < 60);
        assertTrue(params.get("oauth_nonce").matches("[A-Za-z0-9]{6}"));

        // The hash is taken over the body bytes as received, so any change to the body in transit
        // would fail this check.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(seen[1].getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(sha1), params.get("oauth_body_hash"));

        // The signature is taken out first because it is not part of its own base string.
        String signature = params.remove("oauth_signature");
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Keys and values are encoded, joined with & and =, and the whole string is encoded
            // again in the base string.
            norm.append(norm.length() == 0 ? "" : "&").append(pct(e.getKey())).append('=').append(pct(e.getValue()));
        }
        String base = "POST&" + pct(seen[2]) + "&" + pct(norm.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the encoded consumer secret and the encoded token secret joined by &.
        mac.init(new SecretKeySpec((pct(SECRET) + "&" + pct(cred.getTokenSecret())).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))), signature);
    }
}
