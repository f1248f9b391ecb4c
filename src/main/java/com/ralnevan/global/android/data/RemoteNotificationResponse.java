package com.ralnevan.global.android.data;

import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's record of a sent remote notification.
 */
public class RemoteNotificationResponse implements TunnelTransmittable {
	private String mResponseId;
	private String mPublishedTimestamp;
	private RemoteNotificationPayload mPayload;

	public RemoteNotificationResponse() {
	}

	public String getResponseId() { return mResponseId; }
	public void setResponseId(String responseId) { mResponseId = responseId; }
	public String getPublishedTimestamp() { return mPublishedTimestamp; }
	public void setPublishedTimestamp(String publishedTimestamp) { mPublishedTimestamp = publishedTimestamp; }
	public RemoteNotificationPayload getPayload() { return mPayload; }
	public void setPayload(RemoteNotificationPayload payload) { mPayload = payload; }

	/**
	 * @return the response as JSON with the payload as an object; null fields are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("responseId", mResponseId);
			json.put("publishedTimestamp", mPublishedTimestamp);
			json.put("payload", mPayload == null ? null : mPayload.toJson());
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("RemoteNotificationResponse", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields; a payload object gives a new payload.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		if (json.has("responseId")) setResponseId(json.optString("responseId"));
		if (json.has("publishedTimestamp")) setPublishedTimestamp(json.optString("publishedTimestamp"));
		JSONObject payload = json.optJSONObject("payload");
		if (payload != null) {
			RemoteNotificationPayload p = new RemoteNotificationPayload();
			p.updateWithJsonObjectFromTunnel(payload);
			setPayload(p);
		}
	}
}
