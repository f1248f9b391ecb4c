package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Remote (push) notifications to other users. Calls are forwarded to the
 * {@link IRemoteNotificationImpl} that {@link RemoteNotificationImpl} installs when it loads.
 */
public class RemoteNotification {
	private static IRemoteNotificationImpl _impl;

	static {
		// RemoteNotificationImpl registers itself through setRemoteNotificationImpl when its class
		// loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.RemoteNotificationImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link IRemoteNotificationImpl#send}; the response is null on error. */
	public interface ISendCallback {
		void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse response);
	}

	/** Callback of {@link RemoteNotification#sendToUser}; the response is null on error. */
	public interface ISendToUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse response);
	}

	/** Callback of {@link RemoteNotification#setRemoteNotificationsEnabled}. */
	public interface ISetRemoteNotificationsEnabledCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	/** Callback of {@link RemoteNotification#getRemoteNotificationsEnabled}; enabled is false on error. */
	public interface IGetRemoteNotificationsEnabledCallback {
		void onComplete(SimpleAPIStatus status, Error error, boolean enabled);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setRemoteNotificationImpl(IRemoteNotificationImpl impl) {
		_impl = impl;
	}

	/**
	 * Sends a notification to the user. The payload has no badge, so badge is not sent.
	 * extraKeys.get(i) names extraValues.get(i); pairs past the shorter list are dropped, and a
	 * null list gives no extras.
	 */
	public static void sendToUser(User user, String message, int badge, String sound, String collapseKey,
			String style, String iconUrl, List<String> extraKeys, List<String> extraValues,
			final ISendToUserCallback onComplete) {
		RemoteNotificationPayload payload = new RemoteNotificationPayload();
		payload.setMessage(message);
		payload.setSound(sound);
		payload.setCollapseKey(collapseKey);
		payload.setStyle(style);
		payload.setIconUrl(iconUrl);
		if (extraKeys != null && extraValues != null) {
			for (int i = 0; i < extraKeys.size() && i < extraValues.size(); i++) {
				payload.putExtra(extraKeys.get(i), extraValues.get(i));
			}
		}
		_impl.send(user, payload, new ISendCallback() {
			public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse response) {
				onComplete.onComplete(status, error, response);
			}
		});
	}

	/** Turns notifications to the current user on or off. */
	public static void setRemoteNotificationsEnabled(boolean enabled, ISetRemoteNotificationsEnabledCallback onComplete) {
		_impl.setRemoteNotificationsEnabled(enabled, onComplete);
	}

	/** Reads whether notifications to the current user are on. */
	public static void getRemoteNotificationsEnabled(IGetRemoteNotificationsEnabledCallback onComplete) {
		_impl.getRemoteNotificationsEnabled(onComplete);
	}
}
