/*
 * Handles remote notifications. Listener registration, payload extraction and status bar display
 * are delegated to C2DMBaseReceiver. Sending a notification and reading or changing the user's
 * notification setting are JSON-RPC calls to the server. Each server call pairs a static method
 * that builds the params with a nested handler that maps the reply, a connection failure or a
 * server error onto the matching RemoteNotification callback. The get and set calls share the
 * "state" key: get asks for the field "state" and reads a boolean of that name, while set sends it
 * inside "config". The class holds no state and cannot be instantiated.
 */
package com.ralnevan.android.jp.social.common;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.social.common.RemoteNotificationResponse;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPRemoteNotification {

    private JPRemoteNotification(){}

    private final static String TAG = "JPRemoteNotification";

    static public void setListener(RemoteNotification.RemoteNotificationListener listener) {
        // The listener is stored by C2DMBaseReceiver; this class keeps no copy.
        C2DMBaseReceiver.setListener(listener);
    }

    static public RemoteNotificationPayload extractPayloadFromIntent(Intent intent) {
        return C2DMBaseReceiver.extractPayloadFromIntent(intent);
    }

    static public void displayStatusBarNotification(Context context, Intent intent) {
        C2DMBaseReceiver.displayStatusBarNotification(context, intent);
    }

    // callback for send function.
    protected static class SendResponseHandler extends RalnevanJsonHttpResponseHandler {
        SendResponseHandler(RemoteNotification.OnSendComplete handler) {
            super(handler);
            mResponseHandler = handler;
        }

        protected RemoteNotification.OnSendComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d(TAG, "send response from server:"
                    + response);
            // The whole reply is wrapped in a RemoteNotificationResponse without checking its
            // content, so any successful JSON body counts as success.
            mResponseHandler.onSuccess(new RemoteNotificationResponse(response));
        }

        @Override
        public void onFailure(Throwable th, String content) {
            MLog.e(TAG, "send - request failure due to not connecting to the server: " + th.getMessage());
            // No usable reply was received, so the error is NETWORK_UNAVAILABLE.
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e(TAG, "send - request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }

    /**
     * recipientId is not checked. If it is null, org.json's put leaves the "recipientId" key out
     * of params.
     */
    static public void send(String recipientId,
                            RemoteNotificationPayload payload, final RemoteNotification.OnSendComplete onComplete) {
        // A null payload, or a null or empty message, fails with INVALID_DATA before any client is
        // created.
        if (payload == null || payload.getMessage() == null || payload.getMessage().length() == 0) {
            onComplete.onError(new Error(ErrorMap.INVALID_DATA));
            return;
        }
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("recipientId", recipientId);
            params.put("groupId", "@all");
            // The payload is nested as {"remoteNotification": {"payload": ...}}, next to appId
            // "@app" and groupId "@all".
            JSONObject remoteNotification = new JSONObject();
            remoteNotification.put("payload", payload.toJsonObject());
            params.put("remoteNotification", remoteNotification);
            client.sendJsonRpcRequest("remotenotification.send", params,
                    new SendResponseHandler(onComplete));

        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Reads the "state" boolean from a getConfig reply for
     * OnGetRemoteNotificationsEnabledComplete.
     */
    protected static class GetRemoteNotificationsEnabledResponseHandler extends RalnevanJsonHttpResponseHandler {
        GetRemoteNotificationsEnabledResponseHandler(RemoteNotification.OnGetRemoteNotificationsEnabledComplete handler) {
            super(handler);
            mResponseHandler = handler;
        }

        protected RemoteNotification.OnGetRemoteNotificationsEnabledComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d(TAG, "getRemoteNotificationsEnabled response from server:" + response);

            try {
                mResponseHandler.onSuccess(response.getBoolean("state"));
            } catch (JSONException e) {
                // A missing or non-boolean "state" ends in SERVER_UNEXPECTED_RESPONSE instead of a
                // default value.
                mResponseHandler.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
            }
        }

        @Override
        public void onFailure(Throwable th, String content) {
            MLog.e(TAG, "getRemoteNotificationsEnabled - request failure due to not connecting to the server: " + th.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e(TAG, "getRemoteNotificationsEnabled - request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }

    /**
     * Handles the updateConfig reply for OnSetRemoteNotificationsEnabledComplete.
     */
    protected static class SetRemoteNotificationsEnabledResponseHandler extends RalnevanJsonHttpResponseHandler {
        SetRemoteNotificationsEnabledResponseHandler(RemoteNotification.OnSetRemoteNotificationsEnabledComplete handler) {
            super(handler);
            mResponseHandler = handler;
        }

        protected RemoteNotification.OnSetRemoteNotificationsEnabledComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d(TAG, "setRemoteNotificationsEnabled response from server:" + response);
            // The reply body is only logged; onSuccess takes no arguments.
            mResponseHandler.onSuccess();
        }

        @Override
        public void onFailure(Throwable th, String content) {
            MLog.e(TAG, "setRemoteNotificationsEnabled - request failure due to not connecting to the server: " + th.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e(TAG, "setRemoteNotificationsEnabled - request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }

    static public void getRemoteNotificationsEnabled(final RemoteNotification.OnGetRemoteNotificationsEnabledComplete onComplete) {

        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

            JSONArray fields = new JSONArray();
            fields.put("state");

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("userId", "@me");
            params.put("fields", fields);

            client.sendJsonRpcRequest("remotenotification.getConfig", params,
                    new GetRemoteNotificationsEnabledResponseHandler(onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Writes the flag to remotenotification.updateConfig for the current user in this app. Success
     * is reported without reading anything back.
     */
    static public void setRemoteNotificationsEnabled(boolean flag,
                                                     final RemoteNotification.OnSetRemoteNotificationsEnabledComplete onComplete) {
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

            JSONObject config = new JSONObject();
            // The flag goes under "state", the same key that getRemoteNotificationsEnabled
            // requests and reads.
            config.put("state", flag);

            JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("userId", "@me");
            params.put("config", config);

            client.sendJsonRpcRequest("remotenotification.updateConfig", params,
                    new SetRemoteNotificationsEnabledResponseHandler(onComplete));

        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }
}
