/*
 * Reads one leaderboard entry from server JSON, using the key names in Leaderboard.Field: the
 * user, the score value, its display text and the rank.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.social.common.Leaderboard.Field;

import org.json.JSONObject;

/**
 * リーダーボードのスコア.
 */
public class LeaderboardTopScore {

    private final JSONObject mJson;

    public LeaderboardTopScore(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    /** @return スコアを持つユーザの ID (ないときは空文字列) */
    public String getUserId() {
        return mJson.optString(Field.USER_ID.getKey());
    }

    public double getValue() {
        return mJson.optDouble(Field.VALUE.getKey(), 0);
    }

    public String getDisplayValue() {
        return mJson.optString(Field.DISPLAY_VALUE.getKey());
    }

    /**
     * An absent rank reads as 0, and so does an absent value.
     */
    public int getRank() {
        return mJson.optInt(Field.RANK.getKey());
    }
}
