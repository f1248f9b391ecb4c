/*
 * Sends text to the "profanity.check" JSON-RPC method and reports the server's boolean "valid"
 * answer through a Profanity callback. checkProfanity builds the request.
 * CheckProfanityResponseHandler turns the reply, a connection failure or a server error into
 * onSuccess or onError.
 */
package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.common.Profanity;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import org.json.JSONException;
import org.json.JSONObject;

public final class JPProfanity {
    private static final String TAG = "JPProfanity";

    static public void checkProfanity(String text, final Profanity.OnCheckProfanityComplete onComplete) {
        try {
            // Null is sent as an empty string, so the "text" key is present in params; org.json's
            // put with a null value would remove the key.
            text = (text == null) ? "" : text;

            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("text", text);

            client.sendJsonRpcRequest("profanity.check", params, new CheckProfanityResponseHandler(
                    onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    protected static class CheckProfanityResponseHandler extends RalnevanJsonHttpResponseHandler {
        CheckProfanityResponseHandler(Profanity.OnCheckProfanityComplete handler) {
            super(handler);
            mResponseHandler = handler;
        }

        protected Profanity.OnCheckProfanityComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d("RalnevanJsonHttpResponseHandler", "checkProfanity response from server:"
                    + response);
            try {
                // A missing "valid" key, or a value that is neither a boolean nor the string
                // "true" or "false", throws JSONException and ends in SERVER_UNEXPECTED_RESPONSE.
                boolean valid = response.getBoolean("valid");
                mResponseHandler.onSuccess(valid);
            } catch (JSONException e) {
                MLog.e(JPProfanity.TAG,
                        "checkProfanity - response from server had invalid data: " + response, e);
                mResponseHandler.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
            }
        }

        @Override
        public void onFailure(Throwable th, String content) {
            MLog.e("RalnevanJsonHttpResponseHandler",
                    "checkProfanity - request failure due to not connecting to the server: "
                            + th.getMessage());
            // No usable reply was received, so the error is NETWORK_UNAVAILABLE.
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e("RalnevanJsonHttpResponseHandler", "checkProfanity - request failure"
                    + error.getCode() + " - " + error.getDescription());
            // The server's error is passed on unchanged.
            mResponseHandler.onError(error);
        }
    }
}
