/*
 * Handles C2DM broadcasts. A registration intent stores the registration id in private shared
 * preferences and then announces it with a local broadcast. A message intent is dropped if it is
 * flagged as deleted messages. Otherwise it goes to the registered listener when Ralnevan reports
 * a current activity, or becomes a status-bar notification when it does not. The notification path
 * builds its data with extractPayloadFromIntent and may download an icon over HTTP on a background
 * thread. The static _context and _listener fields are shared by the instance and static methods.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMBaseReceiver extends BroadcastReceiver {

	// Notification Constants
	public static final String EXTRA_EVENT_TYPE = "event_type";
	public static final String EVENT_TYPE_REGISTRATION = "REGISTRATION";
	public static final String STYLE_NORMAL = "normal";
	public static final String STYLE_LARGEICON = "largeIcon";
	
	/**
	 * Passed to notify together with the collapse key as the tag, so a notification replaces an
	 * earlier one only when both have the same collapse key.
	 */
	public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REGISTRATION_ID_KEY = "dm_registration";

	private static final String TAG = "C2DMBaseReceiver";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String DELETED_MESSAGES = "deleted_messages";
	
	/**
	 * Cached from the latest onReceive, or filled lazily by getRegistrationId from the current
	 * activity's application context, so static callers can reach preferences without passing a
	 * context.
	 */
	private static Context _context = null;
	private static RemoteNotification.RemoteNotificationListener _listener = null;
	
	/**
	 * Action of the local broadcast sent after a registration id is saved: the canonical class
	 * name followed by ".Result".
	 */
	public static String getBroadcastAction() {
		return C2DMBaseReceiver.class.getCanonicalName() + ".Result";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.i(TAG, "Received Intent: " + intent.toString());
		_context = context;

		// Only these two actions are handled; any other action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			_handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			String messageType = (String) intent.getExtras().get(MESSAGE_TYPE);
			// A missing message_type counts as an ordinary message.
			if (messageType == null || !messageType.equals(DELETED_MESSAGES)) {
				_handleMessage(context, intent);
			}
		}
	}

	/**
	 * Sets the listener for handling Remote Notifications.
	 *
	 * @param listener new RemoteNotificationListener
	 */
	public static void setListener(RemoteNotification.RemoteNotificationListener listener) {
		_listener = listener;
	}

	/**
	 * Returns "" when no context can be found or no id is stored, so callers test length rather
	 * than null.
	 */
	public static String getRegistrationId() {
		String out = "";
		if (_context == null) {
			Activity activity = (Activity)Ralnevan.getCurrentActivity();
			if (activity != null) {
				_context = activity.getApplicationContext();
			}
		}
		if (_context != null) {
			out = _context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID_KEY, "");
			if (out.length() > 0) {
				MLog.v(TAG, "Got stored C2DM registration key.");
			} else {
				MLog.v(TAG, "No stored C2DM registration key to be recovered.");
			}
		} else {
			MLog.v(TAG, "Context == null");
		}
		return out;
	}

	protected static void setRegistrationId(Context context, String registrationId) {
		// First save.
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REGISTRATION_ID_KEY, registrationId);
		// The write is committed before the broadcast below, so a receiver that calls
		// getRegistrationId on that event reads the new value.
		editor.commit();

		// Try to notify SDK app.
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(new Intent(getBroadcastAction()).putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_REGISTRATION));

		MLog.v(TAG, "C2DM registration key set");
	}

	public static void displayStatusBarNotification(Context context,
			Intent intent) {
		// Stays "" if the application label cannot be read.
		CharSequence contentTitle = "";
		try {
			if (context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0) != null) {
				contentTitle = context.getPackageManager().getApplicationLabel(
						context.getPackageManager().getApplicationInfo(
								context.getPackageName(), 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final RemoteNotificationPayload rnp = extractPayloadFromIntent(intent);
		CharSequence tickerText = rnp.getMessage();

		CharSequence contentText = rnp.getMessage();
		Intent notificationIntent = null;

		int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		// getIdentifier returns 0 when the app has no drawable named "icon", and then no
		// notification is posted at all.
		if (icon <= 0) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(icon, tickerText, System.currentTimeMillis());
		notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The payload extras are written back as one JSON string under "extras", the same shape
		// extractPayloadFromIntent reads, so the launched activity can parse them the same way.
		notificationIntent.putExtra("message", rnp.getMessage());
		try {
			final Map<String, String> extras = rnp.getExtras();
			final JSONObject j = new JSONObject();
			for (final String key : extras.keySet()) {
				j.put(key, extras.get(key));
			}
			notificationIntent.putExtra("extras", j.toString());
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// The current time, cut to an int, is the request code, so each notification gets its own
		// PendingIntent rather than one whose extras are overwritten by FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.defaults = 0;

		// These view ids are looked up by name in the app's own resources, and each must resolve
		// to a positive id for the custom layout to be used.
		int imageResId = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
		int titleResId = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
		int textResId = context.getResources().getIdentifier("notification_text", "id", context.getPackageName());
		int timeResId = context.getResources().getIdentifier("notification_time", "id", context.getPackageName());
		int layoutResId = 0;
		String dateTime = null;
		if (STYLE_LARGEICON.equals(rnp.getStyle())) {
			layoutResId = context.getResources().getIdentifier("notification_largeicon", "layout", context.getPackageName());
			dateTime = DateFormat.getInstance().format(new Date());
		} else {
			layoutResId = context.getResources().getIdentifier("notification_normal", "layout", context.getPackageName());
			// The normal style shows only the time in US form, for example "3:05 PM", while
			// largeIcon uses the default date and time format.
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("h:mm a", Locale.US);
			dateTime = sdfDateTime.format(new Date(System.currentTimeMillis()));
		}

		// The custom layout needs API level 9 or higher, all five resources, and either an icon
		// URL or the largeIcon style. A normal-style payload with an empty iconUrl therefore takes
		// the standard setLatestEventInfo path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && layoutResId > 0 && imageResId > 0 && titleResId > 0 && textResId > 0 && timeResId > 0 &&
				((rnp.getIconUrl() != null && rnp.getIconUrl().length() > 0) || STYLE_LARGEICON.equals(rnp.getStyle()))) {
			RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutResId);
			if (rnp.getIconUrl() == null || rnp.getIconUrl().length() == 0) {
				contentView.setImageViewResource(imageResId, icon);
			} else {
				// This is a blocking network call on the calling thread, and it falls back to the
				// app icon when it returns null.
				Bitmap bm = _fetchImage(rnp.getIconUrl());
				if (bm != null) {
					contentView.setImageViewBitmap(imageResId, bm);
				} else {
					MLog.e(TAG, "Invalid icon URL: " + rnp.getIconUrl());
					contentView.setImageViewResource(imageResId, icon);
				}
			}
			contentView.setTextViewText(titleResId, contentTitle);
			contentView.setTextViewText(textResId, contentText);
			contentView.setTextViewText(timeResId, dateTime);
			n.contentView = contentView;
		} else {
			n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		}

		// The notification is removed once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = contentIntent;
		notificationManager.notify(rnp.getCollapseKey(), C2DM_BASE_RECEIVER_NOTIFICATION_ID, n);
	}
	
	/**
	 * Returns def both when the key is absent and when its value is not a string or is null.
	 */
	private static String _getStringFromBundle(Bundle b, String key, String def) {
		String out = b.getString(key);
		if (out == null) {
			out = def;
		}
		return out;
	}

	/**
	 * Missing fields get defaults: style "normal", extras "{}", and "" for everything else. If the
	 * extras string is not valid JSON, the exception is logged and the payload is returned with an
	 * empty extras map.
	 */
	public static RemoteNotificationPayload extractPayloadFromIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
		final String message = _getStringFromBundle(extras, "message", "");
		final String style = _getStringFromBundle(extras, "style", STYLE_NORMAL);
		final String sound = _getStringFromBundle(extras, "sound", "");
		final String collapseKey = _getStringFromBundle(extras, "collapseKey", "");
		final String iconUrl = _getStringFromBundle(extras, "iconUrl", "");
		final Map<String, String> resultExtras = new HashMap<String, String>();

		final RemoteNotificationPayload payload = new RemoteNotificationPayload(message);
		payload.setStyle(style);
		payload.setCollapseKey(collapseKey);
		payload.setIconUrl(iconUrl);
		payload.setSound(sound);

		try {
			final JSONObject json = new JSONObject(_getStringFromBundle(extras, "extras", "{}"));
			final Iterator<String> keys = json.keys();
			while(keys.hasNext()) {
				final String key = keys.next();
				// optString converts numbers and booleans to their string form, so {"n":1} is
				// stored as "1".
				final String val = json.optString(key);
				if (val != null) {
					resultExtras.put(key, val);
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		payload.setExtras(resultExtras);

		return payload;
	}

	/**
	 * An error outranks an unregistered flag, and both outrank a new id, so an id is stored only
	 * when neither is present.
	 */
	private void _handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			MLog.e(TAG, "Error on registration:" + intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			MLog.v(TAG, "Unregistered.");
		} else if (registration != null) {
			setRegistrationId(context, registration);
			MLog.d(TAG, "Registration ID set.");
		}
	}

	private void _handleMessage(final Context context, final Intent intent) {
		Activity activity = (Activity)Ralnevan.getCurrentActivity();
		// With no activity in front, the message becomes a status-bar notification; otherwise the
		// listener receives it and nothing is shown.
		if (activity == null) {
			if (extractPayloadFromIntent(intent).getIconUrl().length() == 0) {
				displayStatusBarNotification(context, intent);
			} else {
				// The icon is fetched over the network, which the main thread may not do.
				final PendingResult result = goAsync();
				// The PendingResult keeps the broadcast alive after onReceive returns, and
				// finish() must run only after the notification has been posted.
				new Thread(new Runnable() {
					public void run() {
						displayStatusBarNotification(context, intent);
						result.finish();
					}
				}).start();
			}
		} else {
			_notificationOccurred(context, intent);
		}
	}

	private void _notificationOccurred(Context context, Intent intent) {
		// Pass along the broadcast intent, with the notification data.
		_notifyListenersOfReceive(context, intent);    
	}

	/**
	 * Returns null on a malformed URL, a connection or read failure, or data the decoder cannot
	 * turn into a bitmap. The stream and connection are closed in every case.
	 */
	private static Bitmap _fetchImage(String src) {
	    Bitmap bm = null;
	    HttpURLConnection connection = null;
	    InputStream input = null;
	    try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();

	        bm = BitmapFactory.decodeStream(input);
	    } catch (MalformedURLException me) {
	        MLog.e(TAG, "Image URL is malformed: " + src);
	        me.printStackTrace();
	    } catch (Exception e) {
	        MLog.e(TAG, "Image not found at URL: " + src);
	        e.printStackTrace();
	    } finally {
	        if (input != null) {
	            try {
	                input.close();
	            } catch (Exception ce) {
	                ce.printStackTrace();
	            }
	        }
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }
	    return bm;
	}

	private static void _notifyListenersOfReceive(Context context, Intent intent) {
		// Without a listener set through setListener, the message is dropped silently.
		if (_listener != null) {
			_listener.handleReceive(context, intent);
		}
	}

}
