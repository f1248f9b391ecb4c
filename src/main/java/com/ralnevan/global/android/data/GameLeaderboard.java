/*
 * Holds one leaderboard's settings as a plain model and moves it across the JavaScript tunnel.
 * toJson writes each field under a key of the same name, and toJsonStringForTunnel tags that JSON
 * with the type name GameLeaderboard. updateWithJsonObjectFromTunnel reads the same keys back, so
 * JSON from toJson restores every field it holds.
 */
package com.ralnevan.global.android.data;

import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A leaderboard of the game.
 */
public class GameLeaderboard implements TunnelTransmittable {
	private String mId;
	private String mAppId;
	private String mTitle;
	private String mScoreFormat;
	private int mScorePrecision;
	private String mIconUrl;
	private boolean mReverse;
	private double mDefaultScore;
	private boolean mArchived;
	private String mPublished;
	private String mUpdated;

	public GameLeaderboard() {
	}

	public String getId() { return mId; }
	public void setId(String id) { mId = id; }
	public String getAppId() { return mAppId; }
	public void setAppId(String appId) { mAppId = appId; }
	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }
	public String getScoreFormat() { return mScoreFormat; }
	public void setScoreFormat(String scoreFormat) { mScoreFormat = scoreFormat; }
	public int getScorePrecision() { return mScorePrecision; }
	public void setScorePrecision(int scorePrecision) { mScorePrecision = scorePrecision; }
	public String getIconUrl() { return mIconUrl; }
	public void setIconUrl(String iconUrl) { mIconUrl = iconUrl; }
	public boolean getReverse() { return mReverse; }
	public void setReverse(boolean reverse) { mReverse = reverse; }
	public double getDefaultScore() { return mDefaultScore; }
	public void setDefaultScore(double defaultScore) { mDefaultScore = defaultScore; }
	public boolean getArchived() { return mArchived; }
	public void setArchived(boolean archived) { mArchived = archived; }
	public String getPublished() { return mPublished; }
	public void setPublished(String published) { mPublished = published; }
	public String getUpdated() { return mUpdated; }
	public void setUpdated(String updated) { mUpdated = updated; }

	/**
	 * @return the leaderboard as JSON; null strings are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A put with a null value removes the key instead of storing JSON null, which is how
			// unset string fields drop out of the result.
			json.put("id", mId);
			json.put("appId", mAppId);
			json.put("title", mTitle);
			json.put("scoreFormat", mScoreFormat);
			json.put("scorePrecision", mScorePrecision);
			json.put("iconUrl", mIconUrl);
			json.put("reverse", mReverse);
			json.put("archived", mArchived);
			json.put("published", mPublished);
			json.put("updated", mUpdated);
			json.put("defaultScore", mDefaultScore);
		} catch (JSONException e) {
			// Only a NaN or infinite default score is refused; being put last, only it is left out.
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		// A new JSON object is built on each call, so setter calls made since the last string show
		// up in the next one.
		return TunnelTransmittableUtil.generateStringForTunnel("GameLeaderboard", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		// The opt getters coerce the stored value, and a value that cannot be coerced gives the
		// empty string, 0 or false instead of throwing. For example, {"scorePrecision":"2"} sets
		// precision 2, while {"scorePrecision":"x"} sets 0.
		if (json.has("id")) setId(json.optString("id"));
		if (json.has("appId")) setAppId(json.optString("appId"));
		if (json.has("title")) setTitle(json.optString("title"));
		if (json.has("scoreFormat")) setScoreFormat(json.optString("scoreFormat"));
		if (json.has("scorePrecision")) setScorePrecision(json.optInt("scorePrecision"));
		if (json.has("iconUrl")) setIconUrl(json.optString("iconUrl"));
		if (json.has("reverse")) setReverse(json.optBoolean("reverse"));
		// The explicit 0 default makes a present but non-numeric defaultScore reset the field to 0
		// instead of NaN, which toJson could not then write.
		if (json.has("defaultScore")) setDefaultScore(json.optDouble("defaultScore", 0));
		if (json.has("archived")) setArchived(json.optBoolean("archived"));
		if (json.has("published")) setPublished(json.optString("published"));
		if (json.has("updated")) setUpdated(json.optString("updated"));
	}
}
