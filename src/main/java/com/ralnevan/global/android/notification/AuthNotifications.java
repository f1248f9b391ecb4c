/*
 * Defines two login notifications that carry no values and are named by their class simple names,
 * the same strings Notification.__private.notification maps back to these classes. Their static
 * addObserver and removeObserver forward to the implementation NotificationCenter holds. Touching
 * NotificationCenter.__private first runs its static block, which loads that implementation.
 */
package com.ralnevan.global.android.notification;

import java.util.Observer;

import org.json.JSONObject;

/**
 * Notifications about the user's login: {@link UserLogin} after a login the user went through,
 * {@link UserSessionReestablished} after a stored session was restored without one.
 */
public class AuthNotifications {

    public static class UserLogin extends Notification {

        /**
         * Resolves to UserLogin, matching the short name that Notification.__private.notification
         * turns back into this class.
         */
        private static String NAME = UserLogin.class.getSimpleName();

        public static Observer addObserver(NotificationCenter.INotificationCenterCallback observerCallback) {
            // Returns the handle to keep and later pass to removeObserver.
            return NotificationCenter.__private.getInstance().addObserver(NAME, observerCallback);
        }

        public static void removeObserver(Observer observer) {
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }

        @Override
        public String name() {
            return NAME;
        }

        @Override
        public void initWithJson(JSONObject json) {
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }
    }

    public static class UserSessionReestablished extends Notification {

        private static String NAME = UserSessionReestablished.class.getSimpleName();

        public static Observer addObserver(NotificationCenter.INotificationCenterCallback observerCallback) {
            return NotificationCenter.__private.getInstance().addObserver(NAME, observerCallback);
        }

        public static void removeObserver(Observer observer) {
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }

        @Override
        public String name() {
            return NAME;
        }

        @Override
        public void initWithJson(JSONObject json) {
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }
    }
}
