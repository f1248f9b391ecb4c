package com.ralnevan.global.android.data;

import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The content of a remote notification: message, sound, style, icon, collapse key and extra
 * key/value pairs.
 */
public class RemoteNotificationPayload implements TunnelTransmittable {
	private String mMessage;
	private String mSound;
	private String mStyle;
	private String mIconUrl;
	private String mCollapseKey;
	private final Map<String, String> mExtras = new HashMap<String, String>();

	public RemoteNotificationPayload() {
	}

	public String getMessage() { return mMessage; }
	public void setMessage(String message) { mMessage = message; }
	public String getSound() { return mSound; }
	public void setSound(String sound) { mSound = sound; }
	public String getStyle() { return mStyle; }
	public void setStyle(String style) { mStyle = style; }
	public String getIconUrl() { return mIconUrl; }
	public void setIconUrl(String iconUrl) { mIconUrl = iconUrl; }
	public String getCollapseKey() { return mCollapseKey; }
	public void setCollapseKey(String collapseKey) { mCollapseKey = collapseKey; }

	/**
	 * @return the live map of extras, never null
	 */
	public Map<String, String> getExtras() {
		return mExtras;
	}

	/**
	 * Adds an extra; a repeated key keeps the last value.
	 */
	public void putExtra(String key, String value) {
		mExtras.put(key, value);
	}

	/**
	 * @return the payload as JSON with the extras as an object; null strings are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("message", mMessage);
			json.put("sound", mSound);
			json.put("style", mStyle);
			json.put("iconUrl", mIconUrl);
			json.put("collapseKey", mCollapseKey);
			json.put("extras", new JSONObject(mExtras));
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("RemoteNotificationPayload", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields; extras found are added to the current ones.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		if (json.has("message")) setMessage(json.optString("message"));
		if (json.has("sound")) setSound(json.optString("sound"));
		if (json.has("style")) setStyle(json.optString("style"));
		if (json.has("iconUrl")) setIconUrl(json.optString("iconUrl"));
		if (json.has("collapseKey")) setCollapseKey(json.optString("collapseKey"));
		JSONObject extras = json.optJSONObject("extras");
		if (extras != null) {
			for (Iterator<String> it = extras.keys(); it.hasNext();) {
				String key = it.next();
				putExtra(key, extras.optString(key));
			}
		}
	}
}
