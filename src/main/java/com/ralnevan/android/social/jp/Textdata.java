/*
 * Sends create, read, update and delete requests for grouped text entries to the server as
 * JSON-RPC calls and turns the replies into TextdataEntry objects. Each public static method first
 * checks the group name, and for writes also the serialized entry size. A failed check is answered
 * at once through onError with code 400. Otherwise the method builds a params object holding the
 * group name, the entry id or ids, the entry JSON and a literal appId, and sends it through a
 * newly created HTTP client. A per-call handler subclass receives the reply and calls the caller's
 * interface: parsed entries for get and create, a bare onSuccess for update and delete, and an
 * Error for transport or server failures. TextdataEntry maps JSON in both directions, with
 * setFromJson for replies and toJsonObject for requests and for the size check.
 */
package com.ralnevan.android.social.jp;

import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Textdata {

    /**
     * Callback for getEntries; onError runs before getEntries returns when the group name check
     * fails, otherwise results arrive later through GetEntriesResponseHandler.
     */
    public interface OnGetEntriesComplete {
        void onSuccess(ArrayList<TextdataEntry> entries);
        void onError(Error error);
    }

    /**
     * Callback for createEntry; onSuccess receives the entry as parsed from the server's reply,
     * not the object that was passed in.
     */
    public interface OnCreateEntryComplete {
        void onSuccess(TextdataEntry entry);
        void onError(Error error);
    }

    /**
     * Shared by updateEntry and deleteEntry; success carries no data because
     * UpdateEntryResponseHandler does not read the reply body.
     */
    public interface OnUpdateEntryComplete {
        void onSuccess();
        void onError(Error error);
    }

    /**
     * One text record. Every field starts as an empty string or zero, so the getters on a new
     * entry return "" or 0 rather than null.
     */
    public static class TextdataEntry {
        /**
         * JSON key names shared by setFromJson and toJsonObject, so an entry serialized by this
         * class can be read back by it.
         */
        private static final String KEY_ENTRY_ID = "id";
        private static final String KEY_GROUP_NAME = "groupName";
        private static final String KEY_PARENT_ID = "parentId";
        private static final String KEY_DATA = "data";
        private static final String KEY_STATUS = "status";
        private static final String KEY_WRITER_ID = "writerId";
        private static final String KEY_OWNER_ID = "ownerId";
        private static final String KEY_PUBLISH = "publish";
        private static final String KEY_UPDATED = "updated";

        String mEntryId = "";
        String mGroupName = "";
        String mParentId = "";
        String mWriterId = "";
        String mOwnerId = "";
        String mData = "";
        int mStatus = 0;
        String mPublish = "";
        String mUpdated = "";

        public String getEntryId() {
            return mEntryId;
        }

        public void setEntryId(String entryId) {
            mEntryId = entryId;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public void setGroupName(String groupName) {
            mGroupName = groupName;
        }

        public String getParentId() {
            return mParentId;
        }

        public void setParentId(String parentId) {
            mParentId = parentId;
        }

        public String getWriterId() {
            return mWriterId;
        }

        public void setWriterId(String writerId) {
            mWriterId = writerId;
        }

        public String getOwnerId() {
            return mOwnerId;
        }

        public void setOwnerId(String ownerId) {
            mOwnerId = ownerId;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public String getPublish() {
            return mPublish;
        }

        public void setPublish(String publish) {
            mPublish = publish;
        }

        public String getUpdated() {
            return mUpdated;
        }

        public void setUpdated(String updated) {
            mUpdated = updated;
        }

        public static TextdataEntry createFromJson(JSONObject object) {
            TextdataEntry entry = new TextdataEntry();
            entry.setFromJson(object);
            return entry;
        }

        /**
         * Overwrites every field from object, and missing keys do not keep old values: optString
         * yields an empty string and optInt yields 0, so reading {"data":"hi"} into a filled entry
         * clears its id, owner and the rest.
         */
        public void setFromJson(JSONObject object) {
            this.setEntryId(object.optString(KEY_ENTRY_ID));
            this.setGroupName(object.optString(KEY_GROUP_NAME));
            this.setParentId(object.optString(KEY_PARENT_ID));
            this.setWriterId(object.optString(KEY_WRITER_ID));
            this.setOwnerId(object.optString(KEY_OWNER_ID));
            this.setData(object.optString(KEY_DATA));
            // optInt also accepts a numeric string, which is how toJsonObject writes status, so
            // "3" reads back as 3.
            this.setStatus(object.optInt(KEY_STATUS));
            this.setPublish(object.optString(KEY_PUBLISH));
            this.setUpdated(object.optString(KEY_UPDATED));
        }

        /**
         * Builds the request form of the entry. data and status are always written; the other keys
         * are written only when non-empty, so an entry whose id is "" produces no "id" key.
         */
        public JSONObject toJsonObject() {
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_DATA, this.getData());
                // Status goes out as a decimal string, e.g. 5 becomes "5", not as a JSON number.
                object.put(KEY_STATUS, Integer.toString(this.getStatus()));
                if (this.getEntryId() != null && this.getEntryId().length() != 0) {
                    object.put(KEY_ENTRY_ID, this.getEntryId());
                }
                if (this.getGroupName() != null && this.getGroupName().length() != 0) {
                    object.put(KEY_GROUP_NAME, this.getGroupName());
                }
                if (this.getParentId() != null && this.getParentId().length() != 0) {
                    object.put(KEY_PARENT_ID, this.getParentId());
                }
                if (this.getWriterId() != null && this.getWriterId().length() != 0) {
                    object.put(KEY_WRITER_ID, this.getWriterId());
                }
                if (this.getOwnerId() != null && this.getOwnerId().length() != 0) {
                    object.put(KEY_OWNER_ID, this.getOwnerId());
                }
                if (this.getPublish() != null && this.getPublish().length() != 0) {
                    object.put(KEY_PUBLISH, this.getPublish());
                }
                if (this.getUpdated() != null && this.getUpdated().length() != 0) {
                    object.put(KEY_UPDATED, this.getUpdated());
                }
            } catch (JSONException e) {
                // On a JSONException the object built so far is returned without the remaining
                // keys.
                e.printStackTrace();
            }
            return object;
        }
    }

    private static final String TAG = "Textdata";

    /**
     * Requests the entries with the given ids from one group; the ids go out as a JSON array under
     * textdataId and the reply is parsed by GetEntriesResponseHandler.
     */
    public static void getEntries(String groupName, ArrayList<String> entriesIds, OnGetEntriesComplete responseHandler) {
        // A failed check calls onError with code 400 and returns before any client is created, so
        // no request is sent.
        if (!isValidGroupName(groupName)) {
            final String errorMessage = "Illegal length of groupName";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }

        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdataId", new JSONArray(entriesIds));
            // appId is sent as this fixed literal, and every request built in this class uses the
            // same value.
            params.put("appId", "@app");

            client.sendJsonRpcRequest("textdata.get", params, new GetEntriesResponseHandler(responseHandler));
        } catch (JSONException e) {
            // JSON build errors map to BAD_REQUEST, and SDK errors (e.g. from
            // createRalnevanHttpClient) map to RALNEVAN_NOT_INITIALIZED.
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            responseHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Creates an entry in a group. Both the group name and the serialized size of entry are
     * checked first; entry must be non-null because the size check serializes it.
     */
    public static void createEntry(String groupName, TextdataEntry entry, OnCreateEntryComplete responseHandler) {
        if (!isValidGroupName(groupName)) {
            final String errorMessage = "Illegal length of groupName";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }

        if (!isValidEntrySize(entry)) {
            final String errorMessage = "Illegal length of entry data";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }

        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            // Empty optional fields, such as an unset id on a new entry, are left out of this
            // object by toJsonObject.
            JSONObject textdataJSONObject = entry.toJsonObject();
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdata", textdataJSONObject);
            params.put("appId", "@app");

            client.sendJsonRpcRequest("textdata.create", params, new CreateEntryResponseHandler(responseHandler));
        } catch (JSONException e) {
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            responseHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Replaces the entry with entryId in the group; entryId is sent as a single string under
     * textdataId, separate from any id inside the entry JSON.
     */
    public static void updateEntry(String groupName, String entryId, TextdataEntry entry, OnUpdateEntryComplete responseHandler) {
        if (!isValidGroupName(groupName)) {
            final String errorMessage = "Illegal length of groupName";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }

        if (!isValidEntrySize(entry)) {
            final String errorMessage = "Illegal length of entry data";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }
        
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject textdataJSONObject = entry.toJsonObject();
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdataId", entryId);
            params.put("textdata", textdataJSONObject);
            params.put("appId", "@app");

            client.sendJsonRpcRequest("textdata.update", params, new UpdateEntryResponseHandler(responseHandler));
        } catch (JSONException e) {
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            responseHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Deletes one entry. Only the group name is checked and no entry body is sent; the reply goes
     * through UpdateEntryResponseHandler, so success reaches the caller as a bare onSuccess.
     */
    public static void deleteEntry(String groupName, String entryId, OnUpdateEntryComplete responseHandler) {
        if (!isValidGroupName(groupName)) {
            final String errorMessage = "Illegal length of groupName";
            responseHandler.onError(new Error(400, errorMessage));
            return;
        }

        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("textdataGroupName", groupName);
            params.put("textdataId", entryId);
            params.put("appId", "@app");

            client.sendJsonRpcRequest("textdata.delete", params, new UpdateEntryResponseHandler(responseHandler));
        } catch (JSONException e) {
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            responseHandler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Accepts any non-null name of up to 32 characters: "" passes, a 32-character name passes and
     * a 33-character one fails.
     */
    private static boolean isValidGroupName(String groupName) {
        return groupName != null && groupName.length() <= 32;
    }

    /**
     * Measures the whole serialized entry, keys and quotes included, not just the data text. The
     * limit is below 400 characters when Platform.isUS() is true and below 2048 otherwise, so a
     * 399-character JSON string passes there and a 400-character one fails.
     */
    private static boolean isValidEntrySize(TextdataEntry entry) {
        return entry.toJsonObject().toString().length() < (Platform.isUS() ? 400 : 2048);
    }

    /**
     * Turns a textdata.get reply into a list of entries for OnGetEntriesComplete.
     */
    protected static class GetEntriesResponseHandler extends RalnevanJsonHttpResponseHandler {
        protected OnGetEntriesComplete mResponseHandler;

        GetEntriesResponseHandler(OnGetEntriesComplete responseHandler) {
            super(responseHandler);
            mResponseHandler = responseHandler;
        }

        @Override
        public void onSuccess(JSONObject response) {

            ArrayList<TextdataEntry> retArray = new ArrayList<TextdataEntry>();
            try {
                // A reply with an "entry" key is read as an array of entries, and an empty array
                // gives an empty list; without that key the whole reply is read as one entry,
                // giving a list of one.
                if (response.has("entry")) {
                    // getJSONArray throws when "entry" is not an array, as getJSONObject does for
                    // an element that is not an object; both end in SERVER_UNEXPECTED_RESPONSE
                    // below.
                    final JSONArray entriesArray = response.getJSONArray("entry");
                    for (int i =0; i < entriesArray.length(); i ++) {
                        final JSONObject entryJSON = entriesArray.getJSONObject(i);
                        TextdataEntry entry = TextdataEntry.createFromJson(entryJSON);
                        retArray.add(entry);
                    }
                }
                else {
                    TextdataEntry entry = TextdataEntry.createFromJson(response);
                    retArray.add(entry);
                }

                // Runs only after every element has parsed, so a bad element yields onError and no
                // partial list.
                mResponseHandler.onSuccess(retArray);
            } catch (JSONException e) {
                Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
                mResponseHandler.onError(error);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "getEntries request failure due to not connecting to the server: " + error.getMessage());
            // Transport failures, where no reply arrived, are reported as NETWORK_UNAVAILABLE
            // wrapping the throwable.
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "getEntries request failure" + error.getCode() + error.getDescription());
            // Errors already decoded by the base handler are passed to the caller unchanged.
            mResponseHandler.onError(error);
        }
    }

    /**
     * Parses a textdata.create reply as one entry; the entry fields are read from the top level of
     * the reply, not from a nested key.
     */
    protected static class CreateEntryResponseHandler extends RalnevanJsonHttpResponseHandler {
        protected OnCreateEntryComplete mResponseHandler;

        CreateEntryResponseHandler(OnCreateEntryComplete responseHandler) {
            super(responseHandler);
            mResponseHandler = responseHandler;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Fields missing from the reply come back as "" or 0, since createFromJson uses the
            // opt getters.
            TextdataEntry resultEntry = TextdataEntry.createFromJson(response);

            mResponseHandler.onSuccess(resultEntry);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "createEntry request failure due to not connecting to the server: " + error.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "createEntry request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }

    /**
     * Used for both textdata.update and textdata.delete, so both report through the same callbacks
     * and log text.
     */
    protected static class UpdateEntryResponseHandler extends RalnevanJsonHttpResponseHandler {
        protected OnUpdateEntryComplete mResponseHandler;

        UpdateEntryResponseHandler(OnUpdateEntryComplete responseHandler) {
            super(responseHandler);
            mResponseHandler = responseHandler;
        }

        @Override
        public void onSuccess(JSONObject response) {
            mResponseHandler.onSuccess();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "updateEntry request failure due to not connecting to the server: " + error.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            // Response failed :( fail gracefully
            MLog.e(TAG, "updateEntry request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }
}
