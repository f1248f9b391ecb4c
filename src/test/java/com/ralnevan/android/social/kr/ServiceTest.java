/*
 * Drives the KR Service entry points in Robolectric against the host's test server: document pages
 * in the dashboard, the friend request sender, message sharing and the community button. Each test
 * logs in as alice in the KR region and calls a Service method. It then starts the dashboard or
 * finds the web view that was loaded, and acts on its shadow by tapping, submitting forms and
 * following links. It waits with await and settle for the asynchronous work. The shared got list
 * records which dismiss callbacks ran, so a test can assert that exactly one ran.
 */
package com.ralnevan.android.social.kr;

import static com.ralnevan.android.social.common.ServiceTest.startDashboard;
import static com.ralnevan.android.social.common.ServiceTest.tap;
import static com.ralnevan.android.social.common.ServiceTest.webView;
import static com.ralnevan.android.social.jp.ServiceTest.findButton;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.ui.PartialViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import stubs.webkit.ShadowHostWebView;

public class ServiceTest extends HostTest {

    /**
     * Callbacks append to this list in the order they fire, and the tests assert on the whole
     * list.
     */
    private final List<String> got = new ArrayList<String>();

    /**
     * Records "dismiss" each time the dashboard or dialog reports it was closed.
     */
    private final Service.OnDialogComplete onDismiss = new Service.OnDialogComplete() {
        public void onDismiss() { got.add("dismiss"); }
    };

    /**
     * Looks up the holder's id by resource name at run time and returns its first child. This
     * throws if the holder is not a ViewGroup.
     */
    private static View child(RalnevanDashboardActivity d, String holder) {
        return ((ViewGroup) d.findViewById(d.getResources().getIdentifier(holder, "id", d.getPackageName()))).getChildAt(0);
    }

    /**
     * Reads the HTML that the shadow web view recorded for its current page.
     */
    private static String html(RalnevanDashboardActivity d) {
        return ((ShadowHostWebView) Shadow.extract(webView(d))).getHtml();
    }

    @Test
    public void openDocumentShowsDashboardWithFooterReloadAndBadges() {
        login(Ralnevan.Region.KR, "alice", "alice-pass");
        Service.openDocument(Service.DocumentType.AGREEMENT, onDismiss);
        RalnevanDashboardActivity d = startDashboard(activity, "/thisgame/agreement?app_id=" + APP_ID);
        // Each row holds a footer button suffix, the path the web view must end on, and a text
        // that page must contain.
        String[][] footer = {{"home", "/_dashboard", "2 new notifications"}, {"more", "/_gnavi_menu", "My page"},
                {"mypage", "/_my0", "alice, 2 friends"}, {"game", "/_game_top", "Friends playing"}, {"notification", "/_notify_l", "0 mini-mails"}};
        for (String[] f : footer) {
            tap(d, "ralnevan_footer_" + f[0]);
            // Both the URL and the page text must match, and f[0] names the button in the failure
            // message.
            assertTrue(f[0], webView(d).getUrl().endsWith(f[1]) && html(d).contains(f[2]));
        }
        tap(d, "ralnevan_header_reload");
        // The reload button reloads the current page once instead of loading a new URL.
        assertEquals(1, ((ShadowHostWebView) Shadow.extract(webView(d))).getReloadInvocations());
        // Badges appear on the first focus; the dashboard page's counts fill them.
        d.onWindowFocusChanged(true);
        tap(d, "ralnevan_footer_home");
        // Following this link on the dashboard page pushes its counts to the badges. Settle lets
        // that update reach the views.
        ShadowHostWebView.find("/_dashboard").followLink("Update badges");
        settle();
        // The notification holder's first child is a group whose second child is the count button,
        // which shows 2.
        assertEquals("2", ((Button) ((ViewGroup) child(d, "ralnevan_footer_notification_badge_holder")).getChildAt(1)).getText());
        assertEquals(View.VISIBLE, child(d, "ralnevan_footer_game_notification_badge_holder").getVisibility());
        // Going back to the game closes the dashboard and calls onDismiss exactly once.
        tap(d, "ralnevan_header_back_to_game");
        assertEquals(Arrays.asList("dismiss"), got);
    }

