/*
 * Bridges a JavaScript tunnel client to the native SDK. It parses batched JSON requests, calls SDK
 * methods and returns their results as JSON text. forTunnelClient splits a batch and routes each
 * message, by its joined interface and method names, to one static handler. Most handlers parse
 * the message's parameterValues, find the callback id, read arguments with the getFromJsonArray_
 * readers and call the SDK with an anonymous callback. That callback composes its values with the
 * composeJsonString_ helpers and hands the reply to tunnelClient.receiveMessage. Notification
 * messages instead add, remove or post observers, and the observers live in one shared static map.
 */
package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.global.android.social.common.LeaderboardImpl;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.PeopleImpl;
import com.ralnevan.global.android.social.common.Profanity;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.Avatar;
import com.ralnevan.jp.android.social.AvatarData;
import com.ralnevan.jp.android.social.Service;
import com.ralnevan.jp.android.social.Textdata;
import com.ralnevan.jp.android.social.TextdataEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between native objects and the JSON text exchanged with JavaScript over a
 * RalnevanTunnelClient. It has readers for values in an incoming parameter array, composers that
 * turn native values into JSON fragments, and handlers for Notification messages coming from JS.
 */
@SuppressWarnings("rawtypes")
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {
	/**
	 * Log tag used by the dispatcher, Logger_log, the three Appdata handlers and
	 * Auth_authorizeToken. The handlers from Auth_executeUserUpgrade onward pass the same text as
	 * a literal, so changing this constant alone leaves their log lines under the old tag.
	 */
	private static final String TAG = "MBJSAPITunnel";

	/**
	 * Key prefix that sanitizeIncomingJsonObject removes from incoming object keys before the data
	 * classes read them. That method writes the same literal instead of reading this field, so the
	 * two must stay identical or prefixed keys will no longer be recognised.
	 */
	protected static final String NAME_MANGLING_PREFIX = "__\u0ca0";

	// Observer management
	// Map of identifiers to observers, so that several observers may watch the same short name
	private static final Map<String, Observer> _notificationObservers = new HashMap<>();

	/**
	 * Entry point for one batch from the tunnel client. The text must be a JSON array of objects,
	 * each with string fields interface and method. Elements are handled synchronously in array
	 * order, each by at most one handler, and one bad element does not stop the rest. Replies are
	 * sent later from SDK callbacks, so their order follows the order in which those callbacks
	 * fire, not the order of the batch.
	 */
	public static void forTunnelClient(final RalnevanTunnelClient tunnelClient,
			final Activity activity, final String message) {
		JSONArray messages;
		try {
			// Anything but a JSON array, for example a single request object, fails here. The
			// whole batch is then dropped with one log line: no handler runs and no reply is sent.
			messages = new JSONArray(message);
		} catch (JSONException e) {
			MLog.e(TAG, "Tunnel expected an array of messages!");
			return;
		}

		// messagesCount is read once. Nothing inside the loop changes the array, so caching its
		// length behaves the same as calling messages.length() on every pass.
		for (int i = 0, messagesCount = messages.length(); i < messagesCount; i++) {

			JSONObject incomingMsg;
			String interfase;
			String method;
			try {
				// An element that is not an object, or that lacks a string interface or method, is
				// logged with its position and skipped. The continue keeps the later elements of
				// the batch in play.
				incomingMsg = messages.getJSONObject(i);
				interfase = incomingMsg.getString("interface");
				method = incomingMsg.getString("method");
			} catch (JSONException e) {
				MLog.e(TAG, "Unable to fetch message " + i
						+ ", or it has no interface or method!");
				continue;
			}

			// The routing key joins both names with an underscore, so interface People with method
			// getUserForId gives People_getUserForId. The bank interfaces are matched as BankDebit
			// and BankInventory, so the sender must use those exact interface names.
			String functionName = interfase + "_" + method;

			// Each test is an exact, case-sensitive string match, and the chain stops at the first
			// hit. Adding an API means adding a branch here plus a handler taking the same three
			// arguments. A name with no branch falls through to the Notification test and then to
			// the final log line.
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
				// Notification messages are matched on the interface first and then on the method
				// alone. A Notification message whose method is not registerObserver,
				// deregisterObserver or post matches no inner branch and is passed over without a
				// log line.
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
				// Unknown interface and method pairs are logged with a dot between them and
				// skipped. No reply goes back, so a JavaScript callback waiting on such a call is
				// not invoked by this class.
				MLog.e(TAG, "No handler for " + interfase + "." + method);
			}
		}
	}

	/**
	 * Forwards a console line from JavaScript to the tunnel client. The string field message sits
	 * on the message object itself, not inside parameterValues. The optional boolean field error
	 * marks the line as an error and stays false when it is absent or cannot be read as a boolean.
	 */
	private static void Logger_log(RalnevanTunnelClient tunnelClient,
			Activity activity, JSONObject incomingMsg) {
		String message;
		boolean isError = false;

		try {
			message = incomingMsg.getString("message");
		} catch (JSONException e) {
			MLog.e(TAG, "Failed to get message.");
			// Without a message string nothing is forwarded. Unlike the API handlers there is no
			// callback to answer, so the only trace is the log line.
			return;
		}

		try {
			// getBoolean throws when error is missing, and the empty catch keeps the default. A
			// message of {"message":"hi"} is therefore forwarded as a normal line with isError
			// false.
			isError = incomingMsg.getBoolean("error");
		} catch (JSONException e) {
			// No problem if the error was missing
		}

		tunnelClient.onConsoleMessage(message, isError);
	}

	/**
	 * Deletes app data entries for a list of keys. parameterValues holds the key list at index 0
	 * and, unless functions says otherwise, the callback id in its last slot, as in [["a","b"],
	 * "cb1"]. The reply carries status, Error and the key list that Appdata reports back.
	 */
	private static void Appdata_deleteEntriesForKeys(
			final RalnevanTunnelClient tunnelClient, final Activity activity,
			JSONObject incomingMsg) {
		MLog.v(TAG, "Appdata_deleteEntriesForKeys");

		JSONArray parameters;
		try {
			// parameterValues is read as a string field and parsed a second time into an array. If
			// that fails there is no callback id to answer with, so the handler returns after
			// logging and JavaScript gets no reply at all.
			parameters = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e(TAG,
					"Failed to get parameters from incoming message: "
							+ e.getMessage());
			return;
		}

		int callbackIndex;
		// optString returns an empty string when functions is absent, and that selects the
		// fallback below. When present, functions must be the text of a JSON array whose first
		// element is the position of the callback id inside parameterValues.
		String strFunctions = incomingMsg.optString("functions");
		if (!strFunctions.isEmpty()) {
			try {
				JSONArray functions = new JSONArray(
						incomingMsg.optString("functions"));
				// ~0 is -1, the same value optInt returns for an empty array or a non-numeric
				// first element. With -1 the reply's callback id becomes the text -1, because
				// optString gives its fallback for an index outside the array. Example: functions
				// "[1]" with parameterValues [["k"], "cb9"] picks index 1, so the reply goes to
				// cb9.
				callbackIndex = functions.optInt(0, ~0);
			} catch (JSONException e) {
				MLog.e(TAG,
						"Failed to create array from functions in incoming message: "
								+ e.getMessage());
				return;
			}
		} else {
			// Fallback convention: the callback id is the last parameter. For [["k"], "cb9"] the
			// length is 2, so the index is 1. An empty parameterValues gives -1 and therefore a
			// reply addressed to -1.
			callbackIndex = parameters.length() - 1;
		}
		// Copied into a final local so the anonymous callback can capture it. The id itself is
		// looked up in parameterValues only when onComplete runs, not now.
		final int i = callbackIndex;

		Appdata.IDeleteEntriesCallback callback = new Appdata.IDeleteEntriesCallback() {

			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error theError,
					List<String> keys) {
				// Builds the reply by string concatenation. The composers return null for null
				// objects, and concatenating null writes the text null, which is valid JSON, so a
				// missing Error shows up as null in the array. The callback id goes through
				// JSONObject.quote, which adds the surrounding quotes and escapes the text.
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
			// Index 0 must hold a JSON array of strings or JSON null, and null reaches Appdata as
			// a null list. A string, number or object in that slot throws and is answered through
			// the invalid-argument path below.
			theKeys = MBJSAPITunnel.getFromJsonArray_ListString(parameters,
					0);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter theKeys from incoming message: "
							+ e.getMessage());
			// Answers JavaScript at once with invalid-argument values instead of staying silent,
			// so the caller's callback still fires. The return keeps Appdata from being called
			// with an unset key list.
			Appdata_deleteEntriesForKeys_callCallback(callback);
			return;
		}

		// Appdata receives the same callback object, and its onComplete sends the reply whenever
		// the deletion finishes.
		Appdata.deleteEntries(theKeys, callback);
	}

	private static void Appdata_deleteEntriesForKeys_callCallback(
			Appdata.IDeleteEntriesCallback callback) {
		// Invalid-argument reply for deleteEntries: the error status, a new Error holding
		// COMMON_APIMETHOD_INVALID_ARGUMENT, and a null key list. composeJsonString_ListString
		// turns that null into [], so JavaScript receives the status ordinal, the Error JSON and
		// an empty array.
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List());
	}

	/**
	 * Reads app data for a list of keys. The request layout matches deleteEntries: the key list at
	 * index 0, then the callback id. The reply carries two lists, keys then values, each composed
	 * on its own, so a null list from the SDK arrives as [] rather than null.
	 */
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

		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (!strFunctions.isEmpty()) {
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

		// Only index 0 is read as an argument. Without a functions field the callback id is
		// expected at index 1 of a two-element array.
		Appdata.getEntries(theKeys, callback);
	}

	private static void Appdata_getEntriesForKeys_callCallback(
			Appdata.IGetEntriesCallback callback) {
		// Both list slots of this invalid-argument reply are null and therefore reach JavaScript
		// as empty arrays.
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List(),
				(List<String>) MBJSAPITunnel.getInvalidParamValue_List());
	}

	/**
	 * Writes app data. parameterValues carries keys at index 0 and values at index 1, then the
	 * callback id, as in [["a"], ["1"], "cb2"]. Keys are read first, so a bad keys slot is
	 * reported before the values slot is examined. The reply echoes the key list returned by
	 * Appdata.
	 */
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

		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (!strFunctions.isEmpty()) {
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

		List<String> theValues;
		try {
			// The values list is read on its own, and its length is not compared with theKeys
			// here; the pair goes to Appdata.updateEntries exactly as read.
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
		// Same invalid-argument reply as deleteEntries, built for the update callback type, so the
		// key list slot arrives as [].
		callback.onComplete(MBJSAPITunnel.getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) MBJSAPITunnel.getInvalidParamValue_Error(), (List<String>)
				MBJSAPITunnel.getInvalidParamValue_List());
	}

	/**
	 * Authorizes a token string. parameterValues holds the token at index 0 and the callback id
	 * after it, and the reply's third slot is the verifier string. A missing or JSON null token
	 * becomes a Java null rather than a failure, because getFromJsonArray_String checks isNull
	 * before reading.
	 */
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

		int callbackIndex;
		String strFunctions = incomingMsg.optString("functions");
		if (!strFunctions.isEmpty()) {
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
				// composeJsonString_String quotes and escapes the verifier. JSONObject.quote
				// returns an empty quoted string for null, so a null verifier reaches JavaScript
				// as "" rather than as null.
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
		try {
			token = MBJSAPITunnel.getFromJsonArray_String(parameters, 0);
		} catch (Exception e) {
			MLog.e(TAG,
					"Failed to get parameter token from incoming message: "
							+ e.getMessage());
			Auth_authorizeToken_callCallback(callback);
			return;
		}

		// Auth.authorizeToken owns the callback from here, and this handler has no further work.
		Auth.authorizeToken(token, callback);
	}

    /*
     * Bridges incoming web messages to the Auth, Avatar and Debit APIs and sends their results back.
     */
    private static void Auth_authorizeToken_callCallback(final Auth.IAuthorizeTokenCallback callback) {
        // Failure reply for authorizeToken: error status, invalid-argument Error and an empty
        // string, which is written as "" in the JSON.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_String());
    }

    /**
     * Starts a user upgrade that takes the Activity and no other arguments. parameterValues is
     * parsed only to find the callback id, so without functions a one-element array such as
     * ["cb4"] yields index 0. The reply carries a cancelable status and an Error.
     */
    private static void Auth_executeUserUpgrade(final RalnevanTunnelClient tunnelClient, final Activity mainActivity, JSONObject message) {
        MLog.v("MBJSAPITunnel", "Auth_executeUserUpgrade");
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
        // The labelled do-while(false) runs its body exactly once, and break functionso simply
        // leaves it. It acts as a plain block, and the return inside the catch still leaves the
        // whole method.
        functionso: do {
            functionsString = message.optString("functions");
            if (!functionsString.isEmpty()) {
                try {
                    JSONArray a = new JSONArray(functionsString);
                    // The default is written as -1 here, the same value the Appdata handlers write
                    // as ~0.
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
        Auth.IExecuteUserUpgradeCallback onComplete = new Auth.IExecuteUserUpgradeCallback() {
            public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error err) {
                // The reply is assembled with a StringBuilder, and appending a null composer
                // result writes the text null. The callback id is placed between literal quotes as
                // read, instead of going through JSONObject.quote as in the Appdata and
                // authorizeToken replies.
                tunnelClient.receiveMessage(
                            new StringBuilder("{\"parameterValues\": [")
                            .append(MBJSAPITunnel.composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp()))
                            .append(", ") 
                            .append(MBJSAPITunnel.composeJsonString_Error(err, tunnelClient.needsUnwrappingHelp())).append("]")
                            .append(",\"callback\": \"").append(parameterValues_.optString(_callback__, "-1")).append("\"}").toString()
                );
            }
        };
        Auth.executeUserUpgrade(mainActivity, onComplete);
    }


    private static void Auth_executeUserUpgrade_callCallback(final Auth.IExecuteUserUpgradeCallback callback) {
        // Invalid-argument reply for executeUserUpgrade: the cancelable error status and the
        // Error, with no result slot.
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
    }


    /**
     * Variant of executeUserUpgrade that also passes two string lists, keys at index 0 and values
     * at index 1. Example request: [["k"], ["v"], "cb5"]; without functions the callback index is
     * 2. The reply shape matches the plain upgrade.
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
            if (!functionsString.isEmpty()) {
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
        // _callback_ is a second final name for the same callback object, and the failure paths
        // use it.
        final Auth.IExecuteUserUpgradeWithParamsCallback _callback_ = onComplete;
        List<String> fromKeys;
        try {
            fromKeys = getFromJsonArray_ListString(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter keys from incoming message: " + e.getMessage());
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
        // Reached only after both lists were read. Either failure has already answered JavaScript
        // and returned, so the SDK never sees a half-read request.
        Auth.executeUserUpgradeWithParams(mainActivity, fromKeys, fromValues, onComplete);
    }


    private static void Auth_executeUserUpgradeWithParams_callCallback(final Auth.IExecuteUserUpgradeWithParamsCallback callback) {
        // Same failure reply shape as executeUserUpgrade, typed for the WithParams callback
        // interface.
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
    }


    /**
     * Fetches an avatar described by an AvatarData object at index 0. The reply returns the SDK's
     * AvatarData, in tunnel or plain JSON form according to tunnelClient.needsUnwrappingHelp().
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
            if (!functionsString.isEmpty()) {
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
            // The request object has its prefixed keys stripped and is copied into a fresh
            // AvatarData through updateWithJsonObjectFromTunnel. A string or number in slot 0
            // throws and takes the failure path.
            fromData = getFromJsonArray_AvatarData(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter data from incoming message: " + e.getMessage());
            Avatar_getAvatar_callCallback(_callback_);
            return;
        }
        Avatar.getAvatar(fromData, onComplete);
    }


    private static void Avatar_getAvatar_callCallback(final Avatar.IGetAvatarCallback callback) {
        // Failure reply whose AvatarData slot is null, because AvatarData is not the Error class.
        // composeJsonString_AvatarData keeps it null, and concatenation writes null.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (AvatarData)getInvalidParamValue_AvatarData());
    }


    /**
     * Creates a purchase transaction. Arguments sit at fixed positions: the ItemData object at 0,
     * an integer quantity at 1 and a comment string at 2, then the callback id, so a default
     * request has four elements and callback index 3. They are read in that order, and the first
     * failure answers with the invalid-argument reply.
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
            if (!functionsString.isEmpty()) {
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
            itemToPurchase = getFromJsonArray_ItemData(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter itemToPurchase from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
final int quantity;
        try {
            // getInt truncates a fractional number, so a quantity sent as 2.5 arrives as 2. A
            // non-numeric value or a missing slot throws and takes the failure path.
            quantity = getFromJsonArray_int(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter quantity from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
final String comment;
        try {
            // A missing or JSON null comment is passed on as null rather than failing the call.
            comment = getFromJsonArray_String(parameterValues, 2);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter comment from incoming message: " + e.getMessage());
            BankDebit_createTransactionForItem_callCallback(_callback_);
            return;
        }
        Debit.createTransactionForItem(mainActivity, itemToPurchase, quantity, comment, onComplete);
    }


    private static void BankDebit_createTransactionForItem_callCallback(final Debit.ICreateTransactionForItemCallback callback) {
        // Failure reply for createTransactionForItem: cancelable error status, invalid-argument
        // Error and a null Transaction slot.
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Opens an existing transaction described by a Transaction object at index 0. The reply uses a
     * simple status and returns the Transaction the SDK reports.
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
            if (!functionsString.isEmpty()) {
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
            // The Transaction is rebuilt from the incoming JSON object after prefix stripping. If
            // slot 0 is not an object, openTransaction is not called and the failure reply is sent
            // instead.
            transaction = getFromJsonArray_Transaction(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter transaction from incoming message: " + e.getMessage());
            BankDebit_openTransaction_callCallback(_callback_);
            return;
        }
        Debit.openTransaction(transaction, onComplete);
    }


    private static void BankDebit_openTransaction_callCallback(final Debit.IOpenTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Closes a transaction. The request and reply layouts are the same as openTransaction: the
     * Transaction object at index 0, then the callback id, and a reply of simple status, Error and
     * Transaction.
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
            if (!functionsString.isEmpty()) {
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


    private static void BankDebit_closeTransaction_callCallback(final Debit.ICloseTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Continues a transaction. Unlike open and close, it passes the Activity to the SDK and
     * reports a cancelable status, so JavaScript must decode the first reply slot with
     * CancelableAPIStatus ordinals.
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
            if (!functionsString.isEmpty()) {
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
        Debit.continueTransaction(mainActivity, transaction, onComplete);
    }


    private static void BankDebit_continueTransaction_callCallback(final Debit.IContinueTransactionCallback callback) {
        callback.onComplete(getInvalidParamValue_CancelableAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }


    /**
     * Cancels a transaction. It takes only the Transaction at index 0 and, like open and close,
     * answers with a simple status.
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
            if (!functionsString.isEmpty()) {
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
        Debit.cancelTransaction(transaction, onComplete);
    }

    /*
     * Routes tunnel messages to SDK calls. Each handler reads the message's "parameterValues" array,
     * works out which slot of that array holds the callback id, calls the SDK, and answers through
     * tunnelClient.receiveMessage. The answer is a JSON object whose "parameterValues" are [status,
     * error, result] and whose "callback" is that id.
     */
    // Bank.Debit.cancelTransaction()
    private static void BankDebit_cancelTransaction_callCallback(    Debit.ICancelTransactionCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }

    // Bank.Debit.getTransaction()
    private static void BankDebit_getTransaction(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Looks up a transaction by an id string at index 0. Unlike the handlers that take a
        // Transaction object, the id is a plain string, so a missing slot yields null and the SDK
        // is still called.
        MLog.v("MBJSAPITunnel", "BankDebit_getTransaction");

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

        // failCB names the same callback object; it is assigned after construction because the
        // anonymous class has to exist first.
        Debit.IGetTransactionCallback failCB;
        Debit.IGetTransactionCallback callback = new Debit.IGetTransactionCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final Transaction Transaction
            ) {
                // The reply is built in one expression, and a single literal both closes the
                // parameterValues array and opens the callback key. Editing either part of the
                // format means editing that literal.
                tunnelClient.receiveMessage("{\"parameterValues\": [" + composeJsonString_SimpleAPIStatus(simpleAPIStatus, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " + composeJsonString_Transaction(Transaction, tunnelClient.needsUnwrappingHelp())
                        + "],\"callback\": \"" + parameterValues.optString(callbackIndex, "-1") + "\"}"
                        );
            }
        };
        failCB = callback;

        final String transactionId;
        try {
            transactionId = getFromJsonArray_String(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter transactionId from incoming message: " + e.getMessage());
            BankDebit_getTransaction_callCallback(failCB);
            return;
        }

        Debit.getTransaction(transactionId, callback);

    }
    private static void BankDebit_getTransaction_callCallback(    Debit.IGetTransactionCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Transaction)getInvalidParamValue_Transaction());
    }

    // Bank.Inventory.getItemForId()
    private static void BankInventory_getItemForId(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Fetches one bank item by an id string at index 0. The reply returns an ItemData, which
        // is null in the failure reply.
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
            BankInventory_getItemForId_callCallback(failCB);
            return;
        }

        Inventory.getItemForId(itemId, callback);

    }
    private static void BankInventory_getItemForId_callCallback(    Inventory.IGetItemForIdCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (ItemData)getInvalidParamValue_ItemData());
    }

    // Bank.Inventory.getItemsForIds()
    private static void BankInventory_getItemsForIds(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Batch form of getItemForId: index 0 is a list of id strings. The reply's third slot is a
        // JSON array of ItemData, written as [] when the SDK gives null or an empty list.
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
            itemIds = getFromJsonArray_ListString(parameterValues, 0);
        } catch (final Exception e) {
            MLog.e("MBJSAPITunnel",
                    "Failed to get parameter itemIds from incoming message: " + e.getMessage());
            BankInventory_getItemsForIds_callCallback(failCB);
            return;
        }

        Inventory.getItemsForIds(itemIds, callback);

    }
    private static void BankInventory_getItemsForIds_callCallback(    Inventory.IGetItemsForIdsCallback callback)
    {
        // getInvalidParamValue_List returns a raw null List, which the typed parameter accepts
        // without a cast and which composes to [].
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
            // The server mode arrives as an integer ordinal. A value outside the enum's range, or
            // a value that is not an integer, aborts initialization here, before any other field
            // is read.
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
        // Asks RalnevanImpl for the vendor id. No argument is read, so parameterValues exists only
        // to carry the callback id; for ["cb6"] without functions the index is 0.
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

        RalnevanImpl.IGetRalnevanVendorIdCallback callback = new RalnevanImpl.IGetRalnevanVendorIdCallback() {
            @Override
            public void onComplete(final SimpleAPIStatus simpleAPIStatus, final com.ralnevan.global.android.lang.Error error,
                    final String mvid
            ) {
                // The id string is quoted by composeJsonString_String, so a null id reaches
                // JavaScript as an empty string.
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
    private static void Ralnevan_getSDKVersion_callCallback(    RalnevanImpl.IGetSDKVersionCallback callback)
    {
        // Failure reply for getSDKVersion mirrors the vendor id one: error status,
        // invalid-argument Error and an empty string.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_String());
    }

    // People.getCurrentUser()
    private static void People_getCurrentUser(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Returns the current user. No argument is read, and the reply's third slot is the User as
        // JSON, or null.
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
    private static void People_getCurrentUser_callCallback(    People.IGetCurrentUserCallback callback)
    {
        // Failure reply whose User slot is null, because getInvalidParamValue_User builds an
        // object only for the Error class.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (User)getInvalidParamValue_User());
    }

    // People.getUserForId()
    private static void People_getUserForId(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Looks up one user by an id string at index 0 through People.getUser. A JSON null id is
        // passed on as null instead of failing.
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
            People_getUserForId_callCallback(failCB);
            return;
        }

        People.getUser(userId, callback);

    }
    private static void People_getUserForId_callCallback(    People.IGetUserCallback callback)
    {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (User)getInvalidParamValue_User());
    }

    // People.getUsersForIds()
    private static void People_getUsersForIds(final RalnevanTunnelClient tunnelClient, android.app.Activity webView, JSONObject item)
    {
        // Looks up several users from a list of id strings at index 0. The reply's list composes
        // to [] when the SDK returns null or nothing.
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
            People_getUsersForIds_callCallback(failCB);
            return;
        }

        People.getUsers(userIds, callback);

    }

	/*
	 * JS API Tunnel implementation
	 */
	// Private Methods & Callbacks for methods in class People
	private static void People_getUsersForIds_callCallback(final People.IGetUsersCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List());
	}
	/**
	 * Pages through a user's friends via PeopleImpl. Arguments: User object at 0, howMany at 1,
	 * offset at 2, then the callback id, so the default callback index is 3. The reply has five
	 * slots: status, Error, the user list, and the offset and max the SDK reports.
	 */
	private static void People_getFriendsForUser(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		MLog.v("MBJSAPITunnel", "People_getFriendsForUser");

		// Initialised to null only for definite assignment. The catch below returns, so code after
		// the try always sees a parsed array.
		JSONArray parameterValues = null;
		int _callbackIndex_;
		final PeopleImpl.IGetFriendsCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		// Final copies of the array and the index so the anonymous callback can capture them; the
		// originals are non-final locals.
		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new PeopleImpl.IGetFriendsCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final List<User> result,
		        final int offset,
			    final int max) {	
				// The int values are written with String.valueOf, so an offset of 20 and a max of
				// 100 appear as the bare numbers 20 and 100 inside the array.
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_ListUser(result, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_int(offset, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_int(max, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		
		final User user;
		try {
			user = getFromJsonArray_User(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
			People_getFriendsForUser_callCallback(_callback_);
			return;
		}
		final int howMany;
		try {
			// howMany and offset are read as ints. A string that is not numeric, or a missing
			// slot, throws and answers with the invalid reply, where both numbers are 0.
			howMany = getFromJsonArray_int(parameterValues, 1);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter howMany from incoming message: " + e.getMessage());
			People_getFriendsForUser_callCallback(_callback_);
			return;
		}
		final int offset;
		try {
			offset = getFromJsonArray_int(parameterValues, 2);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter offset from incoming message: " + e.getMessage());
			People_getFriendsForUser_callCallback(_callback_);
			return;
		}

		PeopleImpl.getFriends(user, howMany, offset, _callback_);
	}
	private static void People_getFriendsForUser_callCallback(final PeopleImpl.IGetFriendsCallback _callback_)   {
		// Failure reply with a null list, sent as [], and 0 for both offset and max.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List(), getInvalidParamValue_int(), getInvalidParamValue_int());
	}
	/**
	 * Same request and reply layout as getFriendsForUser, routed to PeopleImpl.getFriendsWithGame
	 * instead.
	 */
	private static void People_getFriendsWithGameForUser(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		MLog.v("MBJSAPITunnel", "People_getFriendsWithGameForUser");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final PeopleImpl.IGetFriendsWithGameCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new PeopleImpl.IGetFriendsWithGameCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final List<User> result,
		        final int offset,
			    final int max) {	
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_ListUser(result, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_int(offset, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_int(max, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		
		final User user;
		try {
			user = getFromJsonArray_User(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
			People_getFriendsWithGameForUser_callCallback(_callback_);
			return;
		}
		final int howMany;
		try {
			howMany = getFromJsonArray_int(parameterValues, 1);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter howMany from incoming message: " + e.getMessage());
			People_getFriendsWithGameForUser_callCallback(_callback_);
			return;
		}
		final int offset;
		try {
			offset = getFromJsonArray_int(parameterValues, 2);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter offset from incoming message: " + e.getMessage());
			People_getFriendsWithGameForUser_callCallback(_callback_);
			return;
		}

		PeopleImpl.getFriendsWithGame(user, howMany, offset, _callback_);
	}
	private static void People_getFriendsWithGameForUser_callCallback(final PeopleImpl.IGetFriendsWithGameCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List(), getInvalidParamValue_int(), getInvalidParamValue_int());
	}

	// Private Methods & Callbacks for methods in class Profanity
	private static void Profanity_checkProfanity(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Checks a text string at index 0 for profanity. The reply's third slot is the JSON
		// literal true or false.
		MLog.v("MBJSAPITunnel", "Profanity_checkProfanity");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final Profanity.ICheckProfanityCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new Profanity.ICheckProfanityCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final boolean result) {	
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_boolean(result, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		
		final String text;
		try {
			text = getFromJsonArray_String(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter text from incoming message: " + e.getMessage());
			Profanity_checkProfanity_callCallback(_callback_);
			return;
		}

		Profanity.checkProfanity(text, _callback_);
	}
	private static void Profanity_checkProfanity_callCallback(final Profanity.ICheckProfanityCallback _callback_)   {
		// The failure reply puts false in the result slot, so JavaScript must look at the status
		// and Error slots to tell a failed call from a clean check.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_boolean());
	}

	// Private Methods & Callbacks for methods in class RemoteNotification
	private static void RemoteNotification_sendToUser(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Sends a remote notification to a user. Nine arguments are read in order: User 0, message
		// 1, badge 2, sound 3, collapseKey 4, style 5, iconUrl 6, extraKeys 7, extraValues 8.
		// Without a functions field the callback id is at index 9 of a ten-element array.
		MLog.v("MBJSAPITunnel", "RemoteNotification_sendToUser");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final RemoteNotification.ISendToUserCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new RemoteNotification.ISendToUserCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final RemoteNotificationResponse result) {	
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_RemoteNotificationResponse(result, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		
		final User user;
		try {
			user = getFromJsonArray_User(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final String message;
		try {
			message = getFromJsonArray_String(parameterValues, 1);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter message from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final int badge;
		try {
			// badge is the only numeric argument. The string arguments around it accept missing or
			// null values, but a missing or non-numeric badge fails the call.
			badge = getFromJsonArray_int(parameterValues, 2);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter badge from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final String sound;
		try {
			sound = getFromJsonArray_String(parameterValues, 3);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter sound from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final String collapseKey;
		try {
			collapseKey = getFromJsonArray_String(parameterValues, 4);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter collapseKey from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final String style;
		try {
			style = getFromJsonArray_String(parameterValues, 5);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter style from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final String iconUrl;
		try {
			iconUrl = getFromJsonArray_String(parameterValues, 6);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter iconUrl from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final List<String> extraKeys;
		try {
			// extraKeys and extraValues are two separate string lists, either of which may be JSON
			// null. Their lengths are not compared here; both go to sendToUser as read.
			extraKeys = getFromJsonArray_ListString(parameterValues, 7);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter extraKeys from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final List<String> extraValues;
		try {
			extraValues = getFromJsonArray_ListString(parameterValues, 8);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter extraValues from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}

		RemoteNotification.sendToUser(user, message, badge, sound, collapseKey, style, iconUrl, extraKeys, extraValues, _callback_);
	}
	private static void RemoteNotification_sendToUser_callCallback(final RemoteNotification.ISendToUserCallback _callback_)   {
		// Failure reply with a null RemoteNotificationResponse slot, written as null.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (RemoteNotificationResponse)getInvalidParamValue_RemoteNotificationResponse());
	}
	private static void RemoteNotification_getRemoteNotificationsEnabled(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Queries whether remote notifications are enabled. No argument is read, and the reply's
		// third slot is true or false.
		MLog.v("MBJSAPITunnel", "RemoteNotification_getRemoteNotificationsEnabled");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final RemoteNotification.IGetRemoteNotificationsEnabledCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new RemoteNotification.IGetRemoteNotificationsEnabledCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final boolean result) {	
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_boolean(result, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		

		RemoteNotification.getRemoteNotificationsEnabled(_callback_);
	}
	private static void RemoteNotification_getRemoteNotificationsEnabled_callCallback(final RemoteNotification.IGetRemoteNotificationsEnabledCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_boolean());
	}
	private static void RemoteNotification_setRemoteNotificationsEnabled(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Turns remote notifications on or off from a boolean at index 0. The reply has only
		// status and Error.
		MLog.v("MBJSAPITunnel", "RemoteNotification_setRemoteNotificationsEnabled");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final RemoteNotification.ISetRemoteNotificationsEnabledCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		_callback_ = new RemoteNotification.ISetRemoteNotificationsEnabledCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error) {	
				tunnelClient.receiveMessage(
					"{\"parameterValues\": [" +
					composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp()) + ", " +
					composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp()) + "],\"callback\": \""
					+ _parameterValues_.optString(_callbackIndex2_, "-1") + "\"}"
				);
			}
		};
		
		final boolean enabled;
		try {
			// getBoolean also accepts the strings true and false, while a number such as 1 throws
			// and takes the failure path.
			enabled = getFromJsonArray_boolean(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter enabled from incoming message: " + e.getMessage());
			RemoteNotification_setRemoteNotificationsEnabled_callCallback(_callback_);
			return;
		}

		RemoteNotification.setRemoteNotificationsEnabled(enabled, _callback_);
	}
	private static void RemoteNotification_setRemoteNotificationsEnabled_callCallback(final RemoteNotification.ISetRemoteNotificationsEnabledCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
	}

	private static void SocialService_openFriendPicker(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Opens the friend picker with the Activity and an int limit at index 0. The reply is a
		// dismissable status, an Error and two user lists, picked friends first and invited
		// friends second.
		MLog.v("MBJSAPITunnel", "SocialService_openFriendPicker");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		Service.IOpenFriendPickerCallback _callback_ = new Service.IOpenFriendPickerCallback(){
			public void onComplete(
				DismissableAPIStatus status,
				com.ralnevan.global.android.lang.Error error,
				java.util.List<User> pickedFriends,
				java.util.List<User> invitedFriends)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_DismissableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_ListUser(pickedFriends, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_ListUser(invitedFriends, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		int maxFriendsToSelect;
		try {
			maxFriendsToSelect = getFromJsonArray_int(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "maxFriendsToSelect"
					+ " from incoming message: " + e.getMessage());
			SocialService_openFriendPicker_callCallback(_callback_);
			return;
		}

		Service.openFriendPicker(
			webView,
			maxFriendsToSelect,
			_callback_
		);
	}

	private static void SocialService_openFriendPicker_callCallback(Service.IOpenFriendPickerCallback callback) {
		// Failure reply with both user lists null, each sent as [].
		callback.onComplete(
			getInvalidParamValue_DismissableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(),
			(java.util.List<User>)getInvalidParamValue_List(),
			(java.util.List<User>)getInvalidParamValue_List()
		);
	}

	private static void SocialService_openDocument(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Opens a document from a path string at index 0. The reply holds only a dismissable
		// status and an Error, and this call does not receive the Activity.
		MLog.v("MBJSAPITunnel", "SocialService_openDocument");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		Service.IOpenDocumentCallback _callback_ = new Service.IOpenDocumentCallback(){
			public void onComplete(
				DismissableAPIStatus status,
				com.ralnevan.global.android.lang.Error Error)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_DismissableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(Error, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		String path;
		try {
			path = getFromJsonArray_String(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "path"
					+ " from incoming message: " + e.getMessage());
			SocialService_openDocument_callCallback(_callback_);
			return;
		}

		Service.openDocument(
			path,
			_callback_
		);
	}

	private static void SocialService_openDocument_callCallback(Service.IOpenDocumentCallback callback) {
		callback.onComplete(
			getInvalidParamValue_DismissableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error()
		);
	}

	private static void SocialService_openDiaryWriter(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Opens a diary writer with subject, body and imageUrl strings at indexes 0 to 2. The
		// third reply slot tells whether something was written, and it is false in the failure
		// reply.
		MLog.v("MBJSAPITunnel", "SocialService_openDiaryWriter");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		Service.IOpenDiaryWriterCallback _callback_ = new Service.IOpenDiaryWriterCallback(){
			public void onComplete(
				DismissableAPIStatus status,
				com.ralnevan.global.android.lang.Error Error,
				boolean isWrote)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_DismissableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(Error, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_boolean(isWrote, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		String subject;
		try {
			subject = getFromJsonArray_String(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "subject"
					+ " from incoming message: " + e.getMessage());
			SocialService_openDiaryWriter_callCallback(_callback_);
			return;
		}
		String body;
		try {
			body = getFromJsonArray_String(parameterValues, 1);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "body"
					+ " from incoming message: " + e.getMessage());
			SocialService_openDiaryWriter_callCallback(_callback_);
			return;
		}
		String imageUrl;
		try {
			imageUrl = getFromJsonArray_String(parameterValues, 2);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "imageUrl"
					+ " from incoming message: " + e.getMessage());
			SocialService_openDiaryWriter_callCallback(_callback_);
			return;
		}

		Service.openDiaryWriter(
			subject,
			body,
			imageUrl,
			_callback_
		);
	}

	private static void SocialService_openDiaryWriter_callCallback(Service.IOpenDiaryWriterCallback callback) {
		callback.onComplete(
			getInvalidParamValue_DismissableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(),
			getInvalidParamValue_boolean()
		);
	}

	private static void SocialService_openMinimailSender(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Opens a mail sender for a user id, with subject and body; all three are strings at
		// indexes 0 to 2. The reply's boolean reports whether the mail was sent.
		MLog.v("MBJSAPITunnel", "SocialService_openMinimailSender");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		Service.IOpenMinimailSenderCallback _callback_ = new Service.IOpenMinimailSenderCallback(){
			public void onComplete(
				DismissableAPIStatus status,
				com.ralnevan.global.android.lang.Error Error,
				boolean isSent)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_DismissableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(Error, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_boolean(isSent, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		String userId;
		try {
			userId = getFromJsonArray_String(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "userId"
					+ " from incoming message: " + e.getMessage());
			SocialService_openMinimailSender_callCallback(_callback_);
			return;
		}
		String subject;
		try {
			subject = getFromJsonArray_String(parameterValues, 1);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "subject"
					+ " from incoming message: " + e.getMessage());
			SocialService_openMinimailSender_callCallback(_callback_);
			return;
		}
		String body;
		try {
			body = getFromJsonArray_String(parameterValues, 2);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "body"
					+ " from incoming message: " + e.getMessage());
			SocialService_openMinimailSender_callCallback(_callback_);
			return;
		}

		Service.openMinimailSender(
			userId,
			subject,
			body,
			_callback_
		);
	}

	private static void SocialService_openMinimailSender_callCallback(Service.IOpenMinimailSenderCallback callback) {
		callback.onComplete(
			getInvalidParamValue_DismissableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(),
			getInvalidParamValue_boolean()
		);
	}

	private static void SocialService_executeLogin(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Starts the login flow with the Activity. No argument is read, so a one-element array
		// like ["cb7"] carries only the callback id.
		MLog.v("MBJSAPITunnel", "SocialService_executeLogin");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		com.ralnevan.global.android.social.common.Service.IExecuteLoginCallback _callback_ = new com.ralnevan.global.android.social.common.Service.IExecuteLoginCallback(){
			public void onComplete(
				CancelableAPIStatus status,
				com.ralnevan.global.android.lang.Error error)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		com.ralnevan.global.android.social.common.Service.executeLogin(
			webView,
			_callback_
		);
	}

	private static void SocialService_executeLogin_callCallback(com.ralnevan.global.android.social.common.Service.IExecuteLoginCallback callback) {
		// Invalid-argument reply shaped for the login callback, using the cancelable status.
		callback.onComplete(
			getInvalidParamValue_CancelableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error()
		);
	}

	private static void SocialService_executeLoginWithParams(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Login with two string lists, keys at index 0 and values at index 1. The reply has the
		// same shape as executeLogin.
		MLog.v("MBJSAPITunnel", "SocialService_executeLoginWithParams");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		com.ralnevan.global.android.social.common.Service.IExecuteLoginWithParamsCallback _callback_ = new com.ralnevan.global.android.social.common.Service.IExecuteLoginWithParamsCallback(){
			public void onComplete(
				CancelableAPIStatus status,
				com.ralnevan.global.android.lang.Error error)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_CancelableAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		java.util.List<String> keys;
		try {
			keys = getFromJsonArray_ListString(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "keys"
					+ " from incoming message: " + e.getMessage());
			SocialService_executeLoginWithParams_callCallback(_callback_);
			return;
		}
		java.util.List<String> values;
		try {
			values = getFromJsonArray_ListString(parameterValues, 1);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "values"
					+ " from incoming message: " + e.getMessage());
			SocialService_executeLoginWithParams_callCallback(_callback_);
			return;
		}

		com.ralnevan.global.android.social.common.Service.executeLoginWithParams(
			webView,
			keys,
			values,
			_callback_
		);
	}

	private static void SocialService_executeLoginWithParams_callCallback(com.ralnevan.global.android.social.common.Service.IExecuteLoginWithParamsCallback callback) {
		callback.onComplete(
			getInvalidParamValue_CancelableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error()
		);
	}

	private static void SocialService_executeLogout(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Logs out with the Activity and answers with a simple status and an Error. No argument is
		// read.
		MLog.v("MBJSAPITunnel", "SocialService_executeLogout");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		} else {
			_i_ = parameterValues.length() - 1;
		}

		com.ralnevan.global.android.social.common.Service.IExecuteLogoutCallback _callback_ = new com.ralnevan.global.android.social.common.Service.IExecuteLogoutCallback(){
			public void onComplete(
				SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error)
			{
				tunnelClient.receiveMessage("{\"parameterValues\": ["
					+ composeJsonString_SimpleAPIStatus(status, tunnelClient.needsUnwrappingHelp())
					+ ", " + composeJsonString_Error(error, tunnelClient.needsUnwrappingHelp())
					+ "],\"callback\": \"" + parameterValues.optString(_i_, "-1" ) + "\"}");
			}
		};

		com.ralnevan.global.android.social.common.Service.executeLogout(
			webView,
			_callback_
		);
	}

	private static void SocialService_executeLogout_callCallback(com.ralnevan.global.android.social.common.Service.IExecuteLogoutCallback callback) {
		callback.onComplete(
			getInvalidParamValue_SimpleAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error()
		);
	}

	private static void SocialService_openUserProfile(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Opens a user's profile for the User object at index 0. There is no callback, so no
		// functions field is read, and a bad User slot ends with a log line only.
		MLog.v("MBJSAPITunnel", "SocialService_openUserProfile");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		User user;
		try {
			user = getFromJsonArray_User(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "user"
					+ " from incoming message: " + e.getMessage());
			return;
		}

		com.ralnevan.global.android.social.common.Service.openUserProfile(
			webView,
			user
		);
	}

	private static void SocialService_showCommunityUI(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Shows the community UI without reading the message at all, so parameterValues may even
		// be absent.
		MLog.v("MBJSAPITunnel", "SocialService_showCommunityUI");
		com.ralnevan.global.android.social.common.Service.showCommunityUI(
			webView
		);
	}

	private static void SocialService_showCommunityButton(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Shows the community button with a Gravity ordinal at index 0 and a theme string at index
		// 1. No callback is involved, so a read failure only logs.
		MLog.v("MBJSAPITunnel", "SocialService_showCommunityButton");

		JSONArray parameterValues;
		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}

		com.ralnevan.global.android.social.common.Service.Gravity gravity;
		try {
			// Gravity is sent as the constant's ordinal, so 0 selects the first declared constant
			// and a value past the last one throws.
			gravity = getFromJsonArray_Gravity(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "gravity"
					+ " from incoming message: " + e.getMessage());
			return;
		}
		String theme;
		try {
			theme = getFromJsonArray_String(parameterValues, 1);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "theme"
					+ " from incoming message: " + e.getMessage());
			return;
		}

		com.ralnevan.global.android.social.common.Service.showCommunityButton(
			webView,
			gravity,
			theme
		);
	}

	private static void SocialService_hideCommunityButton(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		// Hides the community button; like showCommunityUI, it ignores the message contents.
		MLog.v("MBJSAPITunnel", "SocialService_hideCommunityButton");
		com.ralnevan.global.android.social.common.Service.hideCommunityButton(
			webView
		);
	}

    private static void SocialService_openBankDialog(RalnevanTunnelClient tunnelClient,
                                                     Activity webView, JSONObject incomingMsg) {
        // Opens the bank dialog for the Activity. The message is not read and nothing is sent
        // back.
        MLog.v("MBJSAPITunnel", "SocialService_openBankDialog");

        com.ralnevan.global.android.social.common.Service.openBankDialog(
                webView
        );
    }

    private static void SocialService_showBalanceButton(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                       final JSONObject incomingMsg) {
        // Places the balance button at x, y with width and height, four ints at indexes 0 to 3.
        // The reply has status and Error only.
        MLog.v("MBJSAPITunnel", "SocialService_showBalanceButton");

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
            // The int named callback is a position in parameterValues, not a callback object; the
            // callback object is _callback_.
            callback = parameterValues.length() - 1;
        }

        com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback _callback_ =
                new com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback() {
                    public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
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

        com.ralnevan.global.android.social.common.Service.showBalanceButton(
                webView, x, y, width, height, _callback_
        );
    }

    private static void SocialService_showBalanceButton_callCallback(com.ralnevan.global.android.social.common.Service.IShowBalanceButtonCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    private static void SocialService_hideBalanceButton(RalnevanTunnelClient tunnelClient,
                                                        Activity webView, JSONObject incomingMsg) {
        // Hides the balance button, with no arguments and no reply.
        MLog.v("MBJSAPITunnel", "SocialService_hideBalanceButton");

        com.ralnevan.global.android.social.common.Service.hideBalanceButton(
                webView
        );
    }

    private static void SocialService_getCurrentBalanceDetails(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                               final JSONObject incomingMsg) {
        // Fetches balance display details for an image height at index 0. The reply's four extra
        // slots are imageWidth, currencyName, currencyIconUrl and balanceImageUrl, in that order.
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
                        // The three strings are quoted one by one, so a null among them arrives as
                        // an empty string, while imageWidth is written as a bare number.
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

        com.ralnevan.global.android.social.common.Service.getCurrentBalanceDetails(
                imageHeight, _callback_
        );
    }

    private static void SocialService_getCurrentBalanceDetails_callCallback(com.ralnevan.global.android.social.common.Service.IGetCurrentBalanceDetailsCallback callback) {
        // Failure reply: width 0 and three empty strings after the status and Error.
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                getInvalidParamValue_int(), getInvalidParamValue_String(), getInvalidParamValue_String(),
                getInvalidParamValue_String());
    }

    private static void SocialService_showPromotions(final RalnevanTunnelClient tunnelClient, final Activity webView,
                                                     final JSONObject incomingMsg) {
        // Shows promotions with keys and values string lists at indexes 0 and 1. The reply holds a
        // dismissable status and an Error.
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

    private static void SocialService_showPromotions_callCallback(com.ralnevan.global.android.social.common.Service.IShowPromotionsCallback callback) {
        callback.onComplete(getInvalidParamValue_DismissableAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    private static void Textdata_createEntryForGroupName(final RalnevanTunnelClient tunnelClient,
                                                         final Activity webView, final JSONObject incomingMsg) {
        // Creates a text data entry in a group: groupName string at 0 and TextdataEntry object at
        // 1. The reply returns the entry the SDK reports, or null.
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
            groupName = getFromJsonArray_String(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter groupName from incoming message: " + e.getMessage());
            Textdata_createEntryForGroupName_callCallback(_callback_);
            return;
        }

        TextdataEntry entry;

        try {
            // The entry object has its prefixed keys stripped and is copied into a new
            // TextdataEntry through updateWithJsonObjectFromTunnel.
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

    private static void Textdata_createEntryForGroupName_callCallback(Textdata.ICreateEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                (TextdataEntry) getInvalidParamValue_TextdataEntry());
    }

    private static void Textdata_getEntriesForGroupName(final RalnevanTunnelClient tunnelClient,
                                                        final Activity webView, final JSONObject incomingMsg) {
        // Reads entries of a group: groupName at index 0 and a list of entry id strings at index
        // 1. The reply carries a JSON array of TextdataEntry.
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
            // A JSON null id list is passed on as null, and an empty array becomes an empty list.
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

    private static void Textdata_getEntriesForGroupName_callCallback(Textdata.IGetEntriesCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(),
                getInvalidParamValue_List());
    }

    private static void Textdata_updateEntryForGroupName(final RalnevanTunnelClient tunnelClient,
                                                         final Activity webView, final JSONObject incomingMsg) {
        // Updates an entry: groupName at 0, entryId at 1 and the new TextdataEntry at 2, so the
        // default callback index is 3. The reply has status and Error.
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

    private static void Textdata_updateEntryForGroupName_callCallback(Textdata.IUpdateEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(),
                (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    /*
     * Bridges messages from a RalnevanTunnelClient into SDK calls. Each handler reads positional
     * arguments from a JSON "parameterValues" array, calls the SDK, and sends the result back as a
     * JSON string. That string holds status, error and payload in callback-argument order, plus the
     * callback id copied from the request.
     */
    private static void Textdata_deleteEntryForGroupName(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Deletes entry entryId, at index 1, from group groupName, at index 0. The reply has
        // status and Error.
        final String methodName = "Textdata_deleteEntryForGroupName";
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

        Textdata.IDeleteEntryCallback callback = new Textdata.IDeleteEntryCallback() {
            @Override
            public void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus p_simpleAPIStatus, com.ralnevan.global.android.lang.Error p_error) {
                // The reply is built by repeated string concatenation; the finished text has the
                // same shape as the one-expression form used by other handlers.
                String message = "{\"parameterValues\": [";
                message += composeJsonString_SimpleAPIStatus(p_simpleAPIStatus, tunnelClient.needsUnwrappingHelp());
                message += ", ";
                message += composeJsonString_Error(p_error, tunnelClient.needsUnwrappingHelp());
                message += "],\"callback\": \"";
                message += parameterValues.optString(index, "-1");
                message += "\"}";
                tunnelClient.receiveMessage(message);
            }
        };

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
        Textdata.deleteEntry(groupName, entryId, callback);
    }

    private static void Textdata_deleteEntryForGroupName_callCallback(Textdata.IDeleteEntryCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error());
    }

    private static void GameLeaderboard_getLeaderboardForId(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Fetches one leaderboard by an id string at index 0. It returns a GameLeaderboard, which
        // is null in the failure reply.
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
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), (GameLeaderboard) getInvalidParamValue_GameLeaderboard());
    }

    private static void GameLeaderboard_getLeaderboardsForIds(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Fetches leaderboards for a list of id strings at index 0. The reply's list is [] when
        // the SDK returns none.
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
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    private static void GameLeaderboard_getAllLeaderboards(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Lists all leaderboards. No argument is read, so once the callback index is known,
        // nothing here can fail.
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

        Leaderboard.getAllLeaderboards(callback);
    }

    /**
     * Same invalid-argument reply as getLeaderboardsForIds, typed for the all-leaderboards
     * callback.
     */
    @SuppressWarnings("unused")
    private static void GameLeaderboard_getAllLeaderboards_callCallback(Leaderboard.IGetAllLeaderboardsCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    private static void GameLeaderboard_getScoresForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Fetches a page of scores: GameLeaderboard object at 0, count at 1, startIndex at 2, then
        // the callback id. The reply's third slot is a JSON array of Score.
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
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_getScoresForLeaderboard_callCallback(callback);
            return;
        }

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
        Leaderboard.getScores(leaderboard, count, startIndex, callback);
    }

    private static void GameLeaderboard_getScoresForLeaderboard_callCallback(Leaderboard.IGetScoresCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    private static void GameLeaderboard_getFriendsScoresForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Friends-only form of getScoresForLeaderboard with the same argument layout, answered
        // through LeaderboardImpl's callback type.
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
        LeaderboardImpl.getFriendsScores(leaderboard, count, startIndex, callback);
    }

    private static void GameLeaderboard_getFriendsScoresForLeaderboard_callCallback(LeaderboardImpl.IGetFriendsScoresCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), getInvalidParamValue_List());
    }

    private static void GameLeaderboard_getScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity activity, JSONObject incomingMessage) {
        // Gets one user's score: GameLeaderboard at 0 and User at 1. The reply holds a single
        // Score, or null.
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
            user = getFromJsonArray_User(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
            GameLeaderboard_getScoreForLeaderboard_callCallback(callback);
            return;
        }
        Leaderboard.getScore(leaderboard, user, callback);
    }

    private static void GameLeaderboard_getScoreForLeaderboard_callCallback(Leaderboard.IGetScoreCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error) getInvalidParamValue_Error(), (Score) getInvalidParamValue_Score());
    }

    /*
     * Ralnevan Tunnel: JavaScript API tunneling
     */
    /*
     * updateCurrentUserScoreForLeaderboard:callback:
     */
    private static void GameLeaderboard_updateCurrentUserScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        // Submits a score for the current user: GameLeaderboard at 0 and a double value at 1. The
        // reply returns the Score the SDK reports.
        MLog.v("MBJSAPITunnel", "GameLeaderboard_updateCurrentUserScoreForLeaderboard");
        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
            return;
        }
        // Starts at -1, but both branches below overwrite it before it is used.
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
            leaderboard = getFromJsonArray_GameLeaderboard(parameterValues, 0);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter leaderboard from incoming message: " + e.getMessage());
            GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(_callback_);
            return;
        }
        double value = 0.0d;
        try {
            // getDouble reads integers too, so 1500 and 1500.0 give the same value.
            value = getFromJsonArray_double(parameterValues, 1);
        } catch (Exception e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameter value from incoming message: " + e.getMessage());
            GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(_callback_);
            return;
        }
        Leaderboard.updateCurrentUserScore(leaderboard, value, _callback_);
    }

    private static void GameLeaderboard_updateCurrentUserScoreForLeaderboard_callCallback(Leaderboard.IUpdateCurrentUserScoreCallback callback) {
        callback.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (Score)getInvalidParamValue_Score());
    }
    /*
     * deleteCurrentUserScoreForLeaderboard:callback:
     */
    private static void GameLeaderboard_deleteCurrentUserScoreForLeaderboard(final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        // Deletes the current user's score on the GameLeaderboard at index 0. The reply has status
        // and Error only.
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
        // This error constant is what every failure reply for a simple status sends, and
        // composeJsonString_SimpleAPIStatus turns it into its ordinal.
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
        // Failure value for boolean result slots, sent as false.
        return false;
    }

    private static int getInvalidParamValue_int() {
        // Failure value for int slots such as offset, max and imageWidth.
        return 0;
    }

    private static String getInvalidParamValue_String() {
        // Failure value for String slots; composeJsonString_String quotes it to an empty JSON
        // string.
        return "";
    }

    private static java.util.List getInvalidParamValue_List() {
        // Raw null List, accepted by any List parameter and written as [] by the list composers
        // that check for null.
        return null;
    }

    private static JSONObject getInvalidParamValue_JSONObject() {
        // Null JSONObject; composeJsonString_JSONObject passes the null through.
        return null;
    }

    /*
     *  Class defaults: an Error instance for the Error type, null otherwise
     */
    private static Object getInvalidParamValue_AvatarData() {
        // The names compared are fully qualified class names. AvatarData and Error differ, so this
        // returns null.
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

    /**
     * Here the class compared with Error is Error itself, so the test is true and each call builds
     * a new Error holding COMMON_APIMETHOD_INVALID_ARGUMENT. This is the Error that every failure
     * reply carries.
     */
    private static Object getInvalidParamValue_Error() {
        if (com.ralnevan.global.android.lang.Error.class.getName().equals(com.ralnevan.global.android.lang.Error.class.getName()))
        {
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

    /**
     * User's class name differs from Error's, so the User slot of failure replies is null.
     */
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
        // names() gives a new array of the keys, or null for an object with no keys, which is
        // returned untouched.
        JSONArray keys = jsonObject.names();
        if (keys == null) {
            return jsonObject;
        }
        try {
            // Length of the prefix literal; a key that starts with it keeps only the characters
            // after it.
            int prefixLength = "__\u0ca0".length();
            // keys is a separate copy, so removing and re-adding entries of jsonObject does not
            // shift the positions being walked.
            for (int i=keys.length()-1; i>=0; --i) {
                String key = keys.getString(i);
                if (key.startsWith("__\u0ca0")) {
                    // remove returns the value, which is put back under the shortened key. If the
                    // object also held that plain key, put overwrites it with the prefixed entry's
                    // value.
                    Object obj = jsonObject.remove(key);
                    key = key.substring(prefixLength);
                    jsonObject.put(key, obj);
                }
            }
        } catch (JSONException e) {
            // The catch sits outside the loop, so a failure stops the renaming. Keys handled
            // before it keep their new names and the rest keep the prefix.
            MLog.e("MBJSAPITunnel", "Failed to sanitize incoming JSON object.");
        }
        // The same instance is returned, modified in place.
        return jsonObject;
    }

    /*
     * JSON Unwrapping Helpers
     */
    protected static com.ralnevan.jp.android.social.AvatarData getFromJsonArray_AvatarData(final JSONArray jsonArray, final int i) throws JSONException {
        // jsonArray.get throws for an index past the end, so a missing argument raises
        // JSONException, which the handlers turn into the failure reply.
        Object t = jsonArray.get(i);
        com.ralnevan.jp.android.social.AvatarData o;
        if (t == null) {
            o = null;
        } else {
            // getJSONObject throws unless the slot holds an object, so a string or number here
            // fails the call.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject = sanitizeIncomingJsonObject(jsonObject);
            o = new com.ralnevan.jp.android.social.AvatarData();
            // The fresh instance is filled by the class's own updateWithJsonObjectFromTunnel,
            // after the prefixed keys were stripped.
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

    /**
     * The People, RemoteNotification, openUserProfile and getScoreForLeaderboard handlers use this
     * reader to turn a JSON user object into a User.
     */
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
     * Enum readers expect the ordinal as a JSON integer and map it back through values(). With
     * three constants, 2 gives the third and 3 throws Invalid value, 3.
     */
    protected static com.ralnevan.global.android.lang.SimpleAPIStatus getFromJsonArray_SimpleAPIStatus(final JSONArray jsonArray, final int i) throws Exception {
        int value;
        try {
            Object obj = jsonArray.get(i);
            // The cast is to Integer, so a string "1" throws ClassCastException, reported as
            // Expected integer, got java.lang.String.
            value = (Integer) obj;
        } catch (ClassCastException e) {
            throw new Exception("Expected integer, got " + jsonArray.get(i).getClass().getCanonicalName());
        }
        com.ralnevan.global.android.lang.SimpleAPIStatus[] values = com.ralnevan.global.android.lang.SimpleAPIStatus.values();
        // Negative values are rejected too, so -1 fails with a message instead of indexing the
        // array.
        if (value < 0 || value >= values.length) {
            throw new Exception("Invalid value, " + value);
        }
        return values[value];
    }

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

    /**
     * Used only by initialization; the ordinal must match ServerMode's declaration order.
     */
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
        // Unlike the object and list readers, the primitive readers have no null case: a JSON null
        // or a missing slot throws.
        return jsonArray.getBoolean(i);
    }

    /**
     * Builds a new list of Booleans from a nested array. Each element must be readable as a
     * boolean, or the whole read fails.
     */
    protected static java.util.List<Boolean> getFromJsonArray_ListBoolean(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        java.util.List<Boolean> o;
        if (t == null) {
            o = null;
        } else {
            JSONArray inputBooleans = jsonArray.getJSONArray(i);
            o = new java.util.ArrayList<Boolean>();
            for (int j = 0; j < inputBooleans.length(); j++) {
                o.add(Boolean.valueOf(inputBooleans.getBoolean(j)));
            }
        }
        return o;
    }

    protected static int getFromJsonArray_int(final JSONArray jsonArray, final int i) throws JSONException {
        // Used for every int argument in this class; the value is truncated, so 7.9 becomes 7.
        return jsonArray.getInt(i);
    }

    protected static java.util.List<Integer> getFromJsonArray_ListInteger(final JSONArray jsonArray, final int i) throws JSONException {
        Object t = jsonArray.get(i);
        java.util.List<Integer> o;
        if (t == null) {
            o = null;
        } else {
            JSONArray inputIntegers = jsonArray.getJSONArray(i);
            o = new java.util.ArrayList<Integer>();
            for (int j = 0; j < inputIntegers.length(); j++) {
                o.add(Integer.valueOf(inputIntegers.getInt(j)));
            }
        }
        return o;
    }

    protected static double getFromJsonArray_double(final JSONArray jsonArray, final int i) throws JSONException {
        return jsonArray.getDouble(i);
    }

    // Parsing of JSON Arrays
    protected static List<Double> getFromJsonArray_ListDouble(JSONArray array, int index)
        throws JSONException
    {
        Object obj = array.get(index);
        List<Double> outputList;
        // The list readers test for JSONObject.NULL as well as Java null, so a JSON null yields a
        // null list rather than an exception.
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<Double>)null;
        } else {
            JSONArray inputDoubles = array.getJSONArray(index);

            outputList = new ArrayList<Double>();
            for (int i = 0; i < inputDoubles.length(); ++i) {
                outputList.add(inputDoubles.getDouble(i));
            }
        }
        return outputList;
    }

    protected static JSONObject getFromJsonArray_JSONObject(JSONArray array, int index)
        throws JSONException
    {
        // Returns the nested object itself, without prefix stripping, unlike the typed object
        // readers.
        return array.getJSONObject(index);
    }

    protected static List<JSONObject> getFromJsonArray_ListJSONObject(JSONArray array, int index)
        throws JSONException
    {
        Object obj = array.get(index);
        List<JSONObject> outputList;
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<JSONObject>)null;
        } else {
            JSONArray inputJSONObjects = array.getJSONArray(index);

            outputList = new ArrayList<JSONObject>();
            for (int i = 0; i < inputJSONObjects.length(); ++i) {
                outputList.add(inputJSONObjects.getJSONObject(i));
            }
        }
        return outputList;
    }

    protected static String getFromJsonArray_String(JSONArray array, int index)
        throws JSONException
    {
        // isNull is true for JSON null and for an index past the end, so both give null. For
        // ["a"], index 2 returns null without throwing.
        return array.isNull(index) ? null : array.getString(index);
    }

    protected static List<String> getFromJsonArray_ListString(JSONArray array, int index)
        throws JSONException
    {
        Object obj = array.get(index);
        List<String> outputList;
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<String>)null;
        } else {
            JSONArray inputStrings = array.getJSONArray(index);

            outputList = new ArrayList<String>();
            for (int i = 0; i < inputStrings.length(); ++i) {
                // Each element goes through getString, and the result is a new ArrayList that the
                // caller may modify.
                outputList.add(inputStrings.getString(i));
            }
        }
        return outputList;
    }

    // Composition of objects into legal JSON encoding
    // The data classes provide a toJson() method whose result is the JSON encoding.
    protected static String composeJsonString_AvatarData(AvatarData o, boolean needsUnwrappingHelp) {
        // Null stays Java null, and callers that concatenate it write the text null.
        if (o == null) {
            return null;
        }
        // needsUnwrappingHelp chooses the tunnel-specific form from toJsonStringForTunnel;
        // otherwise the object's toJson() is serialised.
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListAvatarData(List<AvatarData> list, boolean needsUnwrappingHelp) {
        String s;
        // Null and empty lists both give [], and the tunnel flag is passed down to every element.
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (AvatarData o : list) {
                json.append(composeJsonString_AvatarData(o, needsUnwrappingHelp)).append(',');
            }
            // Each element is followed by a comma, and deleting the last character removes the
            // trailing one, so [a,b, becomes [a,b]. The non-empty check above makes sure that
            // character is a comma.
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_BillingItem(BillingItem o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListBillingItem(List<BillingItem> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (BillingItem o : list) {
                json.append(composeJsonString_BillingItem(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Error(com.ralnevan.global.android.lang.Error o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        // Error objects follow the same two-form rule, so the Error slot of a reply depends on the
        // client's unwrapping flag like every data slot.
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListError(List<com.ralnevan.global.android.lang.Error> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (com.ralnevan.global.android.lang.Error o : list) {
                json.append(composeJsonString_Error(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_GameLeaderboard(GameLeaderboard o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListGameLeaderboard(List<GameLeaderboard> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (GameLeaderboard o : list) {
                json.append(composeJsonString_GameLeaderboard(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_ItemData(ItemData o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListItemData(List<ItemData> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (ItemData o : list) {
                json.append(composeJsonString_ItemData(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_RemoteNotificationPayload(RemoteNotificationPayload o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListRemoteNotificationPayload(List<RemoteNotificationPayload> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (RemoteNotificationPayload o : list) {
                json.append(composeJsonString_RemoteNotificationPayload(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_RemoteNotificationResponse(RemoteNotificationResponse o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListRemoteNotificationResponse(List<RemoteNotificationResponse> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (RemoteNotificationResponse o : list) {
                json.append(composeJsonString_RemoteNotificationResponse(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Score(Score o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListScore(List<Score> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Score o : list) {
                json.append(composeJsonString_Score(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_TextdataEntry(TextdataEntry o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListTextdataEntry(List<TextdataEntry> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (TextdataEntry o : list) {
                json.append(composeJsonString_TextdataEntry(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Transaction(Transaction o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListTransaction(List<Transaction> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Transaction o : list) {
                json.append(composeJsonString_Transaction(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_User(User o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListUser(List<User> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (User o : list) {
                json.append(composeJsonString_User(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    // Enums are sent as their ordinal
    protected static String composeJsonString_SimpleAPIStatus(SimpleAPIStatus o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        // The ordinal position is what goes out, so both the JavaScript side and the
        // getFromJsonArray_ enum readers depend on the constant order staying fixed.
        return String.valueOf(o.ordinal());
    }
    protected static String composeJsonString_DismissableAPIStatus(DismissableAPIStatus o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }
    protected static String composeJsonString_CancelableAPIStatus(CancelableAPIStatus o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_ServerMode(ServerMode o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_Gravity(com.ralnevan.global.android.social.common.Service.Gravity o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_String(String s, boolean needsUnwrappingHelp) {
        // JSONObject.quote escapes quotes, backslashes and control characters and returns an empty
        // quoted string for null, so this never returns null.
        return JSONObject.quote(s); // Strings need quotes and we want the quoted string and escaped quotes inside!
    }
    protected static String composeJsonString_ListString(List<String> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (String o : list) {
                json.append(composeJsonString_String(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_boolean(boolean b, boolean needsUnwrappingHelp) {
        // Writes true or false without quotes.
        return String.valueOf(b);
    }
    protected static String composeJsonString_ListBoolean(List<Boolean> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Boolean o : list) {
                json.append(composeJsonString_boolean(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    /**
     * Writes the decimal number, for example -3.
     */
    protected static String composeJsonString_int(int i, boolean needsUnwrappingHelp) {
        return String.valueOf(i);
    }
    protected static String composeJsonString_ListInteger(List<Integer> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Integer o : list) {
                json.append(composeJsonString_int(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    /**
     * String.valueOf of a double always has a decimal part, so 5 is written as 5.0.
     */
    protected static String composeJsonString_double(double i, boolean needsUnwrappingHelp) {
        return String.valueOf(i);
    }
    protected static String composeJsonString_ListDouble(List<Double> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Double o : list) {
                json.append(composeJsonString_double(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }

    protected static String composeJsonString_JSONObject(JSONObject i, boolean needsUnwrappingHelp) {
        return i == null ? null : i.toString();
    }
    protected static String composeJsonString_ListJSONObject(List<JSONObject> list, boolean needsUnwrappingHelp) {
        // Collects the objects into a JSONArray and serialises it, so the escaping comes from the
        // library. An empty list gives [].
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size(); ++i) {
            a.put(list.get(i));
        }
        return a.toString();
    }

    /**
     * Registers a JavaScript observer for a named native notification. parameterValues must start
     * with the short name and an observer identifier, as in ["name", "obs1"]. When the
     * notification is posted, the observer sends a Notification postNotification message carrying
     * both strings and the notification's JSON. There is no callback id and no reply to this
     * request.
     */
    public static void Notification_registerObserver_withMessage( final RalnevanTunnelClient tunnelClient,
            final Activity webView, JSONObject incomingMsg) {
            final JSONArray parameterValues;
            try {
                parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
                return;
            }

            // Needs at least two entries; an array of zero or one element is logged and ignored.
            if (parameterValues.length() == 0 || parameterValues.length() < 2) {
                MLog.e("MBJSAPITunnel", "Notifications registerObserver Invalid number of Parameters");
                return;
            }

            String tmpShortName;
            String tmpIdentifier;

            try {
                tmpShortName = parameterValues.getString(0);
                tmpIdentifier = parameterValues.getString(1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                return;
            }
            final String shortName = tmpShortName;
            final String identifier = tmpIdentifier;
            if (identifier == null) {
                MLog.e("MBJSAPITunnel", "Notification Observer Identifier is null!");
                return;
            }
            MLog.d("MBJSAPITunnel", "Notification_registerObserver_withMessage shortName=" + shortName +" identifier=" + identifier);

            // Does the notification exist?
            Notification n = Notification.__private.notification(shortName);

            // Short names unknown to Notification.__private.notification are rejected before any
            // observer is added. The object looked up is used only for this check.
            if(n == null)
            {
                MLog.e("MBJSAPITunnel", "JS Tried to observe a notifiction that doesn't exist in native! " + shortName);
                return;
            }

            // The observer is added to the NotificationCenter first and recorded in the map
            // afterwards, so a replaced observer is removed only after its successor is in place.
            Observer observer = NotificationCenter.__private.getInstance().addObserver(shortName, new NotificationCenter.INotificationCenterCallback() {

                @Override
                public void onNotificationReceived(Notification __notification) {
                    // The message looks like {interface: <name>, method: <name>, parameterValues:[...]}
                    JSONObject response = new JSONObject();
                    try {
                        // The outgoing message is built with JSONObject, so the library escapes
                        // the strings, unlike the hand-built replies of the API handlers.
                        response.put("interface", "Notification");
                        response.put("method", "postNotification");

                        JSONArray params = new JSONArray();
                        params.put(shortName);
                        params.put(identifier);
                        // The payload is the posted Notification's own toJson(), placed after the
                        // name and the identifier.
                        params.put(__notification.toJson());
                        response.put("parameterValues", params);
                        tunnelClient.receiveMessage(response.toString());
                    }
                    catch (JSONException e) {
                        MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                    }
                }
            });
            // Keyed by identifier, so that several observers may watch the same short name.
            Observer previous;
            synchronized(_notificationObservers){
                // A repeated identifier replaces the stored observer, and the earlier one is
                // removed from the NotificationCenter below. The map
                // is a plain HashMap, so every access takes its lock.
                previous = _notificationObservers.put(identifier, observer);
            }
            if (previous != null) {
                NotificationCenter.__private.getInstance().removeObserver(previous);
            }
    }

    /**
     * Stops a JavaScript observer. It requires the same two strings as registration, and the short
     * name must still name a known notification, but the observer is found by identifier alone.
     */
    public static void Notification_deregisterObserver_withMessage( final RalnevanTunnelClient tunnelClient,
            final Activity webView, JSONObject incomingMsg) {
            final JSONArray parameterValues;
            try {
                parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
                return;
            }

            // As in registration, fewer than two parameters end the request with a log line.
            if (parameterValues.length() == 0 || parameterValues.length() < 2) {
                MLog.e("MBJSAPITunnel", "Notifications deregisterObserver Invalid number of Parameters");
                return;
            }

            String shortName;
            String identifier;

            try {
                shortName = parameterValues.getString(0);
                identifier = parameterValues.getString(1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                return;
            }
            if (identifier == null) {
                MLog.e("MBJSAPITunnel", "Notification Observer Identifier is null!");
                return;
            }
            MLog.d("MBJSAPITunnel", "Notification_deregisterObserver_withMessage shortName=" + shortName + " identifier=" + identifier);

            // Does the notification exist?
            Notification n = Notification.__private.notification(shortName);
            if(n == null)
            {
                MLog.e("MBJSAPITunnel", "JS Tried to stop observing a notifiction that doesn't exist in native! " + shortName);
                return;
            }

            Observer o;
            synchronized(_notificationObservers){
                // o is null when no observer was stored under identifier, and that null is what
                // gets passed to removeObserver.
                o = _notificationObservers.remove(identifier);
            }
            NotificationCenter.__private.getInstance().removeObserver(o);
    }

    /**
     * Posts a native notification on behalf of JavaScript: parameterValues holds the short name at
     * 0 and a JSON object of fields at 1. Nothing is sent back.
     */
    public static void Notification_post_withMessage( final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
            return;
        }

        if (parameterValues.length() == 0 || parameterValues.length() < 2) {
            MLog.e("MBJSAPITunnel", "Notifications post Invalid number of Parameters");
            return;
        }

        String notificationName = "";
        try {
            // If the name cannot be read, it stays the empty string; the failure is logged, and
            // the lookup below still runs with that name.
            notificationName = parameterValues.getString(0);
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
        }
        MLog.d("MBJSAPITunnel", "Notification_post_withMessage: classname=" + notificationName);

        Notification n = Notification.__private.notification(notificationName);

        if(n != null)
        {
            JSONObject notifyParameters;
            try {
                // A slot 1 that is not an object throws here; the catch logs the error and nothing
                // is posted.
                notifyParameters = parameterValues.getJSONObject(1);
                // The looked-up notification is filled from the JSON before it is handed to the
                // NotificationCenter.
                n.initWithJson(notifyParameters);
                NotificationCenter.__private.getInstance().postNotification(n);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
            }
        }
        else
        {
            MLog.e("MBJSAPITunnel", "JS Tried to post a notifiction that doesn't exist in native! " + notificationName);
            return;
        }
    }
}
