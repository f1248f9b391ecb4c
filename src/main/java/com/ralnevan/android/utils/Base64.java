/*
 * Passes each call straight to android.util.Base64 with the same arguments and returns its result.
 */
package com.ralnevan.android.utils;

/**
 * Delegates to android.util.Base64; flags are its flags (0 = DEFAULT, 2 = NO_WRAP).
 */
public class Base64 {

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        // Throws IllegalArgumentException on badly padded input.
        return android.util.Base64.decode(str, flags);
    }
}
