package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.Textdata;
import com.ralnevan.jp.android.social.TextdataEntry;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges calls from a JavaScript tunnel to native services. Each handler reads its arguments by
 * position from "parameterValues" and, when the service finishes, sends one JSON reply back
 * through the tunnel client that echoes the caller's callback id.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {

    /**
     * Takes no arguments and sends no reply, so the incoming message is never read.
     */
    private static void SocialService_openBankDialog(RalnevanTunnelClient tunnelClient,
                                                     Activity webView, JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "SocialService_openBankDialog");

        com.ralnevan.global.android.social.common.Service.openBankDialog(
                webView
        );
    }

    /**
     * Expects parameterValues to hold x, y, width and height at indices 0 to 3, plus a callback
     * id. The reply carries status and error in that order.
     */
    private static void SocialService_showBalanceButton(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                       final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "SocialService_showBalanceButton");

        JSONArray parameterValues;

        // A malformed message ends here with no reply, because the callback id is itself stored in
        // parameterValues and cannot be found yet.
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        // optString gives "" when "functions" is absent, which selects the fallback below.
        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                // The first element is an index into parameterValues, not the id itself. An empty
                // array, or a first element that is not a number, gives -1.
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            // With no "functions" entry, the last parameter is taken as the callback id. For
            // example, [10, 20, 100, 40, "cb7"] gives index 4.
            callback = parameterValues.length() - 1;
        }

        // Built before any argument is read, so every argument failure below can still answer the
        // caller.
        com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback _callback_ =
                new com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
                        // optString returns "-1" when the index is out of range (including -1), so
                        // a reply is always sent. The id always goes out as a JSON string, even
                        // when the stored value is a number.
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        int x;

        try {
            x = getFromJsonArray_int(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter x from incoming message: " + e.getMessage());
            // Replies with placeholder status and error values so the JavaScript side is not left
            // waiting on a callback that never fires.
            SocialService_showBalanceButton_callCallback(_callback_);
            return;
        }

        int y;

        try {
            y = getFromJsonArray_int(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter y from incoming message: " + e.getMessage());
            SocialService_showBalanceButton_callCallback(_callback_);
            return;
        }

        int width;

        try {
            width = getFromJsonArray_int(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter width from incoming message: " + e.getMessage());
            SocialService_showBalanceButton_callCallback(_callback_);
            return;
        }

        int height;

        try {
            height = getFromJsonArray_int(parameterValues, 3);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter height from incoming message: " + e.getMessage());
            SocialService_showBalanceButton_callCallback(_callback_);
            return;
        }

        // On this path the reply is sent only when the service invokes _callback_.
        com.ralnevan.global.android.social.common.Service.showBalanceButton(
                webView, x, y, width, height, _callback_
        );
    }

    /**
     * Sends the placeholder result used whenever an argument cannot be read.
     */
    private static void SocialService_showBalanceButton_callCallback(com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    /**
     * Takes no arguments and sends no reply.
     */
    private static void SocialService_hideBalanceButton(RalnevanTunnelClient tunnelClient,
                                                        Activity webView, JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "SocialService_hideBalanceButton");

        com.ralnevan.global.android.social.common.Service.hideBalanceButton(
                webView
        );
    }

    /**
     * Only imageHeight is read, from index 0. The reply carries six values, status, error,
     * imageWidth, currencyName, currencyIconUrl and balanceImageUrl, and the JavaScript side
     * relies on that order.
     */
    private static void SocialService_getCurrentBalanceDetails(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                               final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "SocialService_getCurrentBalanceDetails");

        JSONArray parameterValues;

        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callback = parameterValues.length() - 1;
        }

        com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceDetailsCallback _callback_ =
                new com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceDetailsCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
                                           int imageWidth, String currencyName, String currencyIconUrl, String balanceImageUrl) {
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_int(imageWidth, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_String(currencyName, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_String(currencyIconUrl, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_String(balanceImageUrl, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        int imageHeight;

        try {
            imageHeight = getFromJsonArray_int(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter imageHeight from incoming message: " + e.getMessage());
            SocialService_getCurrentBalanceDetails_callCallback(_callback_);
            return;
        }

        // Unlike the button calls, this service does not receive webView.
        com.ralnevan.global.android.social.common.Service.getCurrentBalanceDetails(
                imageHeight, _callback_
        );
    }

    /**
     * The argument order must match onComplete, since the reply is built positionally from it.
     */
    private static void SocialService_getCurrentBalanceDetails_callCallback(com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceDetailsCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                getInvalidParamValue_int(), getInvalidParamValue_String(), getInvalidParamValue_String(),
                getInvalidParamValue_String());
    }

    /**
     * Expects a keys list at index 0 and a values list at index 1. The reply uses
     * DismissableAPIStatus in place of SimpleAPIStatus.
     */
    private static void SocialService_showPromotions(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                     final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "SocialService_showPromotions");

        JSONArray parameterValues;

        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callback = parameterValues.length() - 1;
        }

        com.ralnevan.global.android.social.common.Service.IShowPromotionsCallback _callback_ =
                new com.ralnevan.global.android.social.common.Service.IShowPromotionsCallback() {
                    // The status type differs from the other handlers, so a matching composer is
                    // used for it.
                    public void onComplete(com.ralnevan.global.android.lang.DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_DismissableAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        List<String> keys;

        try {
            keys = getFromJsonArray_ListString(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter keys from incoming message: " + e.getMessage());
            SocialService_showPromotions_callCallback(_callback_);
            return;
        }

        List<String> values;

        try {
            values = getFromJsonArray_ListString(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter values from incoming message: " + e.getMessage());
            SocialService_showPromotions_callCallback(_callback_);
            return;
        }

        com.ralnevan.global.android.social.common.Service.showPromotions(
                webView, keys, values, _callback_
        );
    }

    /**
     * The placeholder status must be the dismissable variant so that it matches
     * IShowPromotionsCallback.
     */
    private static void SocialService_showPromotions_callCallback(com.ralnevan.global.android.social.common.Service.IShowPromotionsCallback callback) {
        callback.onComplete(getInvalidParamValue_DismissableAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    /**
     * Expects groupName at index 0 and an entry object at index 1. The reply carries status, error
     * and the created entry.
     */
    private static void Textdata_createEntryForGroupName(final RalnevanTunnelClient tunnelClient,
                                                         final Activity webView, final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "Textdata_createEntryForGroupName");

        JSONArray parameterValues;

        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callback = parameterValues.length() - 1;
        }

        Textdata.ICreateEntryCallback _callback_ =
                new Textdata.ICreateEntryCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
                                           com.ralnevan.jp.android.social.TextdataEntry entry) {
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_TextdataEntry(entry, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        String groupName;

        try {
            // The arguments are read in index order. The first one that fails produces the
            // placeholder reply, and later arguments are not read.
            groupName = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter groupName from incoming message: " + e.getMessage());
            Textdata_createEntryForGroupName_callCallback(_callback_);
            return;
        }

        TextdataEntry entry;

        try {
            entry = getFromJsonArray_TextdataEntry(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter entry from incoming message: " + e.getMessage());
            Textdata_createEntryForGroupName_callCallback(_callback_);
            return;
        }

        Textdata.createEntry(
                groupName, entry, _callback_
        );
    }

    /**
     * All three placeholders are passed so the reply keeps the same three-element shape as a real
     * result.
     */
    private static void Textdata_createEntryForGroupName_callCallback(Textdata.ICreateEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                (TextdataEntry) getInvalidParamValue_TextdataEntry());
    }

    /**
     * Expects groupName at index 0 and a list of entry ids at index 1. The reply carries status,
     * error and the list of entries.
     */
    private static void Textdata_getEntriesForGroupName(final RalnevanTunnelClient tunnelClient,
                                                        final Activity webView, final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "Textdata_getEntriesForGroupName");

        JSONArray parameterValues;

        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callback = parameterValues.length() - 1;
        }

        Textdata.IGetEntriesCallback _callback_ =
                new Textdata.IGetEntriesCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
                                           java.util.List<com.ralnevan.jp.android.social.TextdataEntry> entries) {
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_ListTextdataEntry(entries, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        String groupName;

        try {
            groupName = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter groupName from incoming message: " + e.getMessage());
            Textdata_getEntriesForGroupName_callCallback(_callback_);
            return;
        }

        List<String> entryIds;

        try {
            entryIds = getFromJsonArray_ListString(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter entryIds from incoming message: " + e.getMessage());
            Textdata_getEntriesForGroupName_callCallback(_callback_);
            return;
        }

        Textdata.getEntries(
                groupName, entryIds, _callback_
        );
    }

    /**
     * The entries slot gets a placeholder list so the reply keeps its three-element shape.
     */
    private static void Textdata_getEntriesForGroupName_callCallback(Textdata.IGetEntriesCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                getInvalidParamValue_List());
    }

    /**
     * Expects groupName, entryId and the entry object at indices 0, 1 and 2. The reply carries
     * only status and error.
     */
    private static void Textdata_updateEntryForGroupName(final RalnevanTunnelClient tunnelClient,
                                                         final Activity webView, final JSONObject incomingMsg) {
        MLog.v("MBJSAPITunnel", "Textdata_updateEntryForGroupName");

        JSONArray parameterValues;

        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        String strFunctions = incomingMsg.optString("functions");
        final int callback;

        if (!strFunctions.equals("")) {
            try {
                callback = new JSONArray(strFunctions).optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        } else {
            callback = parameterValues.length() - 1;
        }

        Textdata.IUpdateEntryCallback _callback_ =
                new Textdata.IUpdateEntryCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
                        tunnelClient.receiveMessage(
                                "{\"parameterValues\": [" +
                                    composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
                                    composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \"" +
                                    parameterValues.optString(callback, "-1") + "\"}");
                    }
                };

        String groupName;

        try {
            groupName = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter groupName from incoming message: " + e.getMessage());
            Textdata_updateEntryForGroupName_callCallback(_callback_);
            return;
        }

        String entryId;

        try {
            entryId = getFromJsonArray_String(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter entryId from incoming message: " + e.getMessage());
            Textdata_updateEntryForGroupName_callCallback(_callback_);
            return;
        }

        TextdataEntry entry;

        try {
            entry = getFromJsonArray_TextdataEntry(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter entry from incoming message: " + e.getMessage());
            Textdata_updateEntryForGroupName_callCallback(_callback_);
            return;
        }

        Textdata.updateEntry(
                groupName, entryId, entry, _callback_
        );
    }

    /**
     * Same two-value shape as a successful update reply.
     */
    private static void Textdata_updateEntryForGroupName_callCallback(Textdata.IUpdateEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

}
