/*
 * Copies a sent remote notification's id, payload and publish time out of the server JSON once,
 * when the object is constructed.
 */
package com.ralnevan.android.social.common;

import org.json.JSONObject;

/**
 * 送信したリモート通知の情報.
 */
public class RemoteNotificationResponse {

    private final String mId;

    private final RemoteNotificationPayload mPayload;

    private final String mPublishedTimestamp;

    public RemoteNotificationResponse(JSONObject json) {
        // The JSON must not be null; a missing id or timestamp is stored as an empty string.
        mId = json.optString("id");
        JSONObject payload = json.optJSONObject("payload");
        // The payload stays null when the key is missing or does not hold an object.
        mPayload = payload == null ? null : new RemoteNotificationPayload(payload);
        mPublishedTimestamp = json.optString("publishedTimestamp");
    }

    public String getId() {
        return mId;
    }

    public RemoteNotificationPayload getPayload() {
        return mPayload;
    }

    public String getPublishedTimestamp() {
        return mPublishedTimestamp;
    }
}
