package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.AvatarData;
import com.ralnevan.jp.android.social.TextdataEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ralnevan Tunnel: JavaScript API tunneling
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {
    /*
     * updateCurrentUserScoreForLeaderboard:callback:
     */
    private static void GameLeaderboard_updateCurrentUserScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        // Reads index 0 as the leaderboard and index 1 as the score value, then passes both to
        // Leaderboard.updateCurrentUserScore. The reply goes back through
        // tunnelClient.receiveMessage. If parameterValues is missing or is not a JSON array, the
        // method returns with no reply. The same happens if "functions" is present but is not an
        // array. In both cases the script side gets no callback.
        MLog.v("MBJSAPITunnel", "GameLeaderboard_updateCurrentUserScoreForLeaderboard");
        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }
        // The callback index is fixed before any argument is decoded, so the invalid-argument
        // replies below still carry the caller's callback id. With no "functions" field and
        // parameterValues of [{...}, 120.5, "7"], the index is 2 and the reply names callback "7".
        // With "functions" of "[5]" but only three parameters, optString(5, "-1") finds nothing
        // and the reply names "-1". A first element of "functions" that is not an integer gives
        // index -1, and that also yields "-1".
        int _tempCallbackFunctionsIndex= -1;
        String callbackFunctions = incomingMsg.optString("functions");
        if (!callbackFunctions.isEmpty()) {
            //  Callback index given explicitly
            try {
                _tempCallbackFunctionsIndex= new JSONArray(callbackFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            //  Callback is the last parameter
            _tempCallbackFunctionsIndex= parameterValues.length()-1;
        }
        final int f_callbackFunctionsIndex= _tempCallbackFunctionsIndex;
        // The reply is assembled as text. "parameterValues" holds status, error and score in that
        // order, and "callback" echoes the id as a JSON string. This one callback serves both the
        // real result and the invalid-argument path.
        final Leaderboard.IUpdateCurrentUserScoreCallback _callback_ = new Leaderboard.IUpdateCurrentUserScoreCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, com.ralnevan.global.android.data.Score score_paramName_value) {
                String msg = "{\"parameterValues\": ["
                    + composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp())
                    + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
                    + ", " + composeJsonString_Score(score_paramName_value, tunnelClient.needsUnwrappingHelp())
                    + "],\"callback\": \"" + parameterValues.optString(f_callbackFunctionsIndex, "-1") + "\"}";
                tunnelClient.receiveMessage(msg);
            }
        };
        GameLeaderboard leaderboard = null;
        try {
            // Any exception while decoding is caught, not only JSONException. It is answered with
            // the invalid-argument reply, and Leaderboard is never called.
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(_callback_);
            return;
        }
        double value = 0.0d;
        try {
            // A missing element at index 1, or one that org.json cannot read as a number, ends in
            // the invalid-argument reply.
            value = getFromJsonArray_double(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter value from incoming message: " + e.getMessage());
            GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(_callback_);
            return;
        }
        Leaderboard.updateCurrentUserScore(leaderboard, value, _callback_);
    }

    /**
     * Reports a bad argument with status error and a new Error built from
     * COMMON_APIMETHOD_INVALID_ARGUMENT. The Score is null, because getInvalidParamValue_Score
     * only returns an Error for the Error class itself.
     */
    private static void GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(Leaderboard.IUpdateCurrentUserScoreCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Score)getInvalidParamValue_Score());
    }
    /*
     * deleteCurrentUserScoreForLeaderboard:callback:
     */
    private static void GameLeaderboard_deleteCurrentUserScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "GameLeaderboard_deleteCurrentUserScoreForLeaderboard");
        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }
        int _tempCallbackFunctionsIndex= -1;
        String callbackFunctions = incomingMsg.optString("functions");
        if (!callbackFunctions.isEmpty()) {
            //  Callback index given explicitly
            try {
                _tempCallbackFunctionsIndex= new JSONArray(callbackFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            //  Callback is the last parameter
            _tempCallbackFunctionsIndex= parameterValues.length()-1;
        }
        final int f_callbackFunctionsIndex= _tempCallbackFunctionsIndex;
        // Same reply shape as the update case, but with only status and error, since this
        // callback's onComplete carries no score.
        final Leaderboard.IDeleteCurrentUserScoreCallback _callback_ = new Leaderboard.IDeleteCurrentUserScoreCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
                String msg = "{\"parameterValues\": ["
                    + composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp())
                    + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
                    + "],\"callback\": \"" + parameterValues.optString(f_callbackFunctionsIndex, "-1") + "\"}";
                tunnelClient.receiveMessage(msg);
            }
        };
        GameLeaderboard leaderboard = null;
        try {
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_deleteCurrentUserScoreForLeaderboard_callCallback(_callback_);
            return;
        }
        Leaderboard.deleteCurrentUserScore(leaderboard, _callback_);
    }

    private static void GameLeaderboard_deleteCurrentUserScoreForLeaderboard_callCallback(Leaderboard.IDeleteCurrentUserScoreCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
    }

    /*
     * Enum defaults
     */
    private static com.ralnevan.global.android.lang.SimpleAPIStatus getInvalidParamValue_SimpleAPIStatus() {
        return com.ralnevan.global.android.lang.SimpleAPIStatus.error;
    }

    private static com.ralnevan.global.android.lang.CancelableAPIStatus getInvalidParamValue_CancelableAPIStatus() {
        return com.ralnevan.global.android.lang.CancelableAPIStatus.error;
    }

    private static com.ralnevan.global.android.lang.DismissableAPIStatus getInvalidParamValue_DismissableAPIStatus() {
        return com.ralnevan.global.android.lang.DismissableAPIStatus.error;
    }

    /*
     *  Primitive defaults
     */
    private static boolean getInvalidParamValue_boolean() {
        return false;
    }

    private static int getInvalidParamValue_int() {
        return 0;
    }

    private static String getInvalidParamValue_String() {
        return "";
    }

    private static java.util.List getInvalidParamValue_List() {
        return null;
    }

    private static JSONObject getInvalidParamValue_JSONObject() {
        return null;
    }

    /*
     *  Class defaults: an Error instance for the Error type, null otherwise
     */
    private static Object getInvalidParamValue_AvatarData() {
        if (AvatarData.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_BillingItem() {
        if (BillingItem.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_Error() {
        if (com.ralnevan.global.android.lang.Error.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            // A new Error is created on every call, so no two replies share an instance.
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_GameLeaderboard() {
        if (GameLeaderboard.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_ItemData() {
        if (ItemData.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_RemoteNotificationPayload() {
        if (RemoteNotificationPayload.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_RemoteNotificationResponse() {
        if (RemoteNotificationResponse.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_Score() {
        if (Score.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_TextdataEntry() {
        if (TextdataEntry.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_Transaction() {
        if (Transaction.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    private static Object getInvalidParamValue_User() {
        if (User.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
            return new com.ralnevan.global.android.lang.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        }
        else
        {
            return null;
        }
    }

    /*
     * JSON Sanitize incoming object: strips the protected "__\u0ca0" prefix from keys
     */
    protected static JSONObject sanitizeIncomingJsonObject(JSONObject jsonObject) {
        JSONArray keys = jsonObject.names();
        if (keys == null) {
            return jsonObject;
        }
        try {
            // The prefix is three characters long: two underscores plus one more.
            int prefixLength = "__\u0ca0".length();
            // The keys come from a names() snapshot taken before the loop, so removing and
            // re-putting entries does not disturb the iteration.
            for (int i=keys.length()-1; i>=0; --i) {
                String key = keys.getString(i);
                if (key.startsWith("__\u0ca0")) {
                    Object obj = jsonObject.remove(key);
                    key = key.substring(prefixLength);
                    jsonObject.put(key, obj);
                }
            }
        } catch (JSONException e) {
            // A failure part way through leaves the earlier renames in place, and the partly
            // renamed object is still returned.
            MLog.e("MBJSAPITunnel", "Failed to sanitize incoming JSON object.");
        }
        return jsonObject;
    }

    /*
     * JSON Unwrapping Helpers
     */
    protected static com.ralnevan.jp.android.social.AvatarData getFromJsonArray_AvatarData(final JSONArray jsonArray, final int i) throws JSONException {
        // Object decoding: the element at i must be a JSON object. getJSONObject throws
        // JSONException otherwise, including for a JSON null, and get throws for an index past the
        // end. Prefixed keys are stripped before a fresh AvatarData is filled from the object. The
        // other object readers below follow the same steps.
        Object t = jsonArray.get(i);
        com.ralnevan.jp.android.social.AvatarData o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Sanitizing changes the JSONObject stored inside jsonArray itself, so a later read of
            // the same index sees the stripped keys.
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.jp.android.social.AvatarData();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.bank.BillingItem getFromJsonArray_BillingItem(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.bank.BillingItem o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.bank.BillingItem();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.lang.Error getFromJsonArray_Error(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.lang.Error o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.lang.Error();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.data.GameLeaderboard getFromJsonArray_GameLeaderboard(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.data.GameLeaderboard o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.data.GameLeaderboard();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.bank.ItemData getFromJsonArray_ItemData(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.bank.ItemData o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.bank.ItemData();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.data.RemoteNotificationPayload getFromJsonArray_RemoteNotificationPayload(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.data.RemoteNotificationPayload o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.data.RemoteNotificationPayload();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.data.RemoteNotificationResponse getFromJsonArray_RemoteNotificationResponse(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.data.RemoteNotificationResponse o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.data.RemoteNotificationResponse();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.data.Score getFromJsonArray_Score(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.data.Score o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.data.Score();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.jp.android.social.TextdataEntry getFromJsonArray_TextdataEntry(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.jp.android.social.TextdataEntry o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.jp.android.social.TextdataEntry();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.bank.Transaction getFromJsonArray_Transaction(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.bank.Transaction o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.bank.Transaction();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    protected static com.ralnevan.global.android.data.User getFromJsonArray_User(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        com.ralnevan.global.android.data.User o;
        if (t == null) {
            o = null;
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.global.android.data.User();
            o.updateWithJsonObjectFromTunnel(jsonObject);
        }
        return o;
    }

    /**
     * Enum values travel as ordinals: 0 maps to the first constant of SimpleAPIStatus.values().
     * Reordering or inserting constants therefore changes what existing callers mean. Anything
     * outside 0 to length-1 is rejected with an exception.
     */
    protected static com.ralnevan.global.android.lang.SimpleAPIStatus getFromJsonArray_SimpleAPIStatus(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            // The cast accepts only a boxed Integer. A value that org.json parsed as a Long or
            // Double, such as 1.0, raises ClassCastException and becomes the "Expected integer"
            // error.
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        com.ralnevan.global.android.lang.SimpleAPIStatus[] values = com.ralnevan.global.android.lang.SimpleAPIStatus.values();
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

    /**
     * Same ordinal decoding as for SimpleAPIStatus, indexing DismissableAPIStatus.values(). The
     * CancelableAPIStatus, ServerMode and Gravity readers below do the same for their own enums.
     */
    protected static com.ralnevan.global.android.lang.DismissableAPIStatus getFromJsonArray_DismissableAPIStatus(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        com.ralnevan.global.android.lang.DismissableAPIStatus[] values = com.ralnevan.global.android.lang.DismissableAPIStatus.values();
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

    protected static com.ralnevan.global.android.lang.CancelableAPIStatus getFromJsonArray_CancelableAPIStatus(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        com.ralnevan.global.android.lang.CancelableAPIStatus[] values = com.ralnevan.global.android.lang.CancelableAPIStatus.values();
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

    protected static ServerMode getFromJsonArray_ServerMode(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        ServerMode[] values = ServerMode.values();
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

    protected static com.ralnevan.global.android.social.common.Service.Gravity getFromJsonArray_Gravity(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        com.ralnevan.global.android.social.common.Service.Gravity[] values = com.ralnevan.global.android.social.common.Service.Gravity.values();
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

    protected static boolean getFromJsonArray_boolean(final JSONArray jsonArray, final int i) throws JSONException {
        // getBoolean accepts true or false, or the strings "true" and "false" in any case.
        // Anything else throws JSONException.
        return jsonArray.getBoolean(i);
    }

    /**
     * A single element that getBoolean cannot read aborts the whole list with JSONException. An
     * empty array gives an empty list.
     */
    protected static java.util.List<Boolean> getFromJsonArray_ListBoolean(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        java.util.List<Boolean> o;
        if (t == null) {
            o = null;
        } else {
            JSONArray inputBooleans = (JSONArray)jsonArray.getJSONArray(i);
            o = new java.util.ArrayList<Boolean>();
            for (int j = 0; j < inputBooleans.length(); j++) {
                o.add(Boolean.valueOf(inputBooleans.getBoolean(j)));
            }
        }
        return o;
    }

    protected static int getFromJsonArray_int(final JSONArray jsonArray, final int i) throws JSONException {
        // getInt accepts any number or numeric string and drops the fraction, so 2.9 reads as 2.
        return jsonArray.getInt(i);
    }

    /**
     * Each element goes through getInt, so [1, 2.5, "3"] gives [1, 2, 3]. One unreadable element
     * aborts the whole list.
     */
    protected static java.util.List<Integer> getFromJsonArray_ListInteger(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        java.util.List<Integer> o;
        if (t == null) {
            o = null;
        } else {
            JSONArray inputIntegers = (JSONArray)jsonArray.getJSONArray(i);
            o = new java.util.ArrayList<Integer>();
            for (int j = 0; j < inputIntegers.length(); j++) {
                o.add(Integer.valueOf(inputIntegers.getInt(j)));
            }
        }
        return o;
    }

    protected static double getFromJsonArray_double(final JSONArray jsonArray, final int i) throws JSONException {
        // getDouble also accepts numeric strings such as "12.5". Anything else throws
        // JSONException.
        return jsonArray.getDouble(i);
    }
}
