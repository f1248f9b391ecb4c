package com.ralnevan.android.social.common;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.Platform;

/**
 * A class for receiving remote notification payloads.
 * <p>
 * The {@link #setListener(RemoteNotificationListener)} method registers a callback that will be
 * executed when remote notifications are received.
 */
public class RemoteNotification {
	/**
	 * A callback interface for receiving remote notifications.
	 */
	public interface RemoteNotificationListener {
		/**
		 * Called when a new remote notification payload is received
		 * 
		 * @param context
		 * @param intent Intent containing payload data
		 */
		public void handleReceive( Context context, Intent intent );
	}

	/**
	 * Private so the class cannot be instantiated. Everything is reached through the static
	 * methods.
	 */
	private RemoteNotification() {
	}

	/**
	 * Sets a listener interface that will receive notification callbacks with payload data.
	 *
	 * @param listener A {@link RemoteNotificationListener} interface implementation
	 */
	public static void setListener( RemoteNotificationListener listener ) {
	    // JP and KR both hand the listener to the JP implementation. On other platforms it is
	    // dropped and never called.
	    if ( Platform.isJP() ) {
	        com.ralnevan.android.jp.social.common.JPRemoteNotification.setListener(listener);
	    } else if ( Platform.isKR() ) {
	        com.ralnevan.android.jp.social.common.JPRemoteNotification.setListener(listener);
	    }
	}

	/**
	 * Extracts the remote notification payload from a received intent
	 *
	 * @param intent Received intent
	 * @return {@link RemoteNotificationPayload}, or null if no platform matches
	 */
	public static RemoteNotificationPayload extractPayloadFromIntent( Intent intent ) {
	    // Stays null unless the platform is JP or KR. Callers must check for null before using the
	    // payload.
	    RemoteNotificationPayload retval = null;
        if ( Platform.isJP() ) {
            retval = com.ralnevan.android.jp.social.common.JPRemoteNotification.extractPayloadFromIntent(intent);
        } else if ( Platform.isKR() ) {
            retval = com.ralnevan.android.jp.social.common.JPRemoteNotification.extractPayloadFromIntent(intent);
        }
        return retval;
	}

	/**
	 * Displays a status bar notification for the received intent.
	 *
	 * @param context Application context
	 * @param intent Received intent
	 */
	public static void displayStatusBarNotification( Context context, Intent intent ) {
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPRemoteNotification.displayStatusBarNotification(context, intent);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPRemoteNotification.displayStatusBarNotification(context, intent);
        }
	}

	/**
	 * Sends remote notifications.
	 * Upon successful completion, onSuccess will be called with a
	 * {@link RemoteNotificationResponse}.
	 * In case of an error, onError will be called.
	 *
	 * @param remoteNotificationPayload Remote notification payload object to be sent
     * @param recipientId user id of the recipient
	 * @param delegate OnSendComplete interface implementation
	 */
	public static void send( String recipientId, RemoteNotificationPayload remoteNotificationPayload, OnSendComplete delegate ) {
        // recipientId comes first, before the payload, even though the parameter docs list the
        // payload first.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPRemoteNotification.send(recipientId, remoteNotificationPayload, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPRemoteNotification.send(recipientId, remoteNotificationPayload, delegate);
        }
	}

	/**
	 * A Callback interface for user-defined actions to be executed upon completion of send.
	 */
	public interface OnSendComplete {
		/**
		 * onSuccess is called when the send method succeeds.
		 */
		void onSuccess( RemoteNotificationResponse response );

		/**
		 * onError is called if there is a problem with the send method.
		 *
		 * @param error Action's error response
		 */
		void onError( com.ralnevan.android.Error error );
	}

	/**
	 * Callback for setRemoteNotificationsEnabled. onSuccess carries no value.
	 */
	public interface OnSetRemoteNotificationsEnabledComplete {
		void onSuccess();
		void onError(com.ralnevan.android.Error error);
	}


	/**
	 * Callback for getRemoteNotificationsEnabled. onSuccess carries the current enabled flag.
	 */
	public interface OnGetRemoteNotificationsEnabledComplete {
		void onSuccess(boolean enabled);
		void onError(com.ralnevan.android.Error error);
	}

	/**
	 * JP and KR share the JP implementation. On other platforms the callback is never invoked.
	 */
	public static void getRemoteNotificationsEnabled( OnGetRemoteNotificationsEnabledComplete onGetRemoteNotificationsEnabled ) {
		if ( Platform.isJP() ) {
			com.ralnevan.android.jp.social.common.JPRemoteNotification.getRemoteNotificationsEnabled(onGetRemoteNotificationsEnabled);
		} else if ( Platform.isKR() ) {
			com.ralnevan.android.jp.social.common.JPRemoteNotification.getRemoteNotificationsEnabled(onGetRemoteNotificationsEnabled);
		}
	}

	/**
	 * Same routing as the getter. When neither platform matches, enabled is not applied and no
	 * callback fires.
	 */
	public static void setRemoteNotificationsEnabled( boolean enabled, OnSetRemoteNotificationsEnabledComplete onSetRemoteNotificationsEnabledComplete ) {
		if ( Platform.isJP() ) {
			com.ralnevan.android.jp.social.common.JPRemoteNotification.setRemoteNotificationsEnabled(enabled, onSetRemoteNotificationsEnabledComplete);
		} else if ( Platform.isKR() ) {
			com.ralnevan.android.jp.social.common.JPRemoteNotification.setRemoteNotificationsEnabled(enabled, onSetRemoteNotificationsEnabledComplete);
		}
	}
}
