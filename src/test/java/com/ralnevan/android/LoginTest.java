/*
 * Runs the login flows end to end against the local server: the debug login, the login web dialog
 * with right and wrong passwords, cancelling, the information dialog, logout, token refresh and
 * resume checks, the proxy activity for SSO and outbound links, and the community badge. Pages are
 * found in ShadowHostWebView by path, then forms are submitted and links followed as a user would.
 * Results are read from three places that must agree: the recorded listener events, the token in
 * Session, and the server's own token table through tokenUser. Small helpers find the last shown
 * dialog of a type, run the looper for a fixed time, and search a dialog's views for its close
 * button.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;

import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.JPLoginDialog;
import com.ralnevan.android.ui.InformationDialog;
import com.ralnevan.android.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.webkit.ShadowHostWebView;

import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends HostTest {

    private String token() {
        // An empty string here means no one is logged in, as the logout and wrong-password tests
        // use it.
        return Session.getInstance().getCredentials().getToken();
    }

    /** checkLoginStatus (no session: "required"), then the login dialog with id and password. */
    private void dialogLogin(String id, String password) {
        init(Ralnevan.Region.JP);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        // The true argument makes the dialog cancelable, as
        // cancelableLoginDialogCloseButtonAndBack shows.
        Ralnevan.showLoginDialog(true);
        submitLogin(id, password);
        // Only settles; callers await the completion event themselves, since the id to wait for
        // depends on the user.
        settle();
    }

    /** The last shown dialog of type. */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the end, so the most recently shown match wins when earlier dialogs remain in
        // the list.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
        }
        // Fails instead of returning null, so callers can use the result directly.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper for ms (for answers that leave nothing to wait on). */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // await gives up after 10 s, so ms must stay below that or the test fails with "timed
        // out".
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void debugLoginStoresTokenOnlyForRightCredentials() {
        init(Ralnevan.Region.JP);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        TestUtils.loginWithUsernameAndPassword("alice", "wrong");
        // A wrong password yields no listener event to wait on, so 500 ms of looper time lets any
        // answer arrive before checking that nothing changed.
        idle(500);
        assertTrue(token().isEmpty());
        // Exactly "required": the failed debug login sends neither an error nor a completion.
        assertEquals(List.of("required"), events);
        TestUtils.loginWithUsernameAndPassword("alice", "alice-pass");
        await(() -> events.contains("complete:10001"));
        // tokenUser maps the SDK's token back to the server's user record; 10001 is alice's id.
        assertEquals("10001", server.tokenUser(token()).optString("id"));
    }

    @Test
    public void debugLoginWithEmptyWebViewCookie() {
        // A session cookie with an empty value on the server's URL must not stop the debug login.
        CookieManager.getInstance().setCookie(server.baseUrl(), "flag=");
        assertEquals("10001", login("alice", "alice-pass"));
    }

    @Test
    public void checkLoginStatusWithoutAndWithSession() {
        // No session: "required"; the debug login then opens the web session.
        login("alice", "alice-pass");
        assertEquals(List.of("required", "complete:10001"), events);
        String first = token();
        events.clear();
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("complete:10001"));
        // With a session, a second check completes again for the same user and replaces the token
        // with a new one.
        assertNotEquals(first, token());
        assertEquals("10001", server.tokenUser(token()).optString("id"));
    }

    @Test
    public void loginDialogRightAndWrongPassword() {
        init(Ralnevan.Region.JP);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        // false: not cancelable, which is why back is swallowed later in
        // cancelableLoginDialogCloseButtonAndBack.
        Ralnevan.showLoginDialog(false);
        settle();
        Dialog dialog = shown(JPLoginDialog.class);
        assertTrue(dialog.isShowing());
        ShadowHostWebView page = ShadowHostWebView.find("/_lg");
        page.submitForm(Map.of("login_id", "alice", "password", "nope"));
        settle();
        assertTrue(dialog.isShowing());
        // A wrong password keeps the dialog open, puts the error in the page's HTML and sends no
        // listener event.
        assertTrue(page.getHtml().contains("Wrong login ID or password"));
        assertEquals(List.of("required"), events);
        page.submitForm(Map.of("login_id", "alice", "password", "alice-pass"));
        await(() -> events.contains("complete:10001"));
        // A right password both reports completion and closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("10001", server.tokenUser(token()).optString("id"));
    }

    @Test
    public void cancelableLoginDialogCloseButtonAndBack() {
        init(Ralnevan.Region.JP);
        Ralnevan.showLoginDialog(true);
        settle();
        Dialog dialog = shown(JPLoginDialog.class);
        // The close button has no id the test knows, so it is found by walking the dialog's views.
        clickCloseButton(dialog);
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), events);
        Ralnevan.showLoginDialog(true);
        settle();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up are both sent, as a real back press delivers.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(List.of("cancel", "cancel"), events);
        // Not cancelable: back is swallowed.
        Ralnevan.showLoginDialog(false);
        settle();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        // dialog still refers to the first instance, and it is showing again, so the SDK reuses
        // one login dialog.
        assertTrue(dialog.isShowing());
        // Still two events: the back press on the non-cancelable dialog added no cancel.
        assertEquals(2, events.size());
    }

    private static void clickCloseButton(Dialog dialog) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        // Breadth-first over a list that grows as it is read; an index loop is needed because a
        // for-each would throw on the additions.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // The first visible ImageButton found is taken as the close button.
            if (v instanceof android.widget.ImageButton && v.getVisibility() == View.VISIBLE) {
                v.performClick();
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int j = 0; j < ((android.view.ViewGroup) v).getChildCount(); j++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(j));
                }
            }
        }
        // Reached only when the whole tree has no visible ImageButton.
        fail("no close button");
    }

    @Test
    public void loginDialogLoadErrorGivesError() {
        init(Ralnevan.Region.JP);
        // With the server stopped before the dialog loads, the page load fails and the listener
        // gets "error:" with a code.
        server.stop();
        Ralnevan.showLoginDialog(true);
        await(() -> !events.isEmpty());
        // The event itself is the failure message, so a wrong event shows up in the report.
        assertTrue(events.get(0), events.get(0).startsWith("error:"));
    }

    @Test
    public void infoViewShownAndDismissCompletesLogin() {
        dialogLogin("carol", "carol-pass");
        // carol's user id is 10003.
        await(() -> events.contains("complete:10003"));
        events.clear();
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        Ralnevan.showLoginDialog(false);
        settle();
        // For carol, showing the login dialog brings up an information dialog whose page, at
        // "/_info", holds the notice.
        Dialog info = shown(InformationDialog.class);
        assertTrue(info.isShowing());
        ShadowHostWebView page = ShadowHostWebView.find("/_info");
        assertTrue(page.getHtml().contains("Maintenance on Sunday"));
        page.followLink("Close");
        // Following the page's Close link closes the information dialog, and only then does the
        // login complete.
        await(() -> events.contains("complete:10003"));
        assertFalse(info.isShowing());
        // Shown once: the next check completes without it.
        events.clear();
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("complete:10003"));
    }

    @Test
    public void logoutDialogYesAndNo() {
        dialogLogin("alice", "alice-pass");
        await(() -> events.contains("complete:10001"));
        String sessionCookie = CookieManager.getInstance().getCookie(server.baseUrl());
        // The login sets the session cookie rsid on the server's URL.
        assertTrue(sessionCookie.contains("rsid="));
        List<String> outcome = new ArrayList<>();
        Ralnevan.OnLogoutComplete l = new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { outcome.add("success"); }
            public void onCancel() { outcome.add("cancel"); }
        };
        Ralnevan.showLogoutDialog(l);
        settle();
        // The negative button calls onCancel and leaves the token in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(List.of("cancel"), outcome);
        assertFalse(token().isEmpty());

        Ralnevan.showLogoutDialog(l);
        settle();
        // Kept so the server's side can be checked after the logout.
        String loggedIn = token();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> outcome.size() == 2);
        assertEquals("success", outcome.get(1));
        assertTrue(token().isEmpty());
        String cookies = CookieManager.getInstance().getCookie(server.baseUrl());
        // The regex cuts the earlier cookie string down to its rsid=value pair, so the check is
        // that this session id is gone from the cookies.
        assertFalse(cookies, cookies.contains(sessionCookie.replaceAll(".*(rsid=\\w+).*", "$1")));
        // The server's session is gone too, with its tokens.
        assertNull(server.tokenUser(loggedIn));
        events.clear();
        Ralnevan.checkLoginStatus();
        // Logged out, the next check reports "required" again.
        await(() -> events.contains("required"));
    }

    @Test
    public void resumeChecksSessionAndTokenIsRefreshed() throws Exception {
        // Tokens now expire in 2 s, so the refresh at 75% comes after about 1.5 s, well inside
        // await's 10 s.
        server.data().put("tokenExpiresIn", 2);
        dialogLogin("alice", "alice-pass");
        await(() -> events.contains("complete:10001"));
        // Refreshed at 75% of oauth_expires_in.
        String first = token();
        await(() -> !token().isEmpty() && !token().equals(first));
        assertEquals("10001", server.tokenUser(token()).optString("id"));
        // A resume after a pause checks the session through /_sdk_chk2 and takes a new token.
        Ralnevan.onResume(activity);
        // Resume then pause leaves the activity paused, so the next onResume is a resume after a
        // pause.
        Ralnevan.onPause(activity);
        // With a long expiry, the next token change comes from the resume check rather than from
        // the 2 s refresh timer.
        server.data().put("tokenExpiresIn", 3600);
        String beforeResume = token();
        Ralnevan.onResume(activity);
        await(() -> !token().isEmpty() && !token().equals(beforeResume));
        Ralnevan.onPause(activity);
        // Neither the refresh nor the resume check calls onLoginComplete; only the first login
        // counted.
        assertEquals(1, events.stream().filter(e -> e.startsWith("complete:")).count());
    }

    @Test
    public void unityProxySetupAndDismissLoginDialog() {
        init(Ralnevan.Region.JP);
        // Called before the dialog is shown; dismissLoginDialog then closes it with no settle in
        // between.
        UnityProxy.setupLoginDialog();
        Ralnevan.showLoginDialog(false);
        settle();
        Dialog dialog = shown(JPLoginDialog.class);
        assertTrue(dialog.isShowing());
        UnityProxy.dismissLoginDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void proxyActivityInboundSsoAndOutboundLaunch() {
        init(Ralnevan.Region.JP);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        // Inbound: the SSO provider hands back a token for alice.
        String token = server.issueToken("10001")[0];
        // The scheme is "ralnevan-jp-" plus the app id; the token in the query lets the SDK
        // complete the login for 10001.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("ralnevan-jp-" + APP_ID + ":///sso_response?token=" + token));
        Robolectric.buildActivity(RalnevanProxyActivity.class, in).create();
        await(() -> events.contains("complete:10001"));
        // Outbound: a non-login link on the login page opens through the proxy.
        Ralnevan.showLoginDialog(true);
        settle();
        // Help is not part of the login form, so instead of loading it in the web view the SDK
        // starts the proxy activity.
        ShadowHostWebView.find("/_lg").followLink("Help");
        Intent proxy = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalnevanProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // Creating the proxy activity with that intent makes it start the outward intent for the
        // help page.
        Activity p = Robolectric.buildActivity(RalnevanProxyActivity.class, proxy).create().get();
        Intent out = shadowOf(p).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/_help", out.getDataString());
        // The outward intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void proxyActivityFromNotificationWithoutDataBootsApp() {
        Intent in = new Intent().putExtra(RalnevanProxyActivity.KEY_FROM_NOTIFICATION, 7);
        Activity p = Robolectric.buildActivity(RalnevanProxyActivity.class, in).create().get();
        // With no data, the proxy starts the app, passing on the notification value 7 unchanged.
        assertEquals(7, shadowOf(p).getNextStartedActivity().getIntExtra(RalnevanProxyActivity.KEY_FROM_NOTIFICATION, 0));
    }

    @Test
    public void communityBadgeFollowsServer() throws Exception {
        login("alice", "alice-pass");
        // alice's server record gives a visible badge once she is logged in.
        await(() -> CommunityButtonController.getInstance().isNotificationBadgeVisible() == View.VISIBLE);
        server.user("10001").put("badge", 0);
        // With the badge set to 0 on the server, a resume fetches it again and the badge becomes
        // INVISIBLE.
        Ralnevan.onResume(activity);
        await(() -> CommunityButtonController.getInstance().isNotificationBadgeVisible() == View.INVISIBLE);
    }
}
