/*
 * Lists the operations that Ralnevan's static methods forward to one-to-one: start-up, the
 * lifecycle callbacks of the activity given to initialize, and queries about the app, the SDK
 * version and the server mode.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;

/**
 * What {@link Ralnevan} forwards to; {@link RalnevanImpl} registers itself as this when it loads.
 */
public interface IRalnevanImpl {
    void initialize(Activity activity, ServerMode serverMode, String appKey, String appVersion,
            String socialConsumerKey, String socialConsumerSecret);

    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onDestroy();

    void onCreate();

    void onRestart();

    /**
     * Returns true when the SDK took the activity result, so the host can skip its own handling.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    String getSDKVersion();

    String getAppVersion();

    String getAppKey();

    boolean isInitialized();

    IAnalyticsActivity newAnalyticsActivity();

    IAnalyticsActivity newAnalyticsActivity(String activityName);

    ServerMode getServerMode();

    String getRalnevanVendorId();

    Context getApplicationContext();
}
