/*
 * Adapts a java.util.Observer update into a call to the stored callback, casting the update's data
 * to Notification. NotificationCenterObservable passes the posted note as that data.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.util.MLog;

import java.util.Observable;
import java.util.Observer;

class NotificationCenterObserver implements Observer {

    private static final String TAG = NotificationCenterImpl.TAG + ".NotificationCenterObserver";

    private NotificationCenter.INotificationCenterCallback _callback = null;

    public NotificationCenterObserver(NotificationCenter.INotificationCenterCallback callback) {
        _callback = callback;
    }

    public void update(Observable observable, Object data) {
        MLog.d(TAG, "observer update");
        _callback.onNotificationReceived((Notification) data);
    }

}
