/*
 * Reads a leaderboard's properties from its server JSON, looking each one up by the key name in
 * Leaderboard.Field; absent values come back as empty strings, 0 or false rather than null.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.social.common.Leaderboard.Field;

import org.json.JSONObject;

/**
 * サーバから受け取ったリーダーボードの情報.
 */
public class LeaderboardResponse {

    private final JSONObject mJson;

    public LeaderboardResponse(JSONObject json) {
        // A null JSON becomes an empty object, so every getter then returns its default instead of
        // throwing.
        mJson = json == null ? new JSONObject() : json;
    }

    /** @return ID (ないときは空文字列) */
    public String getId() {
        return mJson.optString(Field.ID.getKey());
    }

    public String getAppId() {
        return mJson.optString(Field.APP_ID.getKey());
    }

    public String getTitle() {
        return mJson.optString(Field.TITLE.getKey());
    }

    public String getScoreFormat() {
        return mJson.optString(Field.FORMAT.getKey());
    }

    public int getScorePrecision() {
        return mJson.optInt(Field.PRECISION.getKey());
    }

    public String getIconUrl() {
        return mJson.optString(Field.ICON_URL.getKey());
    }

    public boolean getReverse() {
        return mJson.optBoolean(Field.REVERSE.getKey());
    }

    public double getDefaultScore() {
        // Falls back to 0 when the key is missing or is not a number.
        return mJson.optDouble(Field.DEFAULT_SCORE.getKey(), 0);
    }

    public boolean getArchived() {
        return mJson.optBoolean(Field.ARCHIVED.getKey());
    }

    public String getPublished() {
        return mJson.optString(Field.PUBLISHED.getKey());
    }

    public String getUpdated() {
        return mJson.optString(Field.UPDATED.getKey());
    }
}
