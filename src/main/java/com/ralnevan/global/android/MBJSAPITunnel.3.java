package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.util.MLog;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes tunnel messages to SDK calls. Each handler reads the message's "parameterValues" array,
 * works out which slot of that array holds the callback id, calls the SDK, and answers through
 * tunnelClient.receiveMessage. The answer is a JSON object whose "parameterValues" are [status,
 * error, result] and whose "callback" is that id.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {

    // Bank.Debit.cancelTransaction()
    private static void BankDebit_cancelTransaction_callCallback(    Debit.ICancelTransactionCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }

    // Bank.Debit.getTransaction()
    private static void BankDebit_getTransaction(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Looks up one transaction. parameterValues[0] is the transaction id.
        MLog.v("MBJSAPITunnel", "BankDebit_getTransaction");

        final JSONArray parameterValues;
        try {
            // A missing or unparseable "parameterValues" ends the call with only a log line. The
            // callback id lives in that array, so no reply can be routed back.
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        // optString gives an empty string when "functions" is absent, and that selects the
        // fallback below. When present, "functions" must be a JSON array whose first element is
        // the index of the callback id inside parameterValues. A missing or non-integer first
        // element gives -1.
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                // A malformed "functions" also drops the message without a reply, because the
                // callback slot is unknown.
                return;
            }
        }
        else {
            // Without "functions", the callback id is taken to be the last parameter. For example,
            // ["tx-1", "7"] gives index 1, so the reply carries callback "7".
            callbackIndex = parameterValues.length() - 1;
        }

        Debit.IGetTransactionCallback failCB;
        // Runs when the SDK call finishes, which may be after this method has returned.
        // parameterValues and callbackIndex are final so the id can still be read then.
        Debit.IGetTransactionCallback callback = new Debit.IGetTransactionCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final Transaction Transaction
            ) {
                // The callback id is looked up only at reply time. An index outside the array,
                // such as -1, sends "-1" as the callback.
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Transaction(Transaction, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        // failCB is the same object as callback. A bad argument therefore still answers the
        // waiting caller through the normal reply path instead of leaving it without a response.
        failCB = callback;

        final String transactionId;
        try {
            // Any exception while reading the id, not only JSONException, turns into an
            // invalid-parameter reply.
            transactionId = getFromJsonArray_String(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter transactionId from incoming message: " + e.getMessage());
            BankDebit_getTransaction_callCallback(failCB);
            return;
        }

        // Only reached with a readable id. From here the SDK owns calling back, exactly once
        // through callback.
        Debit.getTransaction(transactionId, callback);

    }
    /**
     * Completes a getTransaction call with invalid-parameter placeholders. It is used when the
     * transaction id cannot be read.
     */
    private static void BankDebit_getTransaction_callCallback(    Debit.IGetTransactionCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }

    // Bank.Inventory.getItemForId()
    private static void BankInventory_getItemForId(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Same message handling as BankDebit_getTransaction. parameterValues[0] is the item id,
        // and the result slot carries ItemData.
        MLog.v("MBJSAPITunnel", "BankInventory_getItemForId");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        Inventory.IGetItemForIdCallback failCB;
        Inventory.IGetItemForIdCallback callback = new Inventory.IGetItemForIdCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final ItemData itemData
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_ItemData(itemData, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        failCB = callback;

        final String itemId;
        try {
            itemId = getFromJsonArray_String(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter itemId from incoming message: " + e.getMessage());
            // An unreadable item id still produces a reply, with the ItemData placeholder in the
            // result slot.
            BankInventory_getItemForId_callCallback(failCB);
            return;
        }

        Inventory.getItemForId(itemId, callback);

    }
    /**
     * Completes a getItemForId call with invalid-parameter placeholders for status, error and
     * item.
     */
    private static void BankInventory_getItemForId_callCallback(    Inventory.IGetItemForIdCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (ItemData)getInvalidParamValue_ItemData());
    }

    // Bank.Inventory.getItemsForIds()
    private static void BankInventory_getItemsForIds(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // parameterValues[0] must read as a list of item ids. The reply's result slot carries the
        // list of ItemData.
        MLog.v("MBJSAPITunnel", "BankInventory_getItemsForIds");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        Inventory.IGetItemsForIdsCallback failCB;
        Inventory.IGetItemsForIdsCallback callback = new Inventory.IGetItemsForIdsCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final List<ItemData> listItemData
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_ListItemData(listItemData, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        failCB = callback;

        final List<String> itemIds;
        try {
            // A failure anywhere in reading the list rejects the whole call. No partial list is
            // passed to Inventory.
            itemIds = getFromJsonArray_ListString(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter itemIds from incoming message: " + e.getMessage());
            BankInventory_getItemsForIds_callCallback(failCB);
            return;
        }

        Inventory.getItemsForIds(itemIds, callback);

    }
    /**
     * The result slot gets getInvalidParamValue_List() instead of a typed placeholder.
     */
    private static void BankInventory_getItemsForIds_callCallback(    Inventory.IGetItemsForIdsCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    // Ralnevan.initializeRalnevanWithStandardParameters()
    private static void Ralnevan_initializeRalnevanWithStandardParameters(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Unlike the other handlers, this one has no callback. Parameters are read in a fixed
        // order: serverEnvironment, appId, appVersion, consumerKey and consumerSecret at indexes 0
        // to 4. The first one that cannot be read aborts before Ralnevan.initialize, with only a log
        // line and no reply.
        MLog.v("MBJSAPITunnel", "Ralnevan_initializeRalnevanWithStandardParameters");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final ServerMode serverEnvironment;
        try {
            // Index 0 is converted to a ServerMode. A value that does not convert stops
            // initialization here.
            serverEnvironment = getFromJsonArray_ServerMode(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter serverEnvironment from incoming message: " + e.getMessage());
            return;
        }

        final String appId;
        try {
            appId = getFromJsonArray_String(parameterValues, 1);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter appId from incoming message: " + e.getMessage());
            return;
        }

        final String appVersion;
        try {
            appVersion = getFromJsonArray_String(parameterValues, 2);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter appVersion from incoming message: " + e.getMessage());
            return;
        }

        final String consumerKey;
        try {
            consumerKey = getFromJsonArray_String(parameterValues, 3);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter consumerKey from incoming message: " + e.getMessage());
            return;
        }

        final String consumerSecret;
        try {
            consumerSecret = getFromJsonArray_String(parameterValues, 4);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter consumerSecret from incoming message: " + e.getMessage());
            return;
        }

        // The Activity passed in as webView is what Ralnevan.initialize receives.
        Ralnevan.initialize(webView, serverEnvironment, appId, appVersion, consumerKey, consumerSecret);

    }

    // Ralnevan.getRalnevanVendorId()
    private static void Ralnevan_getRalnevanVendorId(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Takes no arguments, so there is no failure reply. parameterValues is still parsed, only
        // to find the callback id. Without "functions" that id is normally the sole element, at
        // index 0.
        MLog.v("MBJSAPITunnel", "Ralnevan_getRalnevanVendorId");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        // The result slot carries the vendor id as a JSON string.
        RalnevanImpl.IGetRalnevanVendorIdCallback callback = new RalnevanImpl.IGetRalnevanVendorIdCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final String mvid
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_String(mvid, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };

        RalnevanImpl.getRalnevanVendorId(callback);

    }
    /**
     * Completes a getRalnevanVendorId call with invalid-parameter placeholders, using the string
     * placeholder as the result.
     */
    private static void Ralnevan_getRalnevanVendorId_callCallback(    RalnevanImpl.IGetRalnevanVendorIdCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_String());
    }

    // Ralnevan.getSDKVersion()
    private static void Ralnevan_getSDKVersion(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Same shape as getRalnevanVendorId. There are no arguments, only the callback id, and the
        // result slot carries the SDK version string.
        MLog.v("MBJSAPITunnel", "Ralnevan_getSDKVersion");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        RalnevanImpl.IGetSDKVersionCallback callback = new RalnevanImpl.IGetSDKVersionCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final String sdkVersion
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_String(sdkVersion, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };

        RalnevanImpl.getSDKVersion(callback);

    }
    /**
     * Completes a getSDKVersion call with invalid-parameter placeholders, using the string
     * placeholder as the result.
     */
    private static void Ralnevan_getSDKVersion_callCallback(    RalnevanImpl.IGetSDKVersionCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_String());
    }

    // People.getCurrentUser()
    private static void People_getCurrentUser(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // No arguments. The only message content used is the callback id, and the result slot
        // carries the current User.
        MLog.v("MBJSAPITunnel", "People_getCurrentUser");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        People.IGetCurrentUserCallback callback = new People.IGetCurrentUserCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final User currentUser
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_User(currentUser, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };

        People.getCurrentUser(callback);

    }
    /**
     * Completes a getCurrentUser call with invalid-parameter placeholders, using the User
     * placeholder as the result.
     */
    private static void People_getCurrentUser_callCallback(    People.IGetCurrentUserCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (User)getInvalidParamValue_User());
    }

    // People.getUserForId()
    private static void People_getUserForId(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // parameterValues[0] is the user id, passed to People.getUser. The reply has the same
        // [status, error, user] shape as getCurrentUser.
        MLog.v("MBJSAPITunnel", "People_getUserForId");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        People.IGetUserCallback failCB;
        People.IGetUserCallback callback = new People.IGetUserCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final User User
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_User(User, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        failCB = callback;

        final String userId;
        try {
            userId = getFromJsonArray_String(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter userId from incoming message: " + e.getMessage());
            // An unreadable user id still answers the caller, with the User placeholder in the
            // result slot.
            People_getUserForId_callCallback(failCB);
            return;
        }

        People.getUser(userId, callback);

    }
    /**
     * Completes a getUserForId call with invalid-parameter placeholders for status, error and
     * user.
     */
    private static void People_getUserForId_callCallback(    People.IGetUserCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (User)getInvalidParamValue_User());
    }

    // People.getUsersForIds()
    private static void People_getUsersForIds(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // parameterValues[0] must read as a list of user ids. The reply's result slot carries the
        // list of User.
        MLog.v("MBJSAPITunnel", "People_getUsersForIds");

        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(item.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel",
                   "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final int callbackIndex;
        String callbackIndexStr = item.optString("functions");
        if (!"".equals(callbackIndexStr)) {
            try {
                JSONArray functions = new JSONArray(callbackIndexStr);
                callbackIndex = functions.optInt(0, -1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel",
                       "Failed to create array from functions in incoming message: " + e.getMessage());
                return;
            }
        }
        else {
            callbackIndex = parameterValues.length() - 1;
        }

        People.IGetUsersCallback failCB;
        People.IGetUsersCallback callback = new People.IGetUsersCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final List<User> listUser
            ) {
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_ListUser(listUser, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        failCB = callback;

        final List<String> userIds;
        try {
            userIds = getFromJsonArray_ListString(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter userIds from incoming message: " + e.getMessage());
            // A failure anywhere in reading the id list rejects the whole call with a single
            // invalid-parameter reply.
            People_getUsersForIds_callCallback(failCB);
            return;
        }

        People.getUsers(userIds, callback);

    }

}
