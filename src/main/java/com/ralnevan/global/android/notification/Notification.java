package com.ralnevan.global.android.notification;

import org.json.JSONObject;

/**
 * A notification posted through {@link NotificationCenter}. Observers are registered under a
 * name, and a post reaches the observers registered under its {@link #name()}.
 */
public abstract class Notification {

    public Notification() {
    }

    /**
     * @return the short name observers register under
     */
    public abstract String name();

    /**
     * Sets the notification's values from JSON, as posted by the JavaScript side.
     */
    public abstract void initWithJson(JSONObject json);

    /**
     * @return the notification's values as JSON, as sent to the JavaScript side
     */
    public abstract JSONObject toJson();

    public static class __private {
        /**
         * @return a new notification of the given short name, or null if no notification has that
         *         name
         */
        public static Notification notification(String shortName) {
            if ("UserLogin".equals(shortName)) {
                return new AuthNotifications.UserLogin();
            } else if ("UserSessionReestablished".equals(shortName)) {
                return new AuthNotifications.UserSessionReestablished();
            } else if ("RalnevanUIVisible".equals(shortName)) {
                return new RalnevanNotificationsImpl.RalnevanUIVisibleImpl();
            } else if ("LoginRequired".equals(shortName)) {
                return new NotificationCenterImpl.__private.LoginRequired();
            } else if ("LoginCanceled".equals(shortName)) {
                return new NotificationCenterImpl.__private.LoginCanceled();
            } else if ("LoginError".equals(shortName)) {
                return new NotificationCenterImpl.__private.LoginError(new com.ralnevan.android.Error());
            }
            return null;
        }
    }
}
