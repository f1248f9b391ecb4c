/*
 * Sends a session heartbeat every 30 seconds while the app appears to be on screen. A single
 * controller, created by initialize, owns a HeartbeatService whose runnable re-posts itself on an
 * Android Handler, plus a lifecycle listener that counts resumed activities. Each tick asks
 * shouldSendHeartbeat, which checks ActivityStorage and that count; when it returns false the
 * service stops itself and only another startHeartbeat restarts it. The event is built here and
 * handed to the reporter from Platform, which sends it on its own thread.
 */
package com.ralnevan.android.analytics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

public class HeartbeatController {

    private static final String TAG = "HeartbeatController";

    /**
     * Process-wide instance; stays null until initialize runs, so getInstance can return null.
     */
    private static HeartbeatController sInstance = null;
    private AppLifecycleListener mListener = null;
    private HeartbeatService mService = null;
    
    /* -- 30s timer -- */
    private static final long HEARTBEAT_PERIOD_IN_MS = 30 * 1000;
    private class HeartbeatService {
        private static final int STATE_STOPPED = 0;
        private static final int STATE_ACTIVE = 1;
        
        private int mState = STATE_STOPPED;
        /**
         * Handler() binds to the Looper of the thread that constructs the controller, so the
         * heartbeat runnable runs on that thread.
         */
        private Handler handler = new Handler();
        private HeartbeatRunnable heartbeatRunnable = new HeartbeatRunnable();
        
        private class HeartbeatRunnable implements Runnable {
            public void run() {
                // The first run comes from post with no delay; each passing check re-posts the
                // same runnable 30 s later, and a failing check stops the service.
                if (shouldSendHeartbeat()) {
                    sendSessionHeartbeat();
                    handler.postDelayed(this, HEARTBEAT_PERIOD_IN_MS);
                } else {
                    stop();
                }
            }
        }
        
        /**
         * mState prevents posting a second runnable, which would double the heartbeat rate.
         */
        private synchronized void start() {
            if (mState == STATE_STOPPED) {
                MLog.i(TAG, "Starting heartbeat");
                handler.post(heartbeatRunnable);
                mState = STATE_ACTIVE;
            } else {
                MLog.v(TAG, "Heartbeat already active");
            }
        }
        
        private synchronized void stop() {
            if (mState == STATE_ACTIVE) {
                MLog.i(TAG, "Stopping heartbeat");
                // removeCallbacks drops a pending re-post, so no further tick runs until start is
                // called again.
                handler.removeCallbacks(heartbeatRunnable);
                mState = STATE_STOPPED;
            } else {
                MLog.v(TAG, "Heartbeat already sopped");
            }
        }
        
        private void sendSessionHeartbeat() {
            try {
                MLog.v(TAG, "Sending SHB..");
                SessionHeartbeatEvent event = new SessionHeartbeatEvent();
                SessionHeartbeatReporter shbReporter = Platform.getInstance().getSessionHeartbeatReporter();
                // Without a reporter the tick sends nothing, but the loop continues.
                if (shbReporter != null) {
                    shbReporter.report(event);
                }
            } catch (Exception e) {
                // Don't bother the user with analytics exceptions.
                MLog.d(TAG, "Error when sending the session heartbeat event", e);
            }
        }
    }
    
    /* -------- App lifecycle listener for app-wise foreground/background states ---------- */
    @TargetApi(14)
    private class AppLifecycleListener implements Application.ActivityLifecycleCallbacks {

        /**
         * Resumed minus paused activities across the app; above zero means an activity is in the
         * foreground.
         */
        private int mActivityCount = 0;

        @Override
        public void onActivityPaused(Activity activity) {
            mActivityCount--;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mActivityCount++;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /* -------------- Instance with static public initializer ---------------- */
    public static void initialize(Activity activity) {
        // Creates the instance once but registers the lifecycle listener on every call;
        // registerAppLifecycleListener unregisters first, so repeated calls do not add it twice.
        if (sInstance == null) {
            MLog.i(TAG, "Initializing..");
            sInstance = new HeartbeatController();
        } else {
            MLog.v(TAG, "Instance already exists.");
        }
        sInstance.registerAppLifecycleListener(activity);
    }

    public static HeartbeatController getInstance() {
        if (sInstance == null) {
            // Only logs why the instance is missing: an unreadable, SANDBOX or PRODUCTION mode is
            // logged as an error, any other mode as unsupported; null is still returned.
            Ralnevan.ServerMode serverMode = null;
            try {
                serverMode = ServerConfig.getInstance().getServerMode();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if ((serverMode == null) || (serverMode == Ralnevan.ServerMode.SANDBOX) ||
                    (serverMode == Ralnevan.ServerMode.PRODUCTION)) {
                MLog.e(TAG, "Platform is not initialized.");
            } else {
                MLog.v(TAG, "The server doesn't support session heartbeat.");
            }
        }
        return sInstance;
    }
    
    protected void finalize() {
        mService.stop();
    }

    /**
     * True when ActivityStorage reports an activity on screen or its current activity differs from
     * the foreground one; otherwise the lifecycle count decides, e.g. one resume and no pause
     * gives 1 and a heartbeat is sent.
     */
    private boolean shouldSendHeartbeat() {
        boolean shouldSend = false;
        ActivityStorage activityStorage = ActivityStorage.getInstance();
        if (activityStorage != null && (activityStorage.isAnyoneOnScreen()
                || (activityStorage.getCurrent() != activityStorage.getForeground()))) {
            shouldSend = true;
        } else if (mListener != null && mListener.mActivityCount > 0) {
            shouldSend = true;
        }
        return shouldSend;
    }

    /* --------------- Private Constructor -------------- */
    private HeartbeatController() {
        mService = new HeartbeatService();
        // ActivityLifecycleCallbacks exists only from API 14, so older devices rely on
        // ActivityStorage alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mListener = new AppLifecycleListener();
        }
    }
    
    /* ------------- Interface Methods ------------- */
    public void startHeartbeat() {
        mService.start();
    }

    @TargetApi(14)
    private void registerAppLifecycleListener(Activity activity) {
        if (mListener != null && activity != null) {
            // Unregister first so the listener is registered only once.
            activity.getApplication().unregisterActivityLifecycleCallbacks(mListener);
            activity.getApplication().registerActivityLifecycleCallbacks(mListener);
        }
    }

}
