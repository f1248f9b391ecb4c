/*
 * Builds the JSON body of one session heartbeat. The constructor captures device, app, SDK,
 * region, user and market values once from the platform singletons; toJsonObject then writes fixed
 * event fields plus the app version and current time read at call time, adding each captured value
 * only when it is non-empty.
 */
package com.ralnevan.android.analytics;

import android.os.Build;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Session;
import com.ralnevan.android.TrackingReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHeartbeatEvent  {

	/**
	 * Wire key names of the JSON payload; renaming one changes what the server receives.
	 */
	private static final String KEY_APP_VERSION = "arel";
	private static final String KEY_EVENT_TIMESTAMP = "evts";
	private static final String KEY_EVENT_CLASS = "evcl";
	private static final String KEY_EVENT_ID = "evid";
	private static final String KEY_OS_REVISION = "osrev";
	private static final String KEY_SOURCE_TYPE = "srcty";
	private static final String KEY_PLATFORM_NAME = "pltfmsku";

	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_ANDROID_ID = "a_id";
	private static final String KEY_BUNDLE_ID = "bundle_identifier";
	private static final String KEY_SDK_TYPE = "sdk_type";
	private static final String KEY_SDK_VERSION = "sdk_version";
	private static final String KEY_INSTALL_REFERRER = "install_referrer";
	private static final String KEY_APP_ID = "asku";
	private static final String KEY_HW_REVISION = "hwrev";
	private static final String KEY_MODEL_NAME = "hwty";
	private static final String KEY_REGION_INFO = "srvc";
	private static final String KEY_USER_ID = "uid";
	private static final String KEY_MARKET_INFO = "market";

	private String time_stamp;
	private String device_id;
	private String a_id;
	private String bundle_id;
	private String sdk_type;
	private String sdk_version;
	private String install_referrer;
	private String region_info;
	private String hw_revision;
	private String model_name;
	private String app_id;
	private String user_id;
	private String market_info;
	
	public SessionHeartbeatEvent() {
		this.device_id = EventBase.getDeviceIdHash();
		this.a_id = EventBase.getAndroidId();
		this.bundle_id = EventBase.getSdkMbgBundleIdentifier();
		this.sdk_type = EventBase.getSdkType();
		this.sdk_version = Ralnevan.getSdkVersion();
		// The referrer lookup uses the activity ActivityStorage reports as current when the event
		// is constructed.
		this.install_referrer = TrackingReceiver.getInstallReferrer(ActivityStorage.getInstance().getCurrent());
		this.app_id = Platform.getInstance().getAppId();
		this.hw_revision = Platform.getPlatformHardware();
		this.model_name = android.os.Build.MODEL;
		// region_info stays null outside the JP and KR cases, so srvc is left out of the JSON.
		if (Platform.isJP()) {
			this.region_info = "JP";
		} else if (Platform.isKR()) {
			this.region_info = "KR";
		}
		this.user_id = Session.getInstance().getUserId();
		this.market_info = Platform.getInstance().getMarketCode().toShortString();
	}
	
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			// Version and timestamp are read when the JSON is built, not when the event is
			// constructed.
			obj.put(KEY_APP_VERSION, Integer.toString(Platform.getInstance().getAppVersion()));
			obj.put(KEY_EVENT_TIMESTAMP, Long.toString(System.currentTimeMillis()));
			obj.put(KEY_EVENT_CLASS, "PLUS");
			obj.put(KEY_EVENT_ID, "SHB");
			obj.put(KEY_OS_REVISION, "Android " + android.os.Build.VERSION.RELEASE);
			obj.put(KEY_SOURCE_TYPE, "PC");
			obj.put(KEY_PLATFORM_NAME, "ANDROID");
			// Null or empty values are omitted rather than written as empty strings.
			if (device_id != null && device_id.length() != 0) {
				obj.put(KEY_DEVICE_ID, device_id);
			}
			if (a_id != null && a_id.length() != 0) {
                obj.put(KEY_ANDROID_ID, a_id);
            }
			if (bundle_id != null && bundle_id.length() != 0) {
	            obj.put(KEY_BUNDLE_ID, bundle_id);
	        }
			if (sdk_type != null && sdk_type.length() != 0) {
	            obj.put(KEY_SDK_TYPE, sdk_type);
	        }
			if (sdk_version != null && sdk_version.length() != 0) {
                obj.put(KEY_SDK_VERSION, sdk_version);
            }
			if (install_referrer != null && install_referrer.length() != 0) {
                obj.put(KEY_INSTALL_REFERRER, install_referrer);
            }
			if (app_id != null && app_id.length() != 0) {
                obj.put(KEY_APP_ID, app_id);
            }
			// A non-empty time_stamp overwrites the evts value written above, since put replaces
			// an existing key.
			if (time_stamp != null && time_stamp.length() != 0) {
	            obj.put(KEY_EVENT_TIMESTAMP, time_stamp);
	        }
			if (hw_revision != null && hw_revision.length() != 0) {
				obj.put(KEY_HW_REVISION, hw_revision);
			}
			if (model_name != null && model_name.length() != 0) {
				obj.put(KEY_MODEL_NAME, model_name);
			}
			if (region_info != null && region_info.length() != 0) {
				obj.put(KEY_REGION_INFO, region_info);
			}
			if (user_id != null && user_id.length() != 0) {
				obj.put(KEY_USER_ID, user_id);
			}
			if (market_info != null && market_info.length() != 0) {
                obj.put(KEY_MARKET_INFO, market_info);
            }
		}
		catch (JSONException e) {
			// On a JSONException the fields put so far are kept and the partly filled object is
			// still returned.
			e.printStackTrace();
		}
		
		return obj;
	}
}
