package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.util.MLog;

/**
 * Notification system: observers added under a name receive every notification posted with that
 * {@link Notification#name()}, synchronously on the posting thread. Calls are forwarded to the
 * {@link INotificationCenterImpl} that {@link NotificationCenterImpl} installs when it loads.
 */
public class NotificationCenter {
    private static final String TAG = NotificationCenter.class.getSimpleName();

    private static INotificationCenterImpl _impl;

    static {
        // NotificationCenterImpl registers itself through setNotificationCenterImpl when its class
        // loads.
        loadImpl();
    }

    private static void loadImpl() {
        try {
            Class.forName("com.ralnevan.global.android.notification.NotificationCenterImpl");
        } catch (ClassNotFoundException e) {
            MLog.e(TAG, "NotificationCenterImpl not found: " + e.getMessage());
        }
    }

    public interface INotificationCenterCallback {
        void onNotificationReceived(Notification notification);
    }

    /**
     * Installs the implementation the static calls forward to.
     */
    public static void setNotificationCenterImpl(INotificationCenterImpl impl) {
        _impl = impl;
    }

    /**
     * @return the handle that {@link #removeObserver} takes
     */
    public static java.util.Observer addObserver(String name, INotificationCenterCallback observerCallback) {
        return _impl.addObserver(name, observerCallback);
    }

    public static void removeObserver(java.util.Observer observer) {
        _impl.removeObserver(observer);
    }

    public static void postNotification(Notification note) {
        _impl.postNotification(note);
    }

    public static class __private {
        private static INotificationCenterImpl.__private _privateImpl;

        static {
            // Reaching this class does not initialize the outer one, so it loads the
            // implementation itself.
            loadImpl();
        }

        public interface IRalnevanNotificationObserverCallback {
        }

        public static void setNotificationCenterPrivateImpl(INotificationCenterImpl.__private impl) {
            _privateImpl = impl;
        }

        public static INotificationCenterImpl getInstance() {
            return _impl;
        }
    }
}
