package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.util.MLog;

import java.util.Observable;

/**
 * Observable part of the notification system.
 */
class NotificationCenterObservable extends Observable {

    private static final String TAG = NotificationCenterImpl.TAG + ".NotificationCenterObservable";

    private final Object postLock = new Object();

    public void postNotification(Notification note)
    {
        /*
         * Synchronize so that the test for 'changed' is not interrupted
         */
        synchronized (postLock)
        {
            // Without setChanged, notifyObservers returns without calling anyone. The flag is
            // cleared again during the notify, so each post needs its own call.
            setChanged();
            notifyObservers(note);
            MLog.d(TAG, "postNotification: notified " + countObservers() + " observers.");
        }
    }

}
