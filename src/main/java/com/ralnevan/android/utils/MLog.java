/*
 * Forwards log calls to android.util.Log only when the static switch for that level is on. Verbose
 * and debug start off, while info, warning and error start on. Only debug and verbose can be
 * changed at runtime, and the setting applies to every caller in the process.
 */
package com.ralnevan.android.utils;

import android.util.Log;

public class MLog {
    /**
     * The level switches are static and non-final. A change through the setters affects all later
     * calls from every class.
     */
    private static boolean VERBOSE = false;
    private static boolean DEBUG = false;
    private static boolean INFO = true;
    private static boolean WARN = true;
    private static boolean ERR = true;

    public static void v (String tag, String msg) {
        if (VERBOSE) {
            Log.v(tag, msg);
        }
    }

    /**
     * The Throwable overloads pass the throwable to Log, so its stack trace is logged with the
     * message.
     */
    public static void v (String tag, String msg, Throwable t) {
        if (VERBOSE) {
            Log.v(tag, msg, t);
        }
    }

    public static void d (String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d (String tag, String msg, Throwable t) {
        if (DEBUG) {
            Log.d(tag, msg, t);
        }
    }

    public static void i (String tag, String msg) {
        if (INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i (String tag, String msg, Throwable t) {
        if (INFO) {
            Log.i(tag, msg, t);
        }
    }

    public static void w (String tag, String msg) {
        if (WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w (String tag, String msg, Throwable t) {
        if (WARN) {
            Log.w(tag, msg, t);
        }
    }

    public static void e (String tag, String msg) {
        if (ERR) {
            Log.e(tag, msg);
        }
    }

    public static void e (String tag, String msg, Throwable t) {
        if (ERR) {
            Log.e(tag, msg, t);
        }
    }

    /**
     * Enabling this makes MLog.d output appear, for example the dismiss messages in
     * UpgradeUserDialog and the API URL in Network.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        DEBUG = enabled;
    }

    public static void setVerboseLogEnabled(boolean enabled) {
        VERBOSE = enabled;
    }
}
