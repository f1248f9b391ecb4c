package com.ralnevan.global.android.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications about the SDK's own UI.
 */
public class RalnevanNotificationsImpl {

    /**
     * Posted with visible true when the dashboard opens and false when it is dismissed.
     */
    public static class RalnevanUIVisibleImpl extends Notification {

        private static final String NAME = "RalnevanUIVisible";

        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        @Override
        public String name() {
            return NAME;
        }

        @Override
        public void initWithJson(JSONObject json) {
            visible = json.optBoolean("visible", visible);
        }

        /**
         * @return {"visible": true|false}
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("visible", visible);
            } catch (JSONException e) {
                // put only throws for non-finite numbers
            }
            return json;
        }
    }
}
