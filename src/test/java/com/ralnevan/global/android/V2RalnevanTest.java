/*
 * Exercises the v2 global Ralnevan API and its Service facade on top of the v1 SDK. The tests
 * cover initialization and lifecycle forwarding, the vendor id, executeLogin outcomes, named
 * notifications, and the screens and buttons that Service opens. Each test starts from V2Test's
 * v2init or v2login and records callback answers in its answers list. They inspect started
 * intents, shown dialogs or the view tree to see what the v1 layer did.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.JPLoginDialog;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.global.android.data.User;

import com.ralnevan.android.ServerConfig;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.webkit.ShadowHostWebView;

public class V2RalnevanTest extends V2Test {

    @Test
    public void initializeMapsModeStartsV1AndForwardsLifecycle() throws Exception {
        v2init();
        assertTrue(Ralnevan.isInitialized());
        assertEquals("1.4.4", Ralnevan.getSDKVersion());
        assertEquals(APP_ID, Ralnevan.getAppKey());
        // v2's TESTING mode is mapped to v1's RESERVED1 in the server config.
        assertEquals(ServerMode.TESTING, Ralnevan.getServerMode());
        assertEquals(com.ralnevan.android.Ralnevan.ServerMode.RESERVED1, ServerConfig.getInstance().getServerMode());
        // Pause followed by stop marks the v1 root activity as paused, and restart, start and
        // resume clear the mark.
        Ralnevan.onPause();
        Ralnevan.onStop();
        assertTrue(com.ralnevan.android.Ralnevan.isRootActivityPaused());
        Ralnevan.onRestart();
        Ralnevan.onStart();
        Ralnevan.onResume();
        assertFalse(com.ralnevan.android.Ralnevan.isRootActivityPaused());
    }

    @Test
    public void vendorIdDiffersPerDeviceOnCurrentAndroid() {
        // Current Android reports the placeholder MAC 02:00:00:00:00:00 on every device.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "3f2a9c71d04be815");
        v2init();
        // The ANDROID_ID is set before v2init, and the vendor id equals its SHA-1 hex.
        assertEquals(com.ralnevan.android.utils.Crypt.sha1Hex("3f2a9c71d04be815"), Ralnevan.getRalnevanVendorId());
    }

    @Test
    public void executeLoginAnswersEachCallOnce() {
        v2init();
        Service.executeLogin(activity, loginCallback);
        submitLogin("alice", "alice-pass");
        await(() -> answers.contains("success"));
        // A later call, on the restored session, gets its own answer; the first callback none.
        List<String> second = new ArrayList<String>();
        // No login form is submitted for this call, so it completes from the saved session alone.
        Service.executeLogin(activity, (status, error) -> second.add(status.name()));
        await(() -> !second.isEmpty());
        settle();
        // After settling, the first callback still holds only its own answer and was not called a
        // second time.
        assertEquals(Arrays.asList("success"), answers);
        assertEquals(Arrays.asList("success"), second);
    }

    @Test
    public void executeLoginWithParamsCancelsWhenOptionalDialogIsCancelled() {
        v2init();
        // Login is marked optional. Backing out of the JP login dialog then answers "cancel", not
        // an error.
        Service.executeLoginWithParams(activity, Arrays.asList("LOGIN_OPTIONALITY"), Arrays.asList("optional"),
                (status, error) -> answers.add(status.name()));
        await(() -> ShadowHostWebView.find("/_lg") != null);
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof JPLoginDialog).findFirst().get().onBackPressed();
        await(() -> !answers.isEmpty());
        settle();
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void executeLoginReportsLoginError() {
        v2init();
        Service.executeLogin(activity, loginCallback);
        await(() -> ShadowHostWebView.find("/_lg") != null);
        // The server stops before the form is sent, so the login request fails. Exactly one
        // "error:" answer carrying a code must follow.
        server.stop();
        ShadowHostWebView.find("/_lg").submitForm(java.util.Map.of("login_id", "alice", "password", "alice-pass"));
        await(() -> !answers.isEmpty());
        settle();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("error:"));
    }

    @Test
    public void namedObserversGetLoginAndUiVisibleNotifications() {
        List<String> heard = new ArrayList<String>();
        // Records the notification's name followed by its JSON payload.
        NotificationCenter.INotificationCenterCallback record = n -> heard.add(n.name() + n.toJson());
        Observer login = AuthNotifications.UserLogin.addObserver(record);
        Observer restored = AuthNotifications.UserSessionReestablished.addObserver(record);
        Observer visible = NotificationCenter.addObserver("RalnevanUIVisible", record);
        // This observer is removed before any login, so "removed" must never appear.
        Observer removed = NotificationCenter.addObserver("UserLogin", n -> heard.add("removed"));
        NotificationCenter.removeObserver(removed);
        // The first login fires UserLogin, and the executeLogin that follows, on the existing
        // session, fires UserSessionReestablished.
        v2login("alice", "alice-pass");
        Service.executeLogin(activity, loginCallback);
        await(() -> answers.contains("success"));
        Ralnevan.onResume();
        Service.showCommunityUI(activity);
        // Robolectric only records startActivity, so the dashboard is built from the recorded
        // intent. Dismissing it posts visible false.
        Intent dashboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(RalnevanDashboardActivity.class, dashboard).setup().get().dismiss();
        settle();
        AuthNotifications.UserLogin.removeObserver(login);
        AuthNotifications.UserSessionReestablished.removeObserver(restored);
        NotificationCenter.removeObserver(visible);
        assertEquals(Arrays.asList("UserLogin{}", "UserSessionReestablished{}", "RalnevanUIVisible{\"visible\":true}",
                "RalnevanUIVisible{\"visible\":false}"), heard);
    }

    @Test
    public void serviceOpensScreensAndShowsButtons() {
        v2login("alice", "alice-pass");
        User bob = new User();
        bob.setId("10002");
        Service.openUserProfile(activity, bob);
        // The profile screen opens on the user's id, here /_u?u=10002.
        assertTrue(nextDashboardUrl().contains("/_u?u=10002"));
        Service.openBankDialog(activity);
        assertTrue(nextDashboardUrl().contains("/_coin_t"));
        Service.showCommunityUI(activity);
        assertEquals("null", nextDashboardUrl()); // the dashboard's top page

        Service.showCommunityButton(activity, Service.Gravity.BOTTOM_RIGHT, "basic");
        settle();
        View community = find(activity.getWindow().getDecorView(), CommunityButton.class);
        assertEquals(View.VISIBLE, community.getVisibility());
        Service.hideCommunityButton(activity);
        settle();
        // Hiding the community button leaves it in the tree as INVISIBLE. The balance button
        // below, by contrast, is removed entirely.
        assertEquals(View.INVISIBLE, community.getVisibility());

        Service.showBalanceButton(activity, 10, 20, 100, 40, (status, error) -> answers.add(status.name()));
        settle();
        // showBalanceButton reports success through its callback once the button is added.
        assertEquals(Arrays.asList("success"), answers);
        assertNotNull(find(activity.getWindow().getDecorView(), JPBalanceButton.class));
        Service.hideBalanceButton(activity);
        settle();
        assertNull(find(activity.getWindow().getDecorView(), JPBalanceButton.class));
    }

    /**
     * Drains every recorded intent and keeps the URL extra of the last dashboard intent. A
     * dashboard with no URL gives "null", while no dashboard at all gives null.
     */
    private String nextDashboardUrl() {
        settle();
        String url = null;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (RalnevanDashboardActivity.class.getName().equals(i.getComponent().getClassName())) {
                url = String.valueOf(i.getStringExtra(RalnevanDashboardActivity.EXTRA_DEFAULT_URL));
            }
        }
        return url;
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the given type, or null if
     * there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
