package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.util.MLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {
	private static final String TAG = "MBJSAPITunnel";

	protected static final String NAME_MANGLING_PREFIX = "__\u0ca0";

	private static final Map<String, Observer> _notificationObservers = new HashMap<>();

	/**
	 * Handles one batch from the web side. The message must be a JSON array of objects, each with
	 * "interface" and "method", and each is dispatched by the name "interface_method" in array
	 * order. If the batch cannot be parsed, every message in it is dropped. A bad element skips
	 * only itself.
	 */
	public static void forTunnelClient(final RalnevanTunnelClient tunnelClient,
			final Activity activity, final String message) {
		JSONArray messages;
		try {
			messages = new JSONArray(message);
		} catch (JSONException e) {
			MLog.e(TAG, "Tunnel expected an array of messages!");
			return;
		}

		for (int i = 0, messagesCount = messages.length(); i < messagesCount; i++) {

			JSONObject incomingMsg;
			String interfase;
			String method;
			try {
				incomingMsg = messages.getJSONObject(i);
				interfase = incomingMsg.getString("interface");
				method = incomingMsg.getString("method");
			} catch (JSONException e) {
				MLog.e(TAG, "Unable to fetch message " + i
						+ ", or it has no interface or method!");
				continue;
			}

			String functionName = interfase + "_" + method;

			if ("Logger_log".equals(functionName)) {
				Logger_log(tunnelClient, activity, incomingMsg);
			} else if ("Appdata_deleteEntriesForKeys".equals(functionName)) {
				Appdata_deleteEntriesForKeys(tunnelClient, activity,
						incomingMsg);
			} else if ("Appdata_getEntriesForKeys".equals(functionName)) {
				Appdata_getEntriesForKeys(tunnelClient, activity, incomingMsg);
			} else if ("Appdata_updateEntries".equals(functionName)) {
				Appdata_updateEntries(tunnelClient, activity, incomingMsg);
			} else if ("Auth_authorizeToken".equals(functionName)) {
				Auth_authorizeToken(tunnelClient, activity, incomingMsg);
			} else if ("Auth_executeUserUpgrade".equals(functionName)) {
				Auth_executeUserUpgrade(tunnelClient, activity, incomingMsg);
			} else if ("Auth_executeUserUpgradeWithParams"
					.equals(functionName)) {
				Auth_executeUserUpgradeWithParams(tunnelClient, activity,
						incomingMsg);
			} else if ("Avatar_getAvatar".equals(functionName)) {
				Avatar_getAvatar(tunnelClient, activity, incomingMsg);
			} else if ("BankDebit_createTransactionForItem"
					.equals(functionName)) {
				BankDebit_createTransactionForItem(tunnelClient, activity,
						incomingMsg);
			} else if ("BankDebit_openTransaction".equals(functionName)) {
				BankDebit_openTransaction(tunnelClient, activity, incomingMsg);
			} else if ("BankDebit_closeTransaction".equals(functionName)) {
				BankDebit_closeTransaction(tunnelClient, activity, incomingMsg);
			} else if ("BankDebit_continueTransaction".equals(functionName)) {
				BankDebit_continueTransaction(tunnelClient, activity,
						incomingMsg);
			} else if ("BankDebit_cancelTransaction".equals(functionName)) {
				BankDebit_cancelTransaction(tunnelClient, activity, incomingMsg);
			} else if ("BankDebit_getTransaction".equals(functionName)) {
				BankDebit_getTransaction(tunnelClient, activity, incomingMsg);
			} else if ("BankInventory_getItemForId".equals(functionName)) {
				BankInventory_getItemForId(tunnelClient, activity, incomingMsg);
			} else if ("BankInventory_getItemsForIds".equals(functionName)) {
				BankInventory_getItemsForIds(tunnelClient, activity,
						incomingMsg);
			} else if ("Ralnevan_initializeRalnevanWithStandardParameters"
					.equals(functionName)) {
				Ralnevan_initializeRalnevanWithStandardParameters(tunnelClient,
						activity, incomingMsg);
			} else if ("Ralnevan_getRalnevanVendorId".equals(functionName)) {
				Ralnevan_getRalnevanVendorId(tunnelClient, activity, incomingMsg);
			} else if ("Ralnevan_getSDKVersion".equals(functionName)) {
				Ralnevan_getSDKVersion(tunnelClient, activity, incomingMsg);
			} else if ("People_getCurrentUser".equals(functionName)) {
				People_getCurrentUser(tunnelClient, activity, incomingMsg);
			} else if ("People_getUserForId".equals(functionName)) {
				People_getUserForId(tunnelClient, activity, incomingMsg);
			} else if ("People_getUsersForIds".equals(functionName)) {
				People_getUsersForIds(tunnelClient, activity, incomingMsg);
			} else if ("People_getFriendsForUser".equals(functionName)) {
				People_getFriendsForUser(tunnelClient, activity, incomingMsg);
			} else if ("People_getFriendsWithGameForUser"
					.equals(functionName)) {
				People_getFriendsWithGameForUser(tunnelClient, activity,
						incomingMsg);
			} else if ("Profanity_checkProfanity".equals(functionName)) {
				Profanity_checkProfanity(tunnelClient, activity, incomingMsg);
			} else if ("RemoteNotification_sendToUser".equals(functionName)) {
				RemoteNotification_sendToUser(tunnelClient, activity,
						incomingMsg);
			} else if ("RemoteNotification_getRemoteNotificationsEnabled"
					.equals(functionName)) {
				RemoteNotification_getRemoteNotificationsEnabled(tunnelClient,
						activity, incomingMsg);
			} else if ("RemoteNotification_setRemoteNotificationsEnabled"
					.equals(functionName)) {
				RemoteNotification_setRemoteNotificationsEnabled(tunnelClient,
						activity, incomingMsg);
			} else if ("SocialService_openFriendPicker".equals(functionName)) {
				SocialService_openFriendPicker(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_openDocument".equals(functionName)) {
				SocialService_openDocument(tunnelClient, activity, incomingMsg);
			} else if ("SocialService_openDiaryWriter".equals(functionName)) {
				SocialService_openDiaryWriter(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_openMinimailSender".equals(functionName)) {
				SocialService_openMinimailSender(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_executeLogin".equals(functionName)) {
				SocialService_executeLogin(tunnelClient, activity, incomingMsg);
			} else if ("SocialService_executeLoginWithParams".equals(
					functionName)) {
				SocialService_executeLoginWithParams(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_executeLogout".equals(functionName)) {
				SocialService_executeLogout(tunnelClient, activity, incomingMsg);
			} else if ("SocialService_openUserProfile".equals(functionName)) {
				SocialService_openUserProfile(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_showCommunityUI".equals(functionName)) {
				SocialService_showCommunityUI(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_showCommunityButton".equals(functionName)) {
				SocialService_showCommunityButton(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_hideCommunityButton".equals(functionName)) {
				SocialService_hideCommunityButton(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_openBankDialog".equals(functionName)) {
				SocialService_openBankDialog(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_showBalanceButton".equals(functionName)) {
				SocialService_showBalanceButton(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_hideBalanceButton".equals(functionName)) {
				SocialService_hideBalanceButton(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_getCurrentBalanceDetails"
					.equals(functionName)) {
				SocialService_getCurrentBalanceDetails(tunnelClient, activity,
						incomingMsg);
			} else if ("SocialService_showPromotions".equals(functionName)) {
				SocialService_showPromotions(tunnelClient, activity,
						incomingMsg);
			} else if ("Textdata_createEntryForGroupName".equals(functionName)) {
				Textdata_createEntryForGroupName(tunnelClient, activity,
						incomingMsg);
			} else if ("Textdata_getEntriesForGroupName".equals(functionName)) {
				Textdata_getEntriesForGroupName(tunnelClient, activity,
						incomingMsg);
			} else if ("Textdata_updateEntryForGroupName".equals(functionName)) {
				Textdata_updateEntryForGroupName(tunnelClient, activity,
						incomingMsg);
			} else if ("Textdata_deleteEntryForGroupName".equals(functionName)) {
				Textdata_deleteEntryForGroupName(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_getLeaderboardForId"
					.equals(functionName)) {
				GameLeaderboard_getLeaderboardForId(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_getLeaderboardsForIds"
					.equals(functionName)) {
				GameLeaderboard_getLeaderboardsForIds(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_getAllLeaderboards"
					.equals(functionName)) {
				GameLeaderboard_getAllLeaderboards(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_getScoresForLeaderboard"
					.equals(functionName)) {
				GameLeaderboard_getScoresForLeaderboard(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_getFriendsScoresForLeaderboard"
					.equals(functionName)) {
				GameLeaderboard_getFriendsScoresForLeaderboard(tunnelClient,
						activity, incomingMsg);
			} else if ("GameLeaderboard_getScoreForLeaderboard"
					.equals(functionName)) {
				GameLeaderboard_getScoreForLeaderboard(tunnelClient, activity,
						incomingMsg);
			} else if ("GameLeaderboard_updateCurrentUserScoreForLeaderboard"
					.equals(functionName)) {
				GameLeaderboard_updateCurrentUserScoreForLeaderboard(
						tunnelClient, activity, incomingMsg);
			} else if ("GameLeaderboard_deleteCurrentUserScoreForLeaderboard"
					.equals(functionName)) {
				GameLeaderboard_deleteCurrentUserScoreForLeaderboard(
						tunnelClient, activity, incomingMsg);
			} else if (interfase.equals("Notification")) {
				if (method.equals("registerObserver")) {
					Notification_registerObserver_withMessage(tunnelClient,
							activity, incomingMsg);
				} else if (method.equals("deregisterObserver")) {
					Notification_deregisterObserver_withMessage(
							tunnelClient, activity, incomingMsg);
				} else if (method.equals("post")) {
					Notification_post_withMessage(tunnelClient, activity,
							incomingMsg);
				}
			} else {
				// Nothing is sent back for an unknown name, so any callback the caller expected
				// never fires.
				MLog.e(TAG, "No handler for " + interfase + "." + method);
			}
		}
	}

	private static void Logger_log(RalnevanTunnelClient tunnelClient,
			Activity activity, JSONObject incomingMsg) {
		String message;
		boolean isError = false;

		// Without "message" the entry is not forwarded to the console at all.
		try {
			message = incomingMsg.getString("message");
		} catch (JSONException e) {
			MLog.e(TAG, "Failed to get message.");
			return;
		}

		// "error" is optional. If it is missing or not a boolean, the entry goes to the console as
		// a normal, non-error line.
		try {
			isError = incomingMsg.getBoolean("error");
		} catch (JSONException e) {
			// No problem if the error was missing
		}

		tunnelClient.onConsoleMessage(message, isError);
	}

	private static void Appdata_deleteEntriesForKeys(
			final RalnevanTunnelClient tunnelClient, final Activity activity,
			JSONObject incomingMsg) {
		MLog.v(TAG, "Appdata_deleteEntriesForKeys");

		JSONArray parameters;
		try {
			// parameterValues is read as a string and parsed again as an array. If it is absent or
			// not an array, the message ends with only a log line and no reply, because no
			// callback exists yet.
			parameters = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e(TAG,
					"Failed to get parameters from incoming message: "
							+ e.getMessage());
			return;
		}

		// Finds where the callback id sits in parameters. When "functions" is present, its first
		// element is that index, and a missing or non-numeric entry gives ~0, which is -1.
		// Otherwise the id is taken to be the last parameter, so [keys, "7"] gives index 1 and id
		// "7". An empty parameters array also gives -1.
		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (strFunctions != "") {
			try {
				JSONArray functions = new JSONArray(
						incomingMsg.optString("functions"));
				callbackIndex = functions.optInt(0, ~0);
			} catch (JSONException e) {
				// A malformed "functions" value also ends without any reply.
				MLog.e(TAG,
						"Failed to create array from functions in incoming message: "
								+ e.getMessage());
				return;
			}
		} else {
			callbackIndex = parameters.length() - 1;
		}
		// Copied to a final local so the anonymous callback can capture it.
		final int i = callbackIndex;

		// The callback is built before any parameter is read, so a bad parameter can still be
		// answered through it instead of leaving the caller waiting.
		Appdata.IDeleteEntriesCallback callback = new Appdata.IDeleteEntriesCallback() {

			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error theError,
					List<String> keys) {
				// The reply lists the onComplete arguments in their order (status, error, keys)
				// and echoes the callback id as a JSON string. An index outside parameters, such
				// as -1, sends back "-1" as the id.
				tunnelClient
						.receiveMessage("{"
								+ "\"parameterValues\": "
								+ "["
								+ MBJSAPITunnel.composeJsonString_SimpleAPIStatus(
										status,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_Error(
										theError,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_ListString(
										keys,
										tunnelClient.needsUnwrappingHelp())
								+ "]"

								+ ","
								+ "\"callback\": "
								+ JSONObject.quote(parameters.optString(i, "-1"))
								+ "}");
			}
		};

		List<String> theKeys;
		try {
			theKeys = MBJSAPITunnel.getFromJsonArray_ListString(parameters,
					0);
		} catch (Exception e) {
			// Any failure reading the keys answers once with the invalid-parameter values, and
			// Appdata.deleteEntries is not called.
			MLog.e(TAG,
					"Failed to get parameter theKeys from incoming message: "
							+ e.getMessage());
			Appdata_deleteEntriesForKeys_callCallback(callback);
			return;
		}

		Appdata.deleteEntries(theKeys, callback);
	}

	/**
	 * Fills every onComplete slot with the invalid-parameter value, so the error reply has the
	 * same shape as a real result. The casts fit those values to the callback's parameter types.
	 */
	private static void Appdata_deleteEntriesForKeys_callCallback(
			Appdata.IDeleteEntriesCallback callback) {
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List());
	}

	private static void Appdata_getEntriesForKeys(
			final RalnevanTunnelClient tunnelClient, final Activity activity,
			JSONObject incomingMsg) {
		MLog.v(TAG, "Appdata_getEntriesForKeys");

		JSONArray parameters;
		try {
			parameters = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e(TAG,
					"Failed to get parameters from incoming message: "
							+ e.getMessage());
			return;
		}

		// Same callback-index rule as in Appdata_deleteEntriesForKeys. With only the keys and the
		// id, the id is expected at index 1.
		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (strFunctions != "") {
			try {
				JSONArray functions = new JSONArray(
						incomingMsg.optString("functions"));
				callbackIndex = functions.optInt(0, ~0);
			} catch (JSONException e) {
				MLog.e(TAG,
						"Failed to create array from functions in incoming message: "
								+ e.getMessage());
				return;
			}
		} else {
			callbackIndex = parameters.length() - 1;
		}
		final int i = callbackIndex;

		Appdata.IGetEntriesCallback callback = new Appdata.IGetEntriesCallback() {

			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error theError,
					List<String> keys, List<String> values) {
				// The reply order is status, error, keys, values, matching onComplete.
				tunnelClient
						.receiveMessage("{"
								+ "\"parameterValues\": "
								+ "["
								+ MBJSAPITunnel.composeJsonString_SimpleAPIStatus(
										status,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_Error(
										theError,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_ListString(
										keys,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_ListString(
										values,
										tunnelClient.needsUnwrappingHelp())
								+ "]"

								+ ","
								+ "\"callback\": "
								+ JSONObject.quote(parameters.optString(i, "-1"))
								+ "}");
			}
		};

		List<String> theKeys;
		try {
			theKeys = MBJSAPITunnel.getFromJsonArray_ListString(parameters,
					0);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter theKeys from incoming message: "
							+ e.getMessage());
			Appdata_getEntriesForKeys_callCallback(callback);
			return;
		}

		Appdata.getEntries(theKeys, callback);
	}

	/**
	 * Both list slots get the invalid-parameter value so the reply still carries four elements.
	 */
	private static void Appdata_getEntriesForKeys_callCallback(
			Appdata.IGetEntriesCallback callback) {
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List(),
				(List<String>) MBJSAPITunnel.getInvalidParamValue_List());
	}

	private static void Appdata_updateEntries(
			final RalnevanTunnelClient tunnelClient, final Activity activity,
			JSONObject incomingMsg) {
		MLog.v(TAG, "Appdata_updateEntries");

		JSONArray parameters;
		try {
			parameters = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e(TAG,
					"Failed to get parameters from incoming message: "
							+ e.getMessage());
			return;
		}

		// Same callback-index rule. With keys and values as parameters 0 and 1 and no "functions",
		// the id is expected at index 2, for example [["k"],["v"],"3"] gives "3".
		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (strFunctions != "") {
			try {
				JSONArray functions = new JSONArray(
						incomingMsg.optString("functions"));
				callbackIndex = functions.optInt(0, ~0);
			} catch (JSONException e) {
				MLog.e(TAG,
						"Failed to create array from functions in incoming message: "
								+ e.getMessage());
				return;
			}
		} else {
			callbackIndex = parameters.length() - 1;
		}
		final int i = callbackIndex;

		Appdata.IUpdateEntriesCallback callback = new Appdata.IUpdateEntriesCallback() {

			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error theError,
					List<String> keys) {
				tunnelClient
						.receiveMessage("{"
								+ "\"parameterValues\": "
								+ "["
								+ MBJSAPITunnel.composeJsonString_SimpleAPIStatus(
										status,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_Error(
										theError,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_ListString(
										keys,
										tunnelClient.needsUnwrappingHelp())
								+ "]"

								+ ","
								+ "\"callback\": "
								+ JSONObject.quote(parameters.optString(i, "-1"))
								+ "}");
			}
		};

		List<String> theKeys;
		try {
			theKeys = MBJSAPITunnel.getFromJsonArray_ListString(parameters,
					0);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter theKeys from incoming message: "
							+ e.getMessage());
			Appdata_updateEntries_callCallback(callback);
			return;
		}

		// Values are read only after the keys succeed. Either failure answers once with
		// invalid-parameter values, and Appdata.updateEntries is not called.
		List<String> theValues;
		try {
			theValues = MBJSAPITunnel.getFromJsonArray_ListString(parameters,
					1);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter theValues from incoming message: "
							+ e.getMessage());
			Appdata_updateEntries_callCallback(callback);
			return;
		}

		Appdata.updateEntries(theKeys, theValues, callback);
	}

	private static void Appdata_updateEntries_callCallback(
			Appdata.IUpdateEntriesCallback callback) {
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List());
	}

	private static void Auth_authorizeToken(
			final RalnevanTunnelClient tunnelClient, final Activity activity,
			JSONObject incomingMsg) {
		MLog.v(TAG, "Auth_authorizeToken");

		JSONArray parameters;
		try {
			parameters = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e(TAG,
					"Failed to get parameters from incoming message: "
							+ e.getMessage());
			return;
		}

		// Same callback-index rule. For [token, id] with no "functions", the id comes from index
		// 1.
		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (strFunctions != "") {
			try {
				JSONArray functions = new JSONArray(
						incomingMsg.optString("functions"));
				callbackIndex = functions.optInt(0, ~0);
			} catch (JSONException e) {
				MLog.e(TAG,
						"Failed to create array from functions in incoming message: "
								+ e.getMessage());
				return;
			}
		} else {
			callbackIndex = parameters.length() - 1;
		}
		final int i = callbackIndex;

		Auth.IAuthorizeTokenCallback callback = new Auth.IAuthorizeTokenCallback() {

			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error theError,
					String verifier) {
				// The third reply slot carries the verifier string, matching onComplete's argument
				// order.
				tunnelClient
						.receiveMessage("{"
								+ "\"parameterValues\": "
								+ "["
								+ MBJSAPITunnel.composeJsonString_SimpleAPIStatus(
										status,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_Error(
										theError,
										tunnelClient.needsUnwrappingHelp())
								+ ", "
								+ MBJSAPITunnel.composeJsonString_String(
										verifier,
										tunnelClient.needsUnwrappingHelp())
								+ "]"

								+ ","
								+ "\"callback\": "
								+ JSONObject.quote(parameters.optString(i, "-1"))
								+ "}");
			}
		};

		String token;
		// The token is parameter 0. A failure to read it answers with invalid-parameter values and
		// skips Auth.authorizeToken.
		try {
			token = MBJSAPITunnel.getFromJsonArray_String(parameters, 0);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter token from incoming message: "
							+ e.getMessage());
			Auth_authorizeToken_callCallback(callback);
			return;
		}

		Auth.authorizeToken(token, callback);
	}

}
