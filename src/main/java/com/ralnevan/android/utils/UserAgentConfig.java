/*
 * Holds SDK type and version strings that initialize reads from the host app's resources, falling
 * back to built-in defaults, plus fixed build constants.
 */
package com.ralnevan.android.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.ralnevan.android.ActivityStorage;

public class UserAgentConfig {

	static final String SDK_TYPE_DEFAULT = "native";

	public static final String RALNEVAN_CLIENT_TYPE = "nativesdk";
	public static final String RALNEVAN_CLIENT_VERSION = "1.4.4";
	public static final String RALNEVAN_CLIENT_BUILD_CONFIG = "release";
	public static final String RALNEVAN_CLIENT_BUILD_HASH = "g1fb109f";

	private static String sSDKType;
	private static String sSDKTypeWithOs;
	private static String sSDKVersion;

	/**
	 * Hidden constructor.
	 *
	 */
	private UserAgentConfig() {
	}

	/**
	 * Needs a current Activity in ActivityStorage. getIdentifier returns 0 when the app defines no
	 * such string, which selects the default. Until this runs, getTarget, getTargetWithOs and
	 * getSdkVersion return null.
	 */
	public static void initialize() {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		Resources resources = activity.getResources();
		int sdkTypeId = resources.getIdentifier("RalnevanSDKType", "string",
				activity.getPackageName());
		// A type set by the app is used unchanged for both fields; only the default gets the
		// suffix, giving native and native-android.
		if (sdkTypeId > 0) {
			sSDKType = resources.getString(sdkTypeId);
			sSDKTypeWithOs = sSDKType;
		} else {
			sSDKType = SDK_TYPE_DEFAULT;
			sSDKTypeWithOs = sSDKType + "-android";
		}

		int sdkVersionId = resources.getIdentifier("RalnevanSDKVersion", "string",
				activity.getPackageName());
		if (sdkVersionId > 0) {
			sSDKVersion = resources.getString(sdkVersionId);
		} else {
			sSDKVersion = RALNEVAN_CLIENT_VERSION;
		}
	}

	public static String getTarget() {
		return sSDKType;
	}

	public static String getTargetWithOs() {
		return sSDKTypeWithOs;
	}

	public static String getSdkVersion() {
		return sSDKVersion;
	}

	public static String getBuildHash() {
		return RALNEVAN_CLIENT_BUILD_HASH;
	}

	public static boolean isDebugBuild() {
		return "debug".equals(RALNEVAN_CLIENT_BUILD_CONFIG);
	}

}
