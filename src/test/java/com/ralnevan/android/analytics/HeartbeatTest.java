/*
 * Checks the session heartbeat that Ralnevan.onResume starts, with SHB events posted to the
 * server's stats. Each beat carries the install referrer that arrived by broadcast before init.
 * Beats repeat every 30 seconds of main-looper time while an activity is resumed. A beat that
 * fails to post is stored in RequestStorage and sent on a later tick. Time is moved forward with
 * tick instead of being waited out.
 */
package com.ralnevan.android.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.network.util.RequestStorage;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Install referrer and the session heartbeat posted to the stand-in analytics collector. */
public class HeartbeatTest extends HostTest {

    /** A fresh controller as in a new process: Robolectric keeps statics but drops queued heartbeats. */
    @Before
    public void resetHeartbeat() {
        clearInstances(HeartbeatController.class);
    }

    private JSONArray stats() {
        JSONArray stats = server.data().optJSONArray("stats");
        return stats == null ? new JSONArray() : stats;
    }

    private static void tick() {
        // Moves the main looper's clock one heartbeat period forward, running any beat that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void heartbeatEvery30sCarriesInstallReferrer() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // The referrer broadcast is handled before init, so it is already stored when the first
        // beat is built.
        shadowOf(Looper.getMainLooper()).idle();
        init(Ralnevan.Region.JP);
        Ralnevan.onResume(activity);
        await(() -> stats().length() == 1);
        JSONObject shb = stats().getJSONObject(0);
        assertEquals("SHB", shb.getString("evid"));
        assertEquals("utm_source=ad", shb.getString("install_referrer"));
        assertEquals("12000000", shb.getString("asku"));
        // srvc carries the JP region passed to init.
        assertEquals("JP", shb.getString("srvc"));
        tick();
        await(() -> stats().length() == 2);
        // Nothing on screen: the next beat stops the timer; a resume starts it again at once.
        Ralnevan.onPause(activity);
        tick();
        // The real-time sleep and settle give any beat still in flight time to reach the server
        // before the count is checked.
        Thread.sleep(1500);
        settle();
        assertEquals(2, stats().length());
        Ralnevan.onResume(activity);
        await(() -> stats().length() == 3);

        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        // The referrer is also set as a cookie on the server's address, for the web pages.
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl() + "/").contains("SP_SDK_INSTALL_REFERRER=utm_source=ad"));
    }

    @Test
    public void failedPostIsStoredAndSentAgainLater() throws Exception {
        init(Ralnevan.Region.JP);
        // The server refuses analytics posts while this flag is set.
        server.data().put("analyticsOutage", true);
        Ralnevan.onResume(activity);
        RequestStorage storage = new RequestStorage(activity, null);
        await(() -> { // each look reopens the database, so look rarely
            LockSupport.parkNanos(250_000_000L);
            return storage.getRequest() != null;
        });
        assertTrue(storage.getRequest().getSerializedPayload().contains("\"evid\":\"SHB\""));

        server.data().put("analyticsOutage", false);
        tick();
        // After the outage, the next tick leaves two beats on the server and nothing in storage.
        await(() -> stats().length() == 2 && storage.getRequest() == null);
    }
}
