/*
 * Records the paging that a list response reports: the start position, the page size and the total
 * number of results.
 */
package com.ralnevan.android.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一覧取得結果のページ情報.
 */
public class PagingResult {

    public int start;

    public int count;

    public int total;

    /**
     * レスポンスの startIndex, itemsPerPage, totalResults のうち含まれるものを取り込む.
     * @param json レスポンス
     * @throws JSONException 値が数値でないとき
     */
    public void setFromResponseJson(JSONObject json) throws JSONException {
        // Each key is read only when it is present, so absent keys keep earlier values; for
        // {"startIndex":1,"totalResults":40}, count stays as it was.
        if (json.has("startIndex")) {
            start = json.getInt("startIndex");
        }
        if (json.has("itemsPerPage")) {
            count = json.getInt("itemsPerPage");
        }
        if (json.has("totalResults")) {
            total = json.getInt("totalResults");
        }
    }
}
