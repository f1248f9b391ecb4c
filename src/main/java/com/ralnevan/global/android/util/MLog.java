package com.ralnevan.global.android.util;

import android.util.Log;

/**
 * Level-gated wrapper over android.util.Log for this package. Verbose and debug start off and error
 * is always on. RalnevanImpl copies the two switches onto the SDK's own logger when it initializes.
 */
public class MLog {
    private static boolean VERBOSE = false;
    private static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * A static switch that applies to every tag in the process. Set it before initialize for the
     * SDK's logger to follow it.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        DEBUG = enabled;
    }

    public static boolean getDebugLogEnabled() {
        return DEBUG;
    }

    public static void setVerboseLogEnabled(boolean enabled) {
        VERBOSE = enabled;
    }

    public static boolean getVerboseLogEnabled() {
        return VERBOSE;
    }
}
