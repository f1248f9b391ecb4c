/*
 * Requests avatar metadata for a user through a JSON-RPC "avatar.get" call and passes the parsed
 * result to a callback. AvatarData carries the request options with defaults and serializes them
 * into the request. The server's response is parsed into a new AvatarData, so any field the
 * response omits takes the default, not the value that was requested. Errors that occur while
 * building or sending the request are reported straight away through onError. Network failures and
 * server errors arrive later through the response handler.
 */
package com.ralnevan.android.social.jp;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import org.json.JSONException;
import org.json.JSONObject;

public final class Avatar {
    /**
     * onError receives NETWORK_UNAVAILABLE for transport failures, the server's own error object,
     * or a local error raised before sending.
     */
    public interface OnGetAvatarComplete {
        void onSuccess(AvatarData metaData);

        void onError(com.ralnevan.android.Error error);
    } // end OnGetAvatarComplete

    /**
     * Holds avatar options keyed by the KEY_ constants. The same keys are used for writing the
     * request and for reading the response.
     */
    public static class AvatarData {
        private static final String KEY_USER_ID = "userId";
        private static final String KEY_SIZE = "size";
        private static final String KEY_VIEW = "view";
        private static final String KEY_EMOTION = "emotion";
        private static final String KEY_TRANSPARENT = "transparent";
        private static final String KEY_TYPE = "type";
        private static final String KEY_EXTENSION = "extension";
        private static final String KEY_URL = "url";

        String mUserId;
        String mSize;
        String mView;
        String mEmotion;
        boolean mTransparent;
        String mType;
        String mExtension;
        String mUrl;

        /**
         * User ID and URL start null. toJsonObject's putOpt drops null values, so a new instance
         * sends neither key until they are set.
         */
        public AvatarData() {
            mUserId = null;
            mSize = "xxlarge";
            mView = "entire";
            mEmotion = "defined";
            mTransparent = false;
            mType = "image";
            mExtension = "png";
            mUrl = null;
        }

        public String getUserId() {
            return mUserId;
        }

        public void setUserId(String userId) {
            this.mUserId = userId;
        }

        public String getSize() {
            return mSize;
        }

        public void setSize(String size) {
            this.mSize = size;
        }

        public String getView() {
            return mView;
        }

        public void setView(String view) {
            this.mView = view;
        }

        public String getEmotion() {
            return mEmotion;
        }

        public void setEmotion(String emotion) {
            this.mEmotion = emotion;
        }

        public boolean isTransparent() {
            return mTransparent;
        }

        public void setTransparent(boolean isTransparent) {
            this.mTransparent = isTransparent;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public String getExtension() {
            return mExtension;
        }

        public void setExtension(String extension) {
            this.mExtension = extension;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        /**
         * Applies the JSON on top of fresh defaults. For example, {"size":"small"} gives size
         * small with view entire, extension png and the other defaults.
         */
        public static AvatarData createFromJson(JSONObject json) {
            AvatarData meta = new AvatarData();
            meta.setFromJson(json);
            return meta;
        }

        /**
         * Only keys present in the JSON overwrite a field; all other fields keep their current
         * values. A transparent value that optBoolean cannot read as a boolean sets false.
         */
        public void setFromJson(JSONObject json) {
            if (json.has(KEY_USER_ID)) {
                this.setUserId(json.optString(KEY_USER_ID));
            }
            if (json.has(KEY_SIZE)) {
                this.setSize(json.optString(KEY_SIZE));
            }
            if (json.has(KEY_VIEW)) {
                this.setView(json.optString(KEY_VIEW));
            }
            if (json.has(KEY_EMOTION)) {
                this.setEmotion(json.optString(KEY_EMOTION));
            }
            if (json.has(KEY_TRANSPARENT)) {
                this.setTransparent(json.optBoolean(KEY_TRANSPARENT));
            }
            if (json.has(KEY_TYPE)) {
                this.setType(json.optString(KEY_TYPE));
            }
            if (json.has(KEY_EXTENSION)) {
                this.setExtension(json.optString(KEY_EXTENSION));
            }
            if (json.has(KEY_URL)) {
                this.setUrl(json.optString(KEY_URL));
            }
        }

        /**
         * putOpt skips null values, so userId and url appear only when set. Transparent is a
         * primitive, so it is always written.
         */
        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.putOpt(KEY_USER_ID, this.getUserId());
                json.putOpt(KEY_SIZE, this.getSize());
                json.putOpt(KEY_VIEW, this.getView());
                json.putOpt(KEY_EMOTION, this.getEmotion());
                json.putOpt(KEY_TRANSPARENT, this.isTransparent());
                json.putOpt(KEY_TYPE, this.getType());
                json.putOpt(KEY_EXTENSION, this.getExtension());
                json.putOpt(KEY_URL, this.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Builds the RPC parameters from metadata, sends them, and translates each outcome into a call
     * on onComplete.
     */
    public static void getAvatar(AvatarData metadata, final OnGetAvatarComplete onComplete) {
        try {
            // Creating the client, like sending, can throw SDKException, which is caught below.
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

            JSONObject rpcParams = new JSONObject();
            // The user ID is sent at the top level and again inside the nested avatar object that
            // toJsonObject builds.
            rpcParams.put("userId", metadata.getUserId());
            rpcParams.put("avatar", metadata.toJsonObject());

            client.sendJsonRpcRequest("avatar.get", rpcParams,
                    new RalnevanJsonHttpResponseHandler(onComplete) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Builds a new AvatarData from the response, not from the request
                            // metadata, so the caller sees only what the server returned, filled
                            // out with defaults.
                            onComplete.onSuccess(AvatarData.createFromJson(response));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A transport failure is mapped to NETWORK_UNAVAILABLE, with the
                            // original throwable attached.
                            MLog.e(Avatar.TAG, "metadata request failure due to not connecting to the server: "
                                    + error.getMessage());
                            onComplete.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                        }

                        @Override
                        public void onError(com.ralnevan.android.Error error, JSONObject response) {
                            // A server-side error is logged and forwarded unchanged.
                            MLog.e(Avatar.TAG, "metadata request failure" + error.getCode() + error.getDescription());
                            onComplete.onError(error);
                        }
                    });
        } catch (JSONException e1) {
            // Raised while building the parameters, before any request is sent, so onError runs
            // synchronously on the caller's thread.
            onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e1));
        } catch (SDKException e) {
            // An SDKException from creating the client or sending is reported as
            // RALNEVAN_NOT_INITIALIZED.
            onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Log tag used by the handler callbacks above.
     */
    private static final String TAG = "RalnevanJsonHttpResponseHandler";
}
