/*
 * Checks that RemoteLogger posts billing stage logs into the server's currency log with the user,
 * app and order ids. An entry refused while the server is in maintenance is kept and sent again,
 * ahead of the next report.
 */
package com.ralnevan.android.utils;

import static org.junit.Assert.*;

import com.ralnevan.android.PurchaseHostTest;
import com.ralnevan.android.Ralnevan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RemoteLoggerTest extends PurchaseHostTest {

    private JSONArray logs() {
        // Returns an empty array before the first log arrives, so the polls can read a length.
        JSONArray logs = server.data().optJSONArray("currencyLogs");
        return logs == null ? new JSONArray() : logs;
    }

    @Test
    public void reportIabV3PostsLogsKeepingEachUntilServerTakesIt() throws Exception {
        String userId = login(Ralnevan.Region.KR, "alice", "alice-pass");
        RemoteLogger.reportIabV3("ORD9", "01:purchaseItem", "x");
        await(() -> logs().length() == 1);
        JSONObject log = logs().getJSONObject(0);
        assertEquals(userId, log.getString("user_id"));
        assertEquals(APP_ID, log.getString("app_id"));
        assertEquals("ORD9", log.getString("order_id"));
        assertEquals("x", log.getString("log_data"));
        assertEquals(1, log.getInt("log_version"));

        server.data().put("currencyMaintenance", true);
        RemoteLogger.reportIabV3("ORD9", "02:getBuyIntent");
        // Two calls means the refused post reached the server, but nothing was stored.
        await(() -> calls() == 2);
        Thread.sleep(300); // the sender stops after the refused entry
        server.data().put("currencyMaintenance", false);
        RemoteLogger.reportIabV3("ORD9", "03:invokeIAB");
        await(() -> logs().length() == 3);
        // The refused stage is stored before the later one, so the order of reports is kept.
        assertEquals("02:getBuyIntent", logs().getJSONObject(1).getString("stage"));
        assertEquals("03:invokeIAB", logs().getJSONObject(2).getString("stage"));
    }
}