    @Test
    public void openDocumentWithDashboardPathAndLoadErrorShowsErrorPage() {
        login(Ralnevan.Region.KR, "alice", "alice-pass");
        Service.openDocumentWithDashboard("/kiyaku/agreement_fr.html", true, onDismiss);
        RalnevanDashboardActivity d = startDashboard(activity, "/kiyaku/agreement_fr.html");
        assertTrue(ShadowHostWebView.find("/kiyaku/agreement_fr.html").getHtml().contains("Agreement (lite)"));
        // The server goes away: KR shows the SDK's error page instead.
        server.stop();
        tap(d, "ralnevan_footer_home");
        // With the server stopped, the home tap leaves the SDK's own error page in the web view,
        // not a blank page.
        assertTrue(html(d).contains("Network error"));
        // Back from the error page still closes the dashboard and reports the dismiss.
        d.onBackPressed();
        settle();
        assertEquals(Arrays.asList("dismiss"), got);
    }

    @Test
    public void openDocumentWithoutCallbackClosesDashboard() {
        login(Ralnevan.Region.KR, "alice", "alice-pass");
        Service.openDocument(Service.DocumentType.AGREEMENT, null);
        RalnevanDashboardActivity d = startDashboard(activity, "/thisgame/agreement?app_id=" + APP_ID);
        tap(d, "ralnevan_header_back_to_game");
        // With a null callback, going back to the game still finishes the dashboard activity.
        assertTrue(d.isFinishing());
    }

    @Test
    public void friendRequestSenderReportsRequestedIdsOnDismiss() throws Exception {
        login(Ralnevan.Region.KR, "alice", "alice-pass");
        // Clearing user 10001's friends keeps 10002 and 10003 from already being friends.
        server.user("10001").put("friends", new org.json.JSONArray());
        // The list holds a comma-joined entry, a blank and a null. The URL checked below carries
        // only 10002,10003, with the comma encoded as %2C.
        Service.openFriendRequestSender(new ArrayList<String>(Arrays.asList("10002, 10003", " ", null)),
                new Service.OnFriendRequestComplete() {
                    public void onDismiss(ArrayList<String> ids) { got.add("requested" + ids); }
                });
        await(() -> ShadowHostWebView.find("/_pf_friend_request_sender") != null);
        ShadowHostWebView page = ShadowHostWebView.find("/_pf_friend_request_sender");
        assertTrue(page.getPageUrl().endsWith("user_ids=10002%2C10003"));
        page.submitForm(Map.of());
        settle();
        // Submitting the form stores a request on 10003 that names the sender, 10001.
        assertEquals("10001", server.user("10003").getJSONArray("friendRequests").getString(0));
        page.followLink("Close");
        settle();
        assertEquals(Arrays.asList("requested[10002, 10003]"), got);
        // Closing the sender also removes the partial view it was shown in.
        assertFalse(PartialViewController.getInstance().isPartialViewShowing());
    }

    @Test
    public void shareMessageAndCommunityButton() throws Exception {
        login(Ralnevan.Region.KR, "alice", "alice-pass");
        // The server records the second argument, "Cup", as the share's title, and the page shows
        // the image URL in an img tag.
        Service.shareMessage("Won", "Cup", "http://127.0.0.1/cup.png", new Service.OnShareMessageComplete() {
            public void onDismiss() { got.add("shared"); }
        });
        await(() -> ShadowHostWebView.find("/_pf_share_message") != null);
        ShadowHostWebView page = ShadowHostWebView.find("/_pf_share_message");
        assertTrue(page.getHtml().contains("<img src=\"http://127.0.0.1/cup.png\">"));
        page.submitForm(Map.of());
        page.followLink("Close");
        settle();
        assertEquals("Cup", server.user("10001").getJSONArray("shared").getJSONObject(0).getString("title"));
        assertEquals(Arrays.asList("shared"), got);
        // KR's community button always has the basic image.
        Service.showCommunityButton(activity, Service.Gravity.TOP_RIGHT, "dark");
        CommunityButton button = findButton(activity.getWindow().getDecorView());
        // Waits until the badge is shown, which happens after the button has been added.
        await(() -> button.isNotificationBadgeVisible() == View.VISIBLE);
        // "dark" was passed, yet the drawable was created from the basic resource id.
        assertEquals(activity.getResources().getIdentifier("ralnevan_community_basic", "drawable", activity.getPackageName()),
                shadowOf(button.getChildAt(0).getBackground()).getCreatedFromResId());
        // Clicking the button opens the dashboard, here on the badge URL.
        button.getChildAt(0).performClick();
        startDashboard(activity, "/_dashboard?badge=1");
        Service.hideCommunityButton();
        // Hiding leaves the button in the view tree as INVISIBLE rather than removing it.
        assertEquals(View.INVISIBLE, button.getVisibility());
    }
}
