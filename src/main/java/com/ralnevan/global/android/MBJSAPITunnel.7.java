package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.global.android.social.common.LeaderboardImpl;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.Textdata;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges messages from a RalnevanTunnelClient into SDK calls. Each handler reads positional
 * arguments from a JSON "parameterValues" array, calls the SDK, and sends the result back as a
 * JSON string. That string holds status, error and payload in callback-argument order, plus the
 * callback id copied from the request.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {

    /**
     * Deletes one text entry. Expects parameterValues[0] = group name and [1] = entry id. Once the
     * callback exists, every path replies exactly once, either from the SDK or with
     * invalid-parameter values.
     */
    private static void Textdata_deleteEntryForGroupName(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "Textdata_deleteEntryForGroupName";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            // parameterValues arrives as a JSON-encoded string, not a nested array. If it is
            // missing or malformed, the handler returns before a callback exists, so no reply
            // reaches the caller.
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        // The callback id's position inside parameterValues comes from the first element of
        // "functions". If "functions" is absent, the last parameter is used. Example:
        // ["grp","e1","cb7"] with no "functions" gives index 2 and callback "cb7". With
        // "functions" = "[3]", index 3 is out of range and the reply carries "-1".
        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                // A non-integer or missing first element yields -1. optString(-1, "-1") then puts
                // "-1" in the reply's callback field.
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                // A malformed "functions" string aborts without replying, same as a malformed
                // parameterValues.
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            // An empty parameterValues gives -1 here, which again resolves to callback "-1".
            callbackIndex = parameterValues.length() - 1;
        }
        // Copied into a final local so the anonymous callback below can capture it.
        final int index = callbackIndex;

        // Built before any argument is read so that parse failures can answer through the same
        // reply format as a real SDK result.
        Textdata.IDeleteEntryCallback callback = new Textdata.IDeleteEntryCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error) {
                // Reply shape: {"parameterValues": [status, error], "callback": "<id>"}. Each
                // value comes from a composeJsonString_ helper, which gets the client's
                // needsUnwrappingHelp() flag.
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                // The id is looked up when the reply is built, not when the request arrives.
                // parameterValues is not changed in between, so both give the same value.
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        // Each argument is read in its own try so the log names the exact parameter that failed.
        // Any exception, not only JSONException, turns into an invalid-parameter reply.
        String groupName;
        try {
            groupName = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter groupName from incoming message: " + e.getMessage());
            Textdata_deleteEntryForGroupName_callCallback(callback);
            return;
        }

        String entryId;
        try {
            entryId = getFromJsonArray_String(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter entryId from incoming message: " + e.getMessage());
            Textdata_deleteEntryForGroupName_callCallback(callback);
            return;
        }
        // From here the SDK owns the callback and decides when onComplete runs.
        Textdata.deleteEntry(groupName, entryId, callback);
    }

    /**
     * Replies with the invalid-parameter status and error, so the caller's callback fires even
     * when the request never reached the SDK.
     */
    private static void Textdata_deleteEntryForGroupName_callCallback(Textdata.IDeleteEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    /**
     * Fetches one leaderboard. Expects parameterValues[0] = leaderboard id; callback-index
     * resolution matches Textdata_deleteEntryForGroupName.
     */
    private static void GameLeaderboard_getLeaderboardForId(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getLeaderboardForId";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        Leaderboard.IGetLeaderboardCallback callback = new Leaderboard.IGetLeaderboardCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, com.ralnevan.global.android.data.GameLeaderboard p_leaderboard) {
                // Reply order is status, error, leaderboard, matching onComplete's arguments.
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_GameLeaderboard(p_leaderboard, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        String leaderboardId;
        try {
            leaderboardId = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboardId from incoming message: " + e.getMessage());
            GameLeaderboard_getLeaderboardForId_callCallback(callback);
            return;
        }
        Leaderboard.getLeaderboard(leaderboardId, callback);
    }

    private static void GameLeaderboard_getLeaderboardForId_callCallback(Leaderboard.IGetLeaderboardCallback callback) {
        // The third argument is the invalid-parameter placeholder for a leaderboard, so the reply
        // keeps three entries even on failure.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), (GameLeaderboard) getInvalidParamValue_GameLeaderboard());
    }

    /**
     * Fetches several leaderboards. parameterValues[0] is a JSON list of id strings, read as one
     * parameter rather than one id per slot.
     */
    private static void GameLeaderboard_getLeaderboardsForIds(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getLeaderboardsForIds";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        Leaderboard.IGetLeaderboardsCallback callback = new Leaderboard.IGetLeaderboardsCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, List<GameLeaderboard> p_leaderboards) {
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                // The list is serialized as a single element of the reply array, so the reply
                // always has three entries.
                message += composeJsonString_ListGameLeaderboard(p_leaderboards, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        List<String>  leaderboardIds;
        try {
            leaderboardIds = getFromJsonArray_ListString(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboardIds from incoming message: " + e.getMessage());
            GameLeaderboard_getLeaderboardsForIds_callCallback(callback);
            return;
        }
        Leaderboard.getLeaderboards(leaderboardIds, callback);
    }

    private static void GameLeaderboard_getLeaderboardsForIds_callCallback(Leaderboard.IGetLeaderboardsCallback callback) {
        // The list placeholder keeps the failure reply the same shape as a successful one.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    /**
     * Takes no arguments. parameterValues is still parsed because it supplies the callback id, and
     * its absence aborts the call.
     */
    private static void GameLeaderboard_getAllLeaderboards(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getAllLeaderboards";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            // With no arguments, the callback id is normally the only entry, so this resolves to
            // index 0.
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        Leaderboard.IGetAllLeaderboardsCallback callback = new Leaderboard.IGetAllLeaderboardsCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, List<GameLeaderboard> p_leaderboards) {
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_ListGameLeaderboard(p_leaderboards, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        // No argument parsing precedes this call, so the invalid-parameter reply path is never
        // taken here.
        Leaderboard.getAllLeaderboards(callback);
    }

    @SuppressWarnings("unused")
    private static void GameLeaderboard_getAllLeaderboards_callCallback(Leaderboard.IGetAllLeaderboardsCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    /**
     * Fetches a page of scores. Positions: [0] leaderboard object, [1] count, [2] startIndex.
     * Count comes before startIndex, so swapping them on the calling side changes the page
     * silently.
     */
    private static void GameLeaderboard_getScoresForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getScoresForLeaderboard";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        Leaderboard.IGetScoresCallback callback = new Leaderboard.IGetScoresCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, List<Score> p_scores) {
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_ListScore(p_scores, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        GameLeaderboard leaderboard;
        try {
            // The leaderboard arrives as a serialized object, not an id, and is rebuilt by
            // getFromJsonArray_GameLeaderboard.
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_getScoresForLeaderboard_callCallback(callback);
            return;
        }

        // count and startIndex are passed to the SDK as given. No range check is made here, so
        // zero or negative values reach Leaderboard.getScores unchanged.
        int count;
        try {
            count = getFromJsonArray_int(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter count from incoming message: " + e.getMessage());
            GameLeaderboard_getScoresForLeaderboard_callCallback(callback);
            return;
        }

        int startIndex;
        try {
            startIndex = getFromJsonArray_int(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter startIndex from incoming message: " + e.getMessage());
            GameLeaderboard_getScoresForLeaderboard_callCallback(callback);
            return;
        }
        // Only reached when all three arguments were read; any earlier failure has already
        // replied.
        Leaderboard.getScores(leaderboard, count, startIndex, callback);
    }

    private static void GameLeaderboard_getScoresForLeaderboard_callCallback(Leaderboard.IGetScoresCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    /**
     * Same argument layout and reply shape as GameLeaderboard_getScoresForLeaderboard, but
     * dispatched through LeaderboardImpl.
     */
    private static void GameLeaderboard_getFriendsScoresForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getFriendsScoresForLeaderboard";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        LeaderboardImpl.IGetFriendsScoresCallback callback = new LeaderboardImpl.IGetFriendsScoresCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, List<Score> p_scores) {
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_ListScore(p_scores, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        GameLeaderboard leaderboard;
        try {
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_getFriendsScoresForLeaderboard_callCallback(callback);
            return;
        }

        int count;
        try {
            count = getFromJsonArray_int(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter count from incoming message: " + e.getMessage());
            GameLeaderboard_getFriendsScoresForLeaderboard_callCallback(callback);
            return;
        }

        int startIndex;
        try {
            startIndex = getFromJsonArray_int(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter startIndex from incoming message: " + e.getMessage());
            GameLeaderboard_getFriendsScoresForLeaderboard_callCallback(callback);
            return;
        }
        // Goes through LeaderboardImpl, not the Leaderboard facade the other handlers use.
        LeaderboardImpl.getFriendsScores(leaderboard, count, startIndex, callback);
    }

    private static void GameLeaderboard_getFriendsScoresForLeaderboard_callCallback(LeaderboardImpl.IGetFriendsScoresCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    /**
     * Fetches one user's score. Positions: [0] serialized leaderboard, [1] serialized user.
     */
    private static void GameLeaderboard_getScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        final String methodName = "GameLeaderboard_getScoreForLeaderboard";
        MLog.v("MBJSAPITunnel", methodName);

        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMessage.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        int callbackIndex;
        final String functions = incomingMessage.optString("functions");
        if (!functions.isEmpty()) {
            try {
                JSONArray array = new JSONArray(functions);
                callbackIndex = array.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callbackIndex = parameterValues.length() - 1;
        }
        final int index = callbackIndex;

        Leaderboard.IGetScoreCallback callback = new Leaderboard.IGetScoreCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error, com.ralnevan.global.android.data.Score p_score) {
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                // A single Score, not a list, so the reply's third entry is one object.
                message += composeJsonString_Score(p_score, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

        GameLeaderboard leaderboard;
        try {
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_getScoreForLeaderboard_callCallback(callback);
            return;
        }

        User user;
        try {
            // The user is rebuilt from JSON like the leaderboard. A failure in either one yields
            // the same invalid-parameter reply.
            user = getFromJsonArray_User(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
            GameLeaderboard_getScoreForLeaderboard_callCallback(callback);
            return;
        }
        Leaderboard.getScore(leaderboard, user, callback);
    }

    private static void GameLeaderboard_getScoreForLeaderboard_callCallback(Leaderboard.IGetScoreCallback callback) {
        // The Score placeholder is cast so the failure reply matches IGetScoreCallback's
        // signature.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), (Score) getInvalidParamValue_Score());
    }

}
