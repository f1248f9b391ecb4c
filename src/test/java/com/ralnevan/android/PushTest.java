package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.webkit.ShadowHostWebView;

/** Push registration, the token sent after login, and push messages through C2DMBaseReceiver. */
public class PushTest extends HostTest {

    private static Intent c2dm(String action) {
        return new Intent("com.google.android.c2dm.intent." + action).addCategory("com.ralnevan.android.sdk.sample");
    }

    @Test
    public void registrationIdReachesServerAfterWebLogin() throws Exception {
        init(Ralnevan.Region.JP);
        Intent register = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("123456789012", register.getStringExtra("sender"));

        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        Ralnevan.showLoginDialog();
        await(() -> ShadowHostWebView.find("/_lg") != null);
        ShadowHostWebView.find("/_lg").submitForm(Map.of("login_id", "alice", "password", "alice-pass"));
        await(() -> events.contains("complete:10001"));
        assertFalse(server.user("10001").has("pushToken"));

        // The id arrives after login: the receiver stores and announces it, the SDK sends it.
        activity.sendBroadcast(c2dm("REGISTRATION").putExtra("registration_id", "reg-1"));
        await(() -> server.user("10001").has("pushToken"));
        assertEquals("reg-1", com.ralnevan.android.C2DMBaseReceiver.getRegistrationId());
        assertEquals("reg-1", server.user("10001").getJSONObject("pushToken").getString("registrationId"));
        assertEquals("GCM", server.user("10001").getJSONObject("pushToken").getString("type"));
    }
}
