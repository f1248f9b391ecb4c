/*
 * Computes SHA-1 and HMAC-SHA1 digests of strings and returns them as lowercase hex or Base64
 * text. The input bytes come from String.getBytes, which uses the platform default charset. On
 * failure the stack trace is printed. sha1Hex and sha1Base64 then return null, and the HMAC
 * methods return an empty string.
 */
package com.ralnevan.android.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;


public class Crypt {
    
    final private static String TAG = "Crypt";
    
    public static String sha1Hex(String src) {
    	String hashString = null;
		try {
			MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");
			digestSHA1.reset();
			digestSHA1.update(src.getBytes());
			byte[] hashByte = digestSHA1.digest();
			// Signum 1 keeps the 20-byte digest positive. %040x pads with leading zeros to 40 hex
			// digits, so a digest starting with byte 0x0a gives "0a…" and not "a…".
			hashString = String.format("%040x", new BigInteger(1, hashByte));
			MLog.v(TAG, "sha-1 format  :" + hashString);
            // The same digest is logged a second time through getHashHexString. Both forms give 40
            // lowercase hex digits.
            MLog.v(TAG, "sha-1 conv hex:" + getHashHexString(hashByte));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashString;
    }

    public static String sha1Base64(String src) {
        String hashString = null;
        try {
            MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");
            digestSHA1.reset();
            digestSHA1.update(src.getBytes());
            byte[] hash = digestSHA1.digest();
            byte[] base64 = Base64.encode(hash, 2);
            hashString = new String(base64).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashString;
    }

    public static String hmacSHA1(String key, String src) {
        String hash = "";
        try {
            SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(sk);
            byte[] result = mac.doFinal(src.getBytes());
            byte[] base64 = Base64.encode(result, 2);
            hash = new String(base64).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String hmacSHA1Hex(String key, String src) {
        String hash = "";
        try {
            SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(sk);
            byte[] digest = mac.doFinal(src.getBytes());
            hash = getHashHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    private static String getHashHexString(byte[] hashByte) {
        final StringBuffer sb = new StringBuffer();
        final int cnt = hashByte.length;
        for (int i = 0; i < cnt; i++) {
            // Each byte yields exactly two hex digits. For byte 0xA5 (-91), >> 4 sign-extends to
            // 0xFFFFFFFA, and & 0x0f keeps a, so the high digit is "a". The next line gives the
            // low digit "5", for "a5".
            sb.append(Integer.toHexString(hashByte[i] >> 4 & 0x0f));
            sb.append(Integer.toHexString(hashByte[i] & 0x0f));
        }
        return sb.toString();
    }
}
