package com.ralnevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.utils.MLog;

/**
 * Receives com.android.vending.INSTALL_REFERRER, which the store sends once after install, and
 * keeps its "referrer" extra so that login and analytics can report it later.
 */
public class TrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "TrackingReceiver";
    private static final String PREFS_NAME = "RalnevanTracking";
    private static final String REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER_KEY);
        MLog.d(TAG, "install referrer: " + referrer);
        if (referrer != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(REFERRER_KEY, referrer).commit();
        }
    }

    /**
     * Returns the stored install referrer, or null if none was received.
     */
    public static String getInstallReferrer(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(REFERRER_KEY, null);
    }
}
