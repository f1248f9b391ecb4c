package com.ralnevan.android.jp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push registration of this device, sent as the token of remotenotification.updateToken.
 */
public class JPRemoteNotificationToken {
    private final String registrationId;
    private final String deviceId;
    private final String bundleId;
    private final String type;

    /**
     * @param deviceId the SHA-1 hex of the device id
     * @param type the push service, e.g. "GCM"
     */
    public JPRemoteNotificationToken(String registrationId, String deviceId, String bundleId, String type) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.bundleId = bundleId;
        this.type = type;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("registrationId", registrationId);
        json.put("deviceId", deviceId);
        json.put("bundleId", bundleId);
        json.put("type", type);
        return json;
    }
}
