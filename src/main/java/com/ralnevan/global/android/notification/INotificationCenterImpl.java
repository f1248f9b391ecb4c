package com.ralnevan.global.android.notification;

/**
 * What {@link NotificationCenter} forwards to; {@link NotificationCenterImpl} registers itself as
 * this when it loads.
 */
public interface INotificationCenterImpl {
    java.util.Observer addObserver(String name, NotificationCenter.INotificationCenterCallback observerCallback);

    void removeObserver(java.util.Observer observer);

    void postNotification(Notification note);

    interface __private {
        void addRalnevanNotificationObserver(long context, String name, NotificationCenter.__private.IRalnevanNotificationObserverCallback callback);

        void removeRalnevanNotificationObserver(long context);
    }
}
