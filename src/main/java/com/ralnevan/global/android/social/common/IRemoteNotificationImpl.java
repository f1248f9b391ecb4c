package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.User;

/**
 * What {@link RemoteNotification} forwards to; sendToUser builds the payload for send.
 */
public interface IRemoteNotificationImpl {
	/** Sends the payload to the user. */
	void send(User user, RemoteNotificationPayload payload, RemoteNotification.ISendCallback onComplete);

	void setRemoteNotificationsEnabled(boolean enabled, RemoteNotification.ISetRemoteNotificationsEnabledCallback onComplete);

	void getRemoteNotificationsEnabled(RemoteNotification.IGetRemoteNotificationsEnabledCallback onComplete);
}
