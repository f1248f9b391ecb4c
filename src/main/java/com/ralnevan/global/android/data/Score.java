package com.ralnevan.global.android.data;

import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user's score on a leaderboard.
 */
public class Score implements TunnelTransmittable {
	private String mUserId;
	private double mScoreValue;
	private String mDisplayValue;
	private int mRank;

	public Score() {
	}

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }
	public double getScoreValue() { return mScoreValue; }
	public void setScoreValue(double scoreValue) { mScoreValue = scoreValue; }
	public String getDisplayValue() { return mDisplayValue; }
	public void setDisplayValue(String displayValue) { mDisplayValue = displayValue; }
	public int getRank() { return mRank; }
	public void setRank(int rank) { mRank = rank; }

	/**
	 * @return the score as JSON; null strings are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", mUserId);
			json.put("displayValue", mDisplayValue);
			json.put("rank", mRank);
			json.put("scoreValue", mScoreValue);
		} catch (JSONException e) {
			// Only a NaN or infinite score value is refused; being put last, only it is left out.
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("Score", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		if (json.has("userId")) setUserId(json.optString("userId"));
		if (json.has("scoreValue")) setScoreValue(json.optDouble("scoreValue", 0));
		if (json.has("displayValue")) setDisplayValue(json.optString("displayValue"));
		if (json.has("rank")) setRank(json.optInt("rank"));
	}
}
