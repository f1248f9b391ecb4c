/*
 * Checks UnityProxy's calls before and after initialize, and the conversion and user id reports
 * AdManager records for each region and server mode. AdManager keeps conversions and userIds in
 * static lists that outlive a test, so the ad tests clear them first. The Unity checks match error
 * logs exactly under the "UnityProxy" tag.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.analytics.EventBase;
import com.ralnevan.android.social.common.Service;

import java.util.Arrays;

import jp.peldeVan.android.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.LoginPages;

/** Unity's UnityProxy and the ad conversion. */
public class PluginEntryTest extends HostTest {

    @Test
    public void unityCallsBeforeAndAfterInitialize() {
        // Starting uninitialized makes all three Unity calls take their not-ready paths.
        InitializeTest.uninitialize();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
        UnityProxy.setupLoginDialog();
        UnityProxy.dismissLoginDialog();
        UnityProxy.addBalanceButton(Service.getBalanceButton(120, 40));
        assertTrue(unityLogged("Not implemented yet:setupLoginDialog"));
        assertTrue(unityLogged("Not implemented yet:dismissLoginDialog"));
        // Before initialize, the two dialog calls log "Not implemented yet" while addBalanceButton
        // logs that the system is not ready.
        assertTrue(unityLogged("Ralnevan system is not ready."));

        UnityProxy.initialize(Region.JP, ServerMode.RESERVED1, KEY, SECRET, APP_ID, game);
        ShadowLog.clear();
        UnityProxy.setupLoginDialog();
        Ralnevan.showLoginDialog(true);
        // The login dialog is the latest shown right after the call, with no settle.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        UnityProxy.dismissLoginDialog();
        assertFalse(login.isShowing());
        UnityProxy.addBalanceButton(Service.getBalanceButton(120, 40));
        assertTrue(ShadowLog.getLogsForTag("UnityProxy").stream().noneMatch(l -> l.type == Log.ERROR));
    }

    @Test
    public void jpReserved0SendsConversionOnceAndUserIdAfterLogin() {
        AdManager.conversions.clear();
        AdManager.userIds.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // JP with RESERVED0, splash off: exactly one conversion is sent during initialize.
        Ralnevan.initialize(Region.JP, ServerMode.RESERVED0, KEY, SECRET, APP_ID, activity, false);
        Ralnevan.addPlatformListener(activity, listener);
        assertEquals(1, AdManager.conversions.size());
        // The conversion URL carries the app id and the device id hash; its second element is the
        // app id followed by "a".
        assertEquals(server.baseUrl() + "/_aff_app_launch?app_id=" + APP_ID + "&sdk_device_id=" + EventBase.getDeviceIdHash(),
                AdManager.conversions.get(0)[0]);
        assertEquals(APP_ID + "a", AdManager.conversions.get(0)[1]);

        formLogin("alice", "alice-pass");
        // After login AdManager gets the hashed user id, and no second conversion is sent.
        assertEquals(Arrays.asList(LoginPages.idHash("10001")), AdManager.userIds);
        assertEquals(1, AdManager.conversions.size());
    }

    @Test
    public void otherModesCreateNoAdManager() {
        AdManager.conversions.clear();
        AdManager.userIds.clear();
        init(Region.JP); // RESERVED1
        formLogin("alice", "alice-pass");
        // Neither JP with RESERVED1 nor KR with RESERVED0 records a conversion or a user id.
        Ralnevan.initialize(Region.KR, ServerMode.RESERVED0, KEY, SECRET, APP_ID, Robolectric.buildActivity(Activity.class).setup().get(), false);
        assertTrue(AdManager.conversions.isEmpty());
        assertTrue(AdManager.userIds.isEmpty());
    }


    private static boolean unityLogged(String text) {
        return ShadowLog.getLogsForTag("UnityProxy").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals(text));
    }
}
