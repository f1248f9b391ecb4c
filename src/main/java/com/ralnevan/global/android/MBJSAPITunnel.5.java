package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes tunnel messages from a web page to Service calls. Each handler parses the JSON-array
 * string under "parameterValues" and calls the service. Where the service takes a callback, the
 * handler answers through tunnelClient.receiveMessage with a JSON object: the callback's values in
 * order under "parameterValues", plus a "callback" id read from the incoming parameters.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {
	/**
	 * Opens the friend picker with maxFriendsToSelect from parameterValues[0]; the callback id
	 * sits at the index chosen below.
	 */
	private static void SocialService_openFriendPicker(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		MLog.v("MBJSAPITunnel", "SocialService_openFriendPicker");

		JSONArray parameterValues;
		try {
			// The message is dropped with no reply if "parameterValues" is missing or not a JSON
			// array string, because the callback id cannot be found without it.
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		} catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			return;
		}
		// The callback id comes from "functions" if present, otherwise from the last parameter.
		final String _functionsStr_ = incomingMsg.optString("functions");
		final int _i_;
		// optString gives "" when "functions" is absent, which picks the fallback. With
		// "functions" = "[3]", the id is parameterValues[3]. A missing or non-numeric first entry
		// gives -1, and so does an empty parameterValues in the fallback; either way the reply
		// then carries callback "-1".
		if (!"".equals(_functionsStr_)) {
			try {
				_i_ = new JSONArray(_functionsStr_).optInt(0, -1);
			} catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				// A "functions" value that is not a JSON array ends the call silently, before any
				// callback exists to report it.
				return;
			}
		} else {
			// For ["a","b","c","7"] the length is 4, so the id is "7" at index 3.
			_i_ = parameterValues.length() - 1;
		}

		// Built before the parameters are read so a bad parameter can still be answered. The reply
		// lists status, error, picked friends and invited friends in that order, since the page
		// reads them by position. Each value is encoded according to needsUnwrappingHelp().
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
			// Any exception while reading the parameter, not only JSONException, becomes a reply
			// with the invalid-parameter values.
			maxFriendsToSelect = getFromJsonArray_int(parameterValues, 0);
		} catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter " + "maxFriendsToSelect"
					+ " from incoming message: " + e.getMessage());
			// The service is not called on this path; the page gets only this invalid-parameter
			// reply.
			SocialService_openFriendPicker_callCallback(_callback_);
			return;
		}

		Service.openFriendPicker(
			webView,
			maxFriendsToSelect,
			_callback_
		);
	}

	/**
	 * Answers a bad parameter by passing the invalid-parameter value for every callback slot; the
	 * casts narrow the helpers' results to the callback's parameter types.
	 */
	private static void SocialService_openFriendPicker_callCallback(Service.IOpenFriendPickerCallback callback) {
		callback.onComplete(
			getInvalidParamValue_DismissableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(),
			(java.util.List<User>)getInvalidParamValue_List(),
			(java.util.List<User>)getInvalidParamValue_List()
		);
	}

	/**
	 * Opens a document at the path in parameterValues[0].
	 */
	private static void SocialService_openDocument(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// Reply order is status, then error.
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

	/**
	 * Opens the diary writer with subject, body and imageUrl at indexes 0 to 2.
	 */
	private static void SocialService_openDiaryWriter(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// Reply order is status, error, then the isWrote flag.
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
		// Parameters are read in order and the first failure ends the call, so at most one
		// invalid-parameter reply is sent and later parameters are not read.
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

	/**
	 * Opens the minimail sender with userId, subject and body at indexes 0 to 2; in the fallback
	 * case the callback id must follow them as the last entry.
	 */
	private static void SocialService_openMinimailSender(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// Reply order is status, error, then the isSent flag.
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

	/**
	 * Login takes no arguments from the message; parameterValues is parsed only to locate the
	 * callback id.
	 */
	private static void SocialService_executeLogin(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// The reply carries a CancelableAPIStatus rather than the dismissable status used by the
		// dialog-style calls.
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
		callback.onComplete(
			getInvalidParamValue_CancelableAPIStatus(),
			(com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error()
		);
	}

	/**
	 * Logs in with a keys list at index 0 and a values list at index 1.
	 */
	private static void SocialService_executeLoginWithParams(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// keys and values travel as two separate lists; nothing here checks that their lengths
		// match.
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

	/**
	 * Logout takes no arguments; parameterValues is parsed only to locate the callback id.
	 */
	private static void SocialService_executeLogout(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

		// The reply carries a SimpleAPIStatus.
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

	/**
	 * No callback exists for this call, so a missing or unreadable user is only logged and the
	 * page gets no reply.
	 */
	private static void SocialService_openUserProfile(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

	/**
	 * Ignores incomingMsg entirely; any parameters sent are discarded.
	 */
	private static void SocialService_showCommunityUI(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		MLog.v("MBJSAPITunnel", "SocialService_showCommunityUI");
		com.ralnevan.global.android.social.common.Service.showCommunityUI(
			webView
		);
	}

	/**
	 * Has no callback: a bad gravity at index 0 or theme at index 1 is only logged, and the button
	 * is not shown.
	 */
	private static void SocialService_showCommunityButton(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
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

	/**
	 * Ignores incomingMsg entirely, like showCommunityUI.
	 */
	private static void SocialService_hideCommunityButton(
		final RalnevanTunnelClient tunnelClient,
		Activity webView,
		JSONObject incomingMsg)
	{
		MLog.v("MBJSAPITunnel", "SocialService_hideCommunityButton");
		com.ralnevan.global.android.social.common.Service.hideCommunityButton(
			webView
		);
	}

}
