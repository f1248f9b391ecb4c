/*
 * Base activity that registers itself with ActivityStorage as the current SDK activity while it is
 * resumed and clears that slot on pause, logging a warning instead when ActivityStorage has no
 * instance. Each resume also starts the heartbeat when a HeartbeatController instance exists;
 * pause does not stop it.
 */
package com.ralnevan.android.activity;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.analytics.HeartbeatController;
import com.ralnevan.android.utils.MLog;

public class RalnevanUiActivity extends Activity {
    
    private static final String TAG = "RalnevanUiActivity";

    @Override
    protected void onResume() {
        MLog.d(TAG, "onResume()");
        super.onResume();
        if (ActivityStorage.getInstance() == null) {
            MLog.w(TAG, "Ralnevan system is not initialized.");
        } else {
            ActivityStorage.getInstance().setSdkActivity(this);
        }
        
        if (HeartbeatController.getInstance() != null) {
            HeartbeatController.getInstance().startHeartbeat();
        }
    }

    @Override
    protected void onPause() {
        MLog.d(TAG, "onPause()");
        super.onPause();
        if (ActivityStorage.getInstance() == null) {
            MLog.w(TAG, "Ralnevan system is not initialized.");
        } else {
            ActivityStorage.getInstance().setSdkActivity(null);
        }
    }
    
}
