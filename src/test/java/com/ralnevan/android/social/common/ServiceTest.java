/*
 * Robolectric tests of the dashboard screens that the common Service opens for the logged-in user,
 * driven by clicks, back presses and links in the web page. startDashboard, webView and tap are
 * public static helpers that the jp ServiceTest also imports. Each test records its callbacks in a
 * list or counter and then checks both the order and the number of events. startDashboard has to
 * run right after the SDK call that started the activity, since it consumes that intent.
 */
package com.ralnevan.android.social.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.notification.RalnevanDashboardObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.webkit.ShadowHostWebView;

public class ServiceTest extends HostTest {

    /** Starts the dashboard activity the SDK asked for and waits for its page with urlPart. */
    public static RalnevanDashboardActivity startDashboard(Activity from, String urlPart) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), intent.getComponent().getClassName());
        RalnevanDashboardActivity dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup().get();
        await(() -> ShadowHostWebView.find(urlPart) != null);
        return dashboard;
    }

    /**
     * Looks up the web view holder by its resource name at run time and takes its first child,
     * which must be the WebView or the cast fails.
     */
    public static WebView webView(Activity dashboard) {
        return (WebView) ((ViewGroup) dashboard.findViewById(dashboard.getResources()
                .getIdentifier("ralnevan_dashboard_webview_holder", "id", dashboard.getPackageName()))).getChildAt(0);
    }

    /**
     * Resolves the view by resource name; performClick returns false when no click listener is
     * set, so the assertion, labelled with the id, catches a button that does nothing. settle()
     * then lets the resulting navigation or close finish.
     */
    public static void tap(Activity activity, String id) {
        View v = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertTrue(id, v.performClick());
        settle();
    }

    @Test
    public void openUserProfileShowsProfileAndHeaderButtonsWork() {
        login("alice", "alice-pass");
        final List<String> seen = new ArrayList<String>();
        // The observer records the dashboard's global open and dismiss events so they can be
        // ordered against the dialog's own onDismiss.
        NotificationCenter.addObserver(new RalnevanDashboardObserver() {
            public void onDashboardOpen() { seen.add("open"); }
            public void onDashboardDismiss() { seen.add("dismiss"); }
        });
        Service.openUserProfile("10002", new Service.OnDialogComplete() {
            public void onDismiss() { seen.add("onDismiss"); }
        });
        RalnevanDashboardActivity dashboard = startDashboard(activity, "/_u?u=10002");
        assertTrue(ShadowHostWebView.find("/_u?u=10002").getHtml().contains("Bob Example"));
        // Header: the logo goes to the dashboard top, back returns to the profile.
        tap(dashboard, "ralnevan_header_logo");
        ShadowHostWebView top = ShadowHostWebView.find("/_dashboard");
        assertTrue(top.getHtml().contains("Alice Example") && top.getHtml().contains("2 new notifications"));
        tap(dashboard, "ralnevan_header_back");
        // Checked against the real WebView's URL, which shows that back walked its history to the
        // profile instead of closing it.
        assertTrue(webView(dashboard).getUrl().endsWith("/_u?u=10002"));
        // back_to_game finishes the activity at once. The expected order puts onDismiss between
        // the observer's open and dismiss events.
        tap(dashboard, "ralnevan_header_back_to_game");
        assertTrue(dashboard.isFinishing());
        assertEquals(List.of("open", "onDismiss", "dismiss"), seen);
    }

    @Test
    public void launchPortalAppOpensDashboardTopAndBackKeyCloses() {
        login("alice", "alice-pass");
        final int[] dismissed = {0};
        Service.launchPortalApp(new Service.OnDialogComplete() {
            public void onDismiss() { dismissed[0]++; }
        });
        RalnevanDashboardActivity dashboard = startDashboard(activity, "/_dashboard");
        // Following a link inside the page adds to the web view's history.
        ShadowHostWebView.find("/_dashboard").followLink("Bob Example");
        settle();
        assertTrue(ShadowHostWebView.find("/_u?u=10002").getHtml().contains("Send mini-mail"));
        // The first back press only returns to the dashboard top, so there is no dismissal yet.
        dashboard.onBackPressed();
        settle();
        assertEquals(0, dismissed[0]);
        assertTrue(ShadowHostWebView.find("/_dashboard").getHtml().contains("new notifications"));
        // Back on the first page, the back key closes the dashboard and reports dismissal exactly
        // once.
        dashboard.onBackPressed();
        settle();
        assertEquals(1, dismissed[0]);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void friendPickerReportsPickedAndInvitedIdsThenDismiss() {
        login("alice", "alice-pass");
        final List<String> got = new ArrayList<String>();
        Service.OnFriendPickerComplete cb = new Service.OnFriendPickerComplete() {
            public void onPicked(ArrayList<String> ids) { got.add("picked" + ids); }
            public void onInviteSent(ArrayList<String> ids) { got.add("invited" + ids); }
            public void onDismiss() { got.add("dismiss"); }
        };
        // The maximum of 1 travels to the picker page in its URL as maxFriendsToSelect.
        Service.openFriendPicker(1, cb);
        await(() -> ShadowHostWebView.find("/_pf_sdk_pick_friend_list") != null);
        ShadowHostWebView picker = ShadowHostWebView.find("/_pf_sdk_pick_friend_list");
        assertTrue(picker.getPageUrl().contains("maxFriendsToSelect=1"));
        // Each link fires its callback straight away with a list of ids, without closing the
        // picker.
        picker.followLink("Pick bob");
        picker.followLink("Invite carol");
        // More than the maximum, or someone not a friend: the page says so.
        picker.submitForm(java.util.Map.of("picked_user_ids", "10002,10003"));
        settle();
        assertTrue(picker.getHtml().contains("Pick 1 to 1 of your friends."));
        // Only this valid single pick reaches onPicked; the refused two-id submit added nothing to
        // got.
        picker.submitForm(java.util.Map.of("picked_user_ids", "10003"));
        settle();
        // Close is the only thing that fires onDismiss, and it comes last.
        picker.followLink("Close");
        settle();
        assertEquals(List.of("picked[10002]", "invited[10003]", "picked[10003]", "dismiss"), got);
    }
}
