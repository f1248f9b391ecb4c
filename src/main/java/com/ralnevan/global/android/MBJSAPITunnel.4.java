package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.PeopleImpl;
import com.ralnevan.global.android.social.common.Profanity;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.util.MLog;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API Tunnel implementation
 */
@SuppressWarnings("rawtypes")
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel {
	// Private Methods & Callbacks for methods in class People
	private static void People_getUsersForIds_callCallback(final People.IGetUsersCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List());
	}
	/**
	 * Handles a getFriendsForUser message from the web side. It reads user, howMany and offset
	 * from "parameterValues" by position, calls PeopleImpl.getFriends, and sends the result back
	 * through tunnelClient.
	 */
	private static void People_getFriendsForUser(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		MLog.v("MBJSAPITunnel", "People_getFriendsForUser");

		JSONArray parameterValues = null;
		int _callbackIndex_;
		final PeopleImpl.IGetFriendsCallback _callback_;

		try {
			parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
		}
		catch (JSONException e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameters from incoming message: " + e.getMessage());
			// No callback exists yet, so no reply of any kind is sent back for this message.
			return;
		}

		String functions = incomingMsg.optString("functions");
		if(!functions.isEmpty()) {
			try {
				JSONArray functionValues = new JSONArray(functions);
				// The first "functions" entry is an index into parameterValues, not a callback id.
				// If it is not an int, the index becomes -1 and the reply's callback falls back to
				// "-1".
				_callbackIndex_ = functionValues.optInt(0, -1);
			}
			catch (JSONException e) {
				MLog.e("MBJSAPITunnel", "Failed to create array from functions in incoming message: " + e.getMessage());
				return;
			}
		}
		else { // Without a functions list the callback is the last parameter
			// Example: parameterValues ["u", 10, 0, "cb7"] with no "functions" gives index 3, so
			// replies carry callback "cb7". An empty array gives -1, and replies then carry "-1".
			_callbackIndex_ = (parameterValues.length() - 1);
		}

		final JSONArray _parameterValues_ = parameterValues;	
		final int _callbackIndex2_ = _callbackIndex_;
		// The reply callback is built before any parameter is read, so a bad parameter can still
		// be answered through the same callback id.
		_callback_ = new PeopleImpl.IGetFriendsCallback() {
			@Override
		    public void onComplete(
		        final SimpleAPIStatus status,
		        final com.ralnevan.global.android.lang.Error error,
		        final List<User> result,
		        final int offset,
			    final int max) {	
				// The reply's values must stay in the order of onComplete's arguments, because the
				// web side reads them by position. The callback id is placed between quotes as it
				// stands.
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
			// Parameters are read in a fixed order: 0 user, 1 howMany, 2 offset. The first one
			// that fails sends the invalid-parameter reply and stops, so later parameters are
			// never read.
			user = getFromJsonArray_User(parameterValues, 0);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter user from incoming message: " + e.getMessage());
			People_getFriendsForUser_callCallback(_callback_);
			return;
		}
		final int howMany;
		try {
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

		// Every reply from here on, success or error, comes through _callback_.
		PeopleImpl.getFriends(user, howMany, offset, _callback_);
	}
	private static void People_getFriendsForUser_callCallback(final PeopleImpl.IGetFriendsCallback _callback_)   {
		// Fills each reply slot with its invalid-parameter value, so the web side gets the same
		// five-value shape as a real result.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List(), getInvalidParamValue_int(), getInvalidParamValue_int());
	}
	/**
	 * Same flow and parameter positions as People_getFriendsForUser, but it calls
	 * PeopleImpl.getFriendsWithGame.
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
			// Parameter 0 is the user; a failure here skips howMany and offset.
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
		// Keeps the five-value reply shape of IGetFriendsWithGameCallback on a parameter error.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_List(), getInvalidParamValue_int(), getInvalidParamValue_int());
	}

	// Private Methods & Callbacks for methods in class Profanity
	private static void Profanity_checkProfanity(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Profanity check: one parameter, text at position 0. Without "functions", the callback id
		// is taken from position 1 or later.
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
			// If text cannot be read, the caller still gets a reply with the invalid boolean value
			// rather than no answer.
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
		// Three-value reply (status, error, boolean), matching the shape of a real check result.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_boolean());
	}

	// Private Methods & Callbacks for methods in class RemoteNotification
	private static void RemoteNotification_sendToUser(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// sendToUser reads nine parameters from positions 0 to 8. Without "functions", the
		// callback id is therefore expected at position 9.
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
			// Position 1 is the message text. Position 0 (user) must already have been read, or
			// the method has returned.
			message = getFromJsonArray_String(parameterValues, 1);
		}
		catch (Exception e) {
			MLog.e("MBJSAPITunnel", "Failed to get parameter message from incoming message: " + e.getMessage());
			RemoteNotification_sendToUser_callCallback(_callback_);
			return;
		}
		final int badge;
		try {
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
			// extraKeys and extraValues are read as two separate lists, and their lengths are not
			// compared here. Any pairing of keys with values is left to
			// RemoteNotification.sendToUser.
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

		// Argument order here must match the positions read above: user, message, badge, sound,
		// collapseKey, style, iconUrl, extraKeys, extraValues.
		RemoteNotification.sendToUser(user, message, badge, sound, collapseKey, style, iconUrl, extraKeys, extraValues, _callback_);
	}
	private static void RemoteNotification_sendToUser_callCallback(final RemoteNotification.ISendToUserCallback _callback_)   {
		// Three-value reply with the invalid response value, sent when any of the nine parameters
		// fails to read.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), (RemoteNotificationResponse)getInvalidParamValue_RemoteNotificationResponse());
	}
	private static void RemoteNotification_getRemoteNotificationsEnabled(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Takes no parameters, so the only early exits are a bad "parameterValues" or "functions"
		// field, and neither sends a reply.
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
		

		// There is no parameter-error path here, so every reply comes from
		// RemoteNotification.getRemoteNotificationsEnabled.
		RemoteNotification.getRemoteNotificationsEnabled(_callback_);
	}
	private static void RemoteNotification_getRemoteNotificationsEnabled_callCallback(final RemoteNotification.IGetRemoteNotificationsEnabledCallback _callback_)   {
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error(), getInvalidParamValue_boolean());
	}
	private static void RemoteNotification_setRemoteNotificationsEnabled(final com.ralnevan.global.android.RalnevanTunnelClient tunnelClient, final Activity webView, final JSONObject incomingMsg)  {
		// Reads one boolean at position 0. The reply carries only status and error, with no result
		// value.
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
				// Two-value reply; the web side for this call expects no third slot.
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
			// A missing or non-boolean value at position 0 ends the call with the
			// invalid-parameter reply, and the setting is left unchanged here.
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
		// Two-value invalid-parameter reply, matching ISetRemoteNotificationsEnabledCallback.
		_callback_.onComplete(getInvalidParamValue_SimpleAPIStatus(), (com.ralnevan.global.android.lang.Error)getInvalidParamValue_Error());
	}
}
