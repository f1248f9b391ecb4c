package com.ralnevan.global.android.data;

import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Ralnevan user. Only the id is common to all platforms; see
 * {@link com.ralnevan.jp.android.data.MBJUser} for the profile fields.
 */
public class User implements TunnelTransmittable {
	private String mId;

	public User() {
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 * @return the user as JSON; null fields are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId);
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		// Subclasses send their own toJson under the same type name.
		return TunnelTransmittableUtil.generateStringForTunnel("User", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		if (json.has("id")) {
			setId(json.optString("id"));
		}
	}
}
