package com.ralnevan.android.sdk.sample;

import android.app.Activity;
import android.os.Bundle;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.utils.MLog;

/**
 * The example app: the host's part of the SDK and no more. It initializes the SDK, forwards its
 * lifecycle, listens to the platform and shows the login dialog when login is required.
 */
public class SampleActivity extends Activity implements Ralnevan.PlatformListener {

    private static final String TAG = "SampleActivity";

    /** The sample game's key, secret and app id, as the platform would assign them. */
    public static final String CONSUMER_KEY = "sample-consumer-key";
    public static final String CONSUMER_SECRET = "sample-consumer-secret";
    public static final String APP_ID = "12000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.RESERVED1, CONSUMER_KEY,
                CONSUMER_SECRET, APP_ID, this);
        Ralnevan.onCreate(this);
        Ralnevan.addPlatformListener(this, this);
        Ralnevan.checkLoginStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Ralnevan.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Ralnevan.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ralnevan.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ralnevan.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Ralnevan.onStop(this);
    }

    @Override
    protected void onDestroy() {
        Ralnevan.removePlatformListener(this, this);
        Ralnevan.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onSplashComplete() {
        MLog.i(TAG, "onSplashComplete");
    }

    @Override
    public void onLoginRequired() {
        MLog.i(TAG, "onLoginRequired");
        Ralnevan.showLoginDialog(false);
    }

    @Override
    public void onLoginCancel() {
        MLog.i(TAG, "onLoginCancel");
    }

    @Override
    public void onLoginComplete(String userId) {
        MLog.i(TAG, "onLoginComplete: " + userId);
    }

    @Override
    public void onLoginError(Error err) {
        MLog.i(TAG, "onLoginError: " + err);
    }
}
