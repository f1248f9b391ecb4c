package com.ralnevan.global.android.data.util;

import com.ralnevan.global.android.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the strings that carry models to tunnel clients that need unwrapping help.
 */
public final class TunnelTransmittableUtil {
	private static final String TAG = TunnelTransmittableUtil.class.getSimpleName();

	/**
	 * The tunnel's own keys carry this prefix; MBJSAPITunnel strips it from incoming keys, so a
	 * model sent back by the JavaScript side reads as before.
	 */
	private static final String NAME_MANGLING_PREFIX = "__\u0ca0";

	/**
	 * Returns a copy of the model's JSON with its type name under "__\u0ca0type", so the
	 * JavaScript side can rebuild a model of that type. For example ("User", {"id":"1"}) gives
	 * {"id":"1","__\u0ca0type":"User"}. The given object is not changed.
	 */
	public static String generateStringForTunnel(String typeName, JSONObject json) {
		try {
			JSONObject tagged = new JSONObject(json.toString());
			tagged.put(NAME_MANGLING_PREFIX + "type", typeName);
			return tagged.toString();
		} catch (JSONException e) {
			MLog.e(TAG, "Failed to tag " + typeName + " for the tunnel: " + e.getMessage());
			return json.toString();
		}
	}
}
