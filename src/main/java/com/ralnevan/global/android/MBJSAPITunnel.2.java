package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.Avatar;
import com.ralnevan.jp.android.social.AvatarData;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges incoming web messages to the Auth, Avatar and Debit APIs and sends their results back.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel
{
    /**
     * Always answers an authorizeToken callback with the invalid-parameter status, error and
     * string, whatever the request held.
     */
    private static void Auth_authorizeToken_callCallback(final Auth.IAuthorizeTokenCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_String());
    }

    /**
     * Starts a user upgrade for the page. The result comes back as a cancelable status and an
     * error through tunnelClient.
     */
    private static void Auth_executeUserUpgrade(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "Auth_executeUserUpgrade");
        JSONArray parameterValues;
        try {
            // If parameterValues is absent or is not a JSON array, the method logs and returns. No
            // reply is sent at all, so the page's callback is never answered.
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        // Copied into a final local so the anonymous callback below can capture it.
        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        // Runs exactly once; the labelled break only leaves the block. The result is a position in
        // parameterValues, not the callback id itself: the reply later reads the id string stored
        // at that position.
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    // A missing or non-numeric first entry gives -1. optString at -1 then returns
                    // the "-1" fallback, which is what the reply's callback field carries.
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                // Without a functions list the callback id is taken from the last parameter, so
                // with three parameter values the index is 2.
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
// Copied into a final local so the anonymous callback can capture the index.
final int _callback__ = callbackIndex;
        Auth.IExecuteUserUpgradeCallback onComplete = new Auth.IExecuteUserUpgradeCallback() {
            public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err) {
                // The reply has the shape {"parameterValues": [status, error], "callback":
                // "<id>"}. Entries in the array follow the order of the onComplete arguments.
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        // This API reads no parameters from the message; parameterValues is used only to find the
        // callback id.
        Auth.executeUserUpgrade(mainActivity, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status and error, so the page still receives a
     * reply in the usual shape.
     */
    private static void Auth_executeUserUpgrade_callCallback(final Auth.IExecuteUserUpgradeCallback callback) {
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
    }


    /**
     * Like Auth_executeUserUpgrade, but also passes a list of keys and a list of values taken from
     * the message.
     */
    private static void Auth_executeUserUpgradeWithParams(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "Auth_executeUserUpgradeWithParams");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        // Built before any parameter is read, so every parse failure below can answer through the
        // same callback and produce the same reply shape.
        Auth.IExecuteUserUpgradeWithParamsCallback onComplete = new Auth.IExecuteUserUpgradeWithParamsCallback() {
            public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Auth.IExecuteUserUpgradeWithParamsCallback _callback_ = onComplete;
        List<String> fromKeys;
        try {
            // Keys come from parameter 0 and values from parameter 1; the two lists are passed
            // together to executeUserUpgradeWithParams.
            fromKeys = getFromJsonArray_ListString(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter keys from incoming message: " + e.getMessage());
            // A bad parameter still produces a reply, filled with invalid-parameter values, so the
            // page callback is answered. Auth is not called in this case.
            Auth_executeUserUpgradeWithParams_callCallback(_callback_);
            return;
        }
final List<String> fromValues;
        try {
            fromValues = getFromJsonArray_ListString(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter values from incoming message: " + e.getMessage());
            Auth_executeUserUpgradeWithParams_callCallback(_callback_);
            return;
        }
        Auth.executeUserUpgradeWithParams(mainActivity, fromKeys, fromValues, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status and error.
     */
    private static void Auth_executeUserUpgradeWithParams_callCallback(final Auth.IExecuteUserUpgradeWithParamsCallback callback) {
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
    }


    /**
     * Fetches an avatar for the data given as the first parameter. Replies with a simple status,
     * an error and the avatar data.
     */
    private static void Avatar_getAvatar(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "Avatar_getAvatar");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Avatar.IGetAvatarCallback onComplete = new Avatar.IGetAvatarCallback() {
            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error err, AvatarData entry) {
                // Three entries in the reply array: status, error and avatar data, in the order of
                // the onComplete arguments.
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_AvatarData(entry, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Avatar.IGetAvatarCallback _callback_ = onComplete;
        AvatarData fromData;
        try {
            // If the avatar data cannot be read, the reply carries invalid-parameter values and
            // Avatar.getAvatar is not called.
            fromData = getFromJsonArray_AvatarData(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter data from incoming message: " + e.getMessage());
            Avatar_getAvatar_callCallback(_callback_);
            return;
        }
        Avatar.getAvatar(fromData, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status, error and avatar data.
     */
    private static void Avatar_getAvatar_callCallback(final Avatar.IGetAvatarCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (AvatarData)getInvalidParamValue_AvatarData());
    }


    /**
     * Creates a purchase transaction for one item. Replies with a cancelable status, an error and
     * the transaction.
     */
    private static void BankDebit_createTransactionForItem(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "BankDebit_createTransactionForItem");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Debit.ICreateTransactionForItemCallback onComplete = new Debit.ICreateTransactionForItemCallback() {
            public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err, Transaction transaction) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Transaction(transaction, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Debit.ICreateTransactionForItemCallback _callback_ = onComplete;
        ItemData itemToPurchase;
        try {
            // Parameters are positional: the item at 0, the quantity at 1 and the comment at 2.
            // With no functions list, the callback id is the last value, index 3 when four values
            // are sent.
            itemToPurchase = getFromJsonArray_ItemData(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter itemToPurchase from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
final int quantity;
        try {
            // Reading stops at the first bad parameter. The later ones are not read, and no
            // transaction is created.
            quantity = getFromJsonArray_int(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter quantity from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
final String comment;
        try {
            comment = getFromJsonArray_String(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter comment from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
        // Reached only after all three parameters were read without an exception.
        Debit.createTransactionForItem(mainActivity, itemToPurchase, quantity, comment, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status, error and transaction.
     */
    private static void BankDebit_createTransactionForItem_callCallback(final Debit.ICreateTransactionForItemCallback callback) {
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Opens an existing transaction given as parameter 0. Replies with a simple status, an error
     * and the transaction.
     */
    private static void BankDebit_openTransaction(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "BankDebit_openTransaction");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Debit.IOpenTransactionCallback onComplete = new Debit.IOpenTransactionCallback() {
            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error err, Transaction transaction) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Transaction(transaction, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Debit.IOpenTransactionCallback _callback_ = onComplete;
        Transaction transaction;
        try {
            // The transaction is read from parameter 0 in the same way for open, close, continue
            // and cancel. A failure here answers the callback and skips the Debit call.
            transaction = getFromJsonArray_Transaction(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter transaction from incoming message: " + e.getMessage());
            BankDebit_openTransaction_callCallback(_callback_);
            return;
        }
        Debit.openTransaction(transaction, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status, error and transaction.
     */
    private static void BankDebit_openTransaction_callCallback(final Debit.IOpenTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Closes the transaction given as parameter 0. Replies with a simple status, an error and the
     * transaction.
     */
    private static void BankDebit_closeTransaction(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "BankDebit_closeTransaction");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Debit.ICloseTransactionCallback onComplete = new Debit.ICloseTransactionCallback() {
            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error err, Transaction transaction) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Transaction(transaction, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Debit.ICloseTransactionCallback _callback_ = onComplete;
        Transaction transaction;
        try {
            transaction = getFromJsonArray_Transaction(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter transaction from incoming message: " + e.getMessage());
            BankDebit_closeTransaction_callCallback(_callback_);
            return;
        }
        Debit.closeTransaction(transaction, onComplete);
    }


    /**
     * Always answers with the invalid-parameter status, error and transaction.
     */
    private static void BankDebit_closeTransaction_callCallback(final Debit.ICloseTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Continues the transaction given as parameter 0. Unlike open, close and cancel, the reply
     * uses a cancelable status.
     */
    private static void BankDebit_continueTransaction(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "BankDebit_continueTransaction");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Debit.IContinueTransactionCallback onComplete = new Debit.IContinueTransactionCallback() {
            public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err, Transaction transaction) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Transaction(transaction, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Debit.IContinueTransactionCallback _callback_ = onComplete;
        Transaction transaction;
        try {
            transaction = getFromJsonArray_Transaction(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter transaction from incoming message: " + e.getMessage());
            BankDebit_continueTransaction_callCallback(_callback_);
            return;
        }
        // Among the open, continue, close and cancel steps, only continue passes the activity to
        // Debit.
        Debit.continueTransaction(mainActivity, transaction, onComplete);
    }


    /**
     * Always answers with the invalid-parameter cancelable status, error and transaction.
     */
    private static void BankDebit_continueTransaction_callCallback(final Debit.IContinueTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Cancels the transaction given as parameter 0. Replies with a simple status, an error and the
     * transaction.
     */
    private static void BankDebit_cancelTransaction(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "BankDebit_cancelTransaction");
        JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(message.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }

        final JSONArray parameterValues_ = parameterValues;

        String functionsString;
        int callbackIndex;
        functionso: do {
            functionsString = message.optString("functions");
            if (functionsString != "") {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    callbackIndex = a.optInt(0, -1);
                } catch (JSONException e) {
                    MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
                    return;
                }
            } else {
                callbackIndex = parameterValues.length() - 1;
            }
            break functionso;
        } while (false);
final int _callback__ = callbackIndex;
        Debit.ICancelTransactionCallback onComplete = new Debit.ICancelTransactionCallback() {
            public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error err, Transaction transaction) {
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Transaction(transaction, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        final Debit.ICancelTransactionCallback _callback_ = onComplete;
        Transaction transaction;
        try {
            transaction = getFromJsonArray_Transaction(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter transaction from incoming message: " + e.getMessage());
            BankDebit_cancelTransaction_callCallback(_callback_);
            return;
        }
        // Reached only when the transaction parameter was read.
        Debit.cancelTransaction(transaction, onComplete);
    }


}
