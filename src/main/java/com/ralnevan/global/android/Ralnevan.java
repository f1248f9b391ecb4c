package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.global.android.util.MLog;

/**
 * Entry point of this package's API: start-up and the activity lifecycle. Calls are forwarded to
 * the {@link IRalnevanImpl} that {@link RalnevanImpl} installs when it loads.
 */
public class Ralnevan {
    private static final String TAG = Ralnevan.class.getSimpleName();

    private static IRalnevanImpl _impl;

    static {
        // RalnevanImpl registers itself through setRalnevanImpl when its class loads.
        try {
            Class.forName("com.ralnevan.global.android.RalnevanImpl");
        } catch (ClassNotFoundException e) {
            MLog.e(TAG, "RalnevanImpl not found: " + e.getMessage());
        }
    }

    /**
     * Installs the implementation the static calls forward to.
     */
    public static void setRalnevanImpl(IRalnevanImpl impl) {
        _impl = impl;
    }

    /**
     * Starts the SDK for the given activity. The start-up itself runs on the UI thread, so
     * {@link #isInitialized} turns true only after that.
     */
    public static void initialize(Activity activity, ServerMode serverMode, String appKey,
            String appVersion, String socialConsumerKey, String socialConsumerSecret) {
        _impl.initialize(activity, serverMode, appKey, appVersion, socialConsumerKey,
                socialConsumerSecret);
    }

    /** Call from the activity passed to initialize, in its own onCreate. */
    public static void onCreate() {
        _impl.onCreate();
    }

    /** Call from the activity's onStart. */
    public static void onStart() {
        _impl.onStart();
    }

    /** Call from the activity's onRestart. */
    public static void onRestart() {
        _impl.onRestart();
    }

    /** Call from the activity's onResume. */
    public static void onResume() {
        _impl.onResume();
    }

    /** Call from the activity's onPause. */
    public static void onPause() {
        _impl.onPause();
    }

    /** Call from the activity's onStop. */
    public static void onStop() {
        _impl.onStop();
    }

    /** Call from the activity's onDestroy. */
    public static void onDestroy() {
        _impl.onDestroy();
    }

    /**
     * @return true if the SDK took the result
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return _impl.handleActivityResult(requestCode, resultCode, data);
    }

    public static String getSDKVersion() {
        return _impl.getSDKVersion();
    }

    public static String getAppVersion() {
        return _impl.getAppVersion();
    }

    public static String getAppKey() {
        return _impl.getAppKey();
    }

    public static boolean isInitialized() {
        return _impl.isInitialized();
    }

    public static IAnalyticsActivity newAnalyticsActivity() {
        return _impl.newAnalyticsActivity();
    }

    public static IAnalyticsActivity newAnalyticsActivity(String activityName) {
        return _impl.newAnalyticsActivity(activityName);
    }

    public static ServerMode getServerMode() {
        return _impl.getServerMode();
    }

    public static String getRalnevanVendorId() {
        return _impl.getRalnevanVendorId();
    }

    public static Context getApplicationContext() {
        return _impl.getApplicationContext();
    }
}
