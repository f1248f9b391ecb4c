/*
 * Drives SDK initialization against the local server and development config that HostTest sets up:
 * with and without the splash, per region, before initialize, through the activity lifecycle
 * calls, and with a rewritten or broken config file. Listener callbacks pile up in the inherited
 * events list, so assertions can check their order and how many arrived. Statics outlive a test in
 * the sandbox, so uninitialize drops the SDK's singletons when a test needs a process that has not
 * initialized yet. developmentConfig overwrites the file that startServer wrote and calls init
 * again to have the new contents read.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.sdk.sample.R;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class InitializeTest extends HostTest {

    @Test
    public void initializeShowsSplashForTwoSeconds() {
        for (Region region : new Region[] { Region.JP, Region.KR }) {
            // events is shared by both loop passes; without clearing it, the KR pass would find
            // JP's "splash" at once and the two-second check would prove nothing.
            events.clear();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            long start = System.currentTimeMillis();
            // This six-argument overload shows the splash; init passes false to the seven-argument
            // one, and initializeWithoutSplash shows that no frame is added then.
            Ralnevan.initialize(region, ServerMode.RESERVED1, KEY, SECRET, APP_ID, activity);
            Ralnevan.addPlatformListener(activity, listener);
            assertTrue(Ralnevan.isInitialized());
            assertEquals(activity.getString(R.string.RalnevanSDKVersion), Ralnevan.getSdkVersion());
            assertEquals(Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET, Ralnevan.getMarketCode()); // billing_config.xml: amkt
            View splash = activity.findViewById(R.id.frame_splash);
            assertEquals(View.VISIBLE, splash.getVisibility());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
            await(() -> events.contains("splash"));
            // start is taken before initialize, so the splash callback must come at least 2000 ms
            // after the call.
            assertTrue(System.currentTimeMillis() - start >= 2000);
            Ralnevan.hideSplashScreen();
            // hideSplashScreen only makes the frame INVISIBLE, so the same view reference can
            // still be checked.
            assertEquals(View.INVISIBLE, splash.getVisibility());
        }
    }

    @Test
    public void initializeWithoutSplash() {
        init(Region.JP);
        assertTrue(Ralnevan.isInitialized());
        // With the splash off the frame is never added, so the lookup returns null rather than a
        // hidden view.
        assertNull(activity.findViewById(R.id.frame_splash));
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity entry point takes no splash flag and adds no splash; called after init, it
        // still moves the current activity to the Unity one.
        UnityProxy.initialize(Region.JP, ServerMode.RESERVED1, KEY, SECRET, APP_ID, unity);
        assertTrue(Ralnevan.isInitialized());
        assertSame(unity, Ralnevan.getCurrentActivity());
        assertNull(unity.findViewById(R.id.frame_splash));
    }

    @Test
    public void usAndCnStayUninitialized() {
        for (Region region : new Region[] { Region.US, Region.CN }) {
            // Cleared per region so the error found belongs to this region's call.
            ShadowLog.clear();
            Ralnevan.initialize(region, ServerMode.RESERVED1, KEY, SECRET, APP_ID, Robolectric.buildActivity(Activity.class).setup().get());
            assertFalse(Ralnevan.isInitialized());
            // US and CN are refused with an error log, and isInitialized stays false.
            assertTrue(logged(Log.ERROR, "Only Region.JP and KR available"));
        }
    }

    @Test
    public void callsBeforeInitializeLogAndReturnNull() {
        // Without this, an earlier test's initialize would still count, since statics persist
        // between tests.
        uninitialize();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Ralnevan.isInitialized());
        assertNull(Ralnevan.getSdkVersion());
        assertNull(Ralnevan.getMarketCode());
        assertNull(Ralnevan.getCurrentActivity());
        ShadowLog.clear();
        Ralnevan.pushActivity(a);
        Ralnevan.setCurrentActivity(a);
        Ralnevan.addPlatformListener(a, listener);
        Ralnevan.onCreate(a);
        Ralnevan.onResume(a);
        Ralnevan.onDestroy(a);
        // The getters above ran before ShadowLog.clear, so only the six calls after it count, and
        // each must log the message once.
        assertEquals(6, ShadowLog.getLogsForTag("Ralnevan").stream()
                .filter(l -> l.msg.equals("Ralnevan system is not initialized.")).count());
    }

    @Test
    public void lifecycleTracksActivitiesAndListeners() {
        init(Region.JP);
        // Built without setup, so second goes through only the lifecycle calls this test makes.
        Activity second = Robolectric.buildActivity(Activity.class).get();
        Ralnevan.onCreate(second);
        Ralnevan.onStart(second);
        Ralnevan.onResume(second);
        assertSame(second, Ralnevan.getCurrentActivity());
        assertFalse(Ralnevan.isRootActivityPaused());
        Ralnevan.onPause(second);
        // Pausing the current activity sets the paused flag; the later onRestart, onStart and
        // onResume on second clear it again.
        assertTrue(Ralnevan.isRootActivityPaused());
        Ralnevan.setCurrentActivity(activity);
        assertSame(activity, Ralnevan.getCurrentActivity());
        // pushActivity makes second current again after setCurrentActivity moved it back.
        Ralnevan.pushActivity(second);
        assertSame(second, Ralnevan.getCurrentActivity());
        Ralnevan.onStop(second);
        Ralnevan.onRestart(second);
        Ralnevan.onStart(second);
        Ralnevan.onResume(second);
        assertFalse(Ralnevan.isRootActivityPaused());

        // Listeners are heard for the current activity; removed, or dropped when it stops, they are not.
        Ralnevan.setCurrentActivity(activity);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        Ralnevan.removePlatformListener(activity, listener);
        Ralnevan.checkLoginStatus();
        settle();
        // Only the first "required" is recorded: after removal the second check's answer reaches
        // no listener, and settle gives it time to arrive if it would.
        assertEquals(1, events.size());
        Ralnevan.addPlatformListener(second, listener);
        Ralnevan.onPause(second);
        Ralnevan.onStop(second);
        // second's listener was added and then dropped by onPause and onStop, so even with second
        // current the check adds nothing.
        Ralnevan.setCurrentActivity(second);
        Ralnevan.checkLoginStatus();
        settle();
        assertEquals(1, events.size());
    }

    @Test
    public void developmentConfig() throws Exception {
        // Here the config also carries a BucketID, and only JP gets a host config.
        writeDevConfig(new JSONObject().put("BucketID", 7)
                .put("regions", new JSONObject().put("JP", new JSONObject().put("hostConfig", hostConfig()))));
        init(Region.JP);
        assertEquals(server.baseUrl(), ServerConfig.getInstance().getWebUrl());
        assertEquals(server.baseUrl(), ServerConfig.getInstance().getSslWebUrl());
        assertEquals("127.0.0.1:" + server.getPort(), ServerConfig.getInstance().getApiDomain());
        assertEquals(server.baseUrl(), ServerConfig.getInstance().getIabApiUrl());
        // With 7 in the config, getBucketId returns 7 when 10 is passed in.
        assertEquals(7, Platform.getInstance().getBucketId(10));
        await(() -> server.data().has("launchReports")); // the launch report, with the game's cookies
        // The server records each launch report under launchReports; the first one carries this
        // app's id.
        assertEquals(APP_ID, server.data().getJSONArray("launchReports").get(0));

        // writeDevConfig writes toString of its argument, so the file now holds text that is not
        // JSON.
        writeDevConfig("not json");
        ShadowLog.clear();
        init(Region.JP);
        assertTrue(Ralnevan.isInitialized());
        assertTrue(logged(Log.ERROR, "json serialize error"));
        // The broken file is ignored: initialize still succeeds, logs the parse error, and the web
        // URL is no longer the server's.
        assertEquals("http://web.test-pf.example", ServerConfig.getInstance().getWebUrl());
    }

    static boolean logged(int type, String text) {
        // Matches by log type and substring, only under the "Ralnevan" tag.
        return ShadowLog.getLogsForTag("Ralnevan").stream().anyMatch(l -> l.type == type && l.msg.contains(text));
    }

    /** Back to a process that has not called initialize yet: the SDK's singletons dropped. */
    static void uninitialize() {
        // ServerConfig and LoginController have setters; the other three are cleared through their
        // sInstance fields.
        ServerConfig.setInstance(null);
        LoginController.setInstance(null);
        clearInstances(Platform.class, ActivityStorage.class, BalanceController.class);
    }
}
