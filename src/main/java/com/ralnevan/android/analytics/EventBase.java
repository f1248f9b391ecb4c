/*
 * Static helpers for identity values shared by events, read from Platform and UserAgentConfig at
 * each call.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.Platform;
import com.ralnevan.android.utils.Crypt;
import com.ralnevan.android.utils.UserAgentConfig;

/**
 * Shared pieces of data between all events.
 */
public class EventBase {
    
    static public String getDeviceIdHash() {
        // Returns the SHA-1 hex digest of the device id, not the id itself.
        return Crypt.sha1Hex(Platform.getInstance().getDeviceId());
    }

    static public String getAndroidId() {
        return "android_id";
    }

    static public String getSdkMbgBundleIdentifier() {
        return Platform.getInstance().getCanonicalizedBundleIdentifier();
    }

	static public String getSdkType() {
	    return UserAgentConfig.getTargetWithOs();
	}
}
