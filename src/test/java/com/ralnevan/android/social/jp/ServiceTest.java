/*
 * Robolectric tests of the screens the jp Service opens: the floating community button, legal
 * documents, the diary writer, the mini-mail sender and message sharing. Each test logs in and
 * starts a screen through Service. It drives the resulting web page with forms, links, taps or
 * back presses, then checks both what the server stored and the callbacks recorded in got. The
 * dashboard helpers startDashboard and tap come from the common ServiceTest.
 */
package com.ralnevan.android.social.jp;

import static com.ralnevan.android.social.common.ServiceTest.startDashboard;
import static com.ralnevan.android.social.common.ServiceTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.widget.CommunityButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubs.webkit.ShadowHostWebView;

public class ServiceTest extends HostTest {

    /**
     * JUnit makes a fresh instance for each test, so got starts empty in every test.
     */
    private final List<String> got = new ArrayList<String>();

    /**
     * Depth-first search of the view tree that returns the first CommunityButton found, or null.
     * The loop condition re-checks instanceof, so a leaf view ends the search at once.
     */
    public static CommunityButton findButton(View v) {
        if (v instanceof CommunityButton) {
            return (CommunityButton) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CommunityButton b = findButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void communityButtonShowsThemeAndBadgeAndOpensDashboard() {
        login("alice", "alice-pass");
        // BOTTOM_RIGHT shows up as the RelativeLayout rules checked below, and "blue" picks the
        // ralnevan_community_blue drawable.
        Service.showCommunityButton(activity, Service.Gravity.BOTTOM_RIGHT, "blue");
        CommunityButton button = findButton(activity.getWindow().getDecorView());
        // alice's badge count is 2 on the server.
        await(() -> button.isNotificationBadgeVisible() == View.VISIBLE);
        int[] rules = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        View image = button.getChildAt(0);
        assertEquals(activity.getResources().getIdentifier("ralnevan_community_blue", "drawable", activity.getPackageName()),
                shadowOf(image.getBackground()).getCreatedFromResId());
        image.performClick();
        // Clicking the image opens the dashboard top with badge=1 in its URL.
        startDashboard(activity, "/_dashboard?badge=1");
        assertTrue(ShadowHostWebView.find("/_dashboard").getHtml().contains("class=\"new\">2 new notifications"));
        Service.hideCommunityButton();
        settle();
        // Hiding leaves the button INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void openDocumentShowsEachDocumentAndDismisses() {
        login("alice", "alice-pass");
        // paths and titles are indexed by DocumentType ordinal, so their order must follow the
        // enum's declaration order. Only the first path includes the APP_ID value; the others
        // match on the "app_id=" prefix alone.
        String[] paths = {"/thisgame/tokushoho?app_id=" + APP_ID, "/thisgame/agreement?app_id=", "/thisgame/inquiry?app_id=",
                "/kiyaku/index_light_fr.html", "/kiyaku/agreement_fr.html", "/thisgame/user_verification?app_id="};
        String[] titles = {"Legal notice", "Terms of use", "Contact", "Terms (lite)", "Agreement (lite)", "SMS verification"};
        for (Service.DocumentType type : Service.DocumentType.values()) {
            Service.openDocument(type, new Service.OnDialogComplete() {
                public void onDismiss() { got.add("dismiss"); }
            });
            RalnevanDashboardActivity dashboard = startDashboard(activity, paths[type.ordinal()]);
            assertTrue(type.name(), ShadowHostWebView.find(paths[type.ordinal()]).getHtml().contains(titles[type.ordinal()]));
            // Each document is closed before the next one opens, and each close adds one
            // dismissal, so the total equals the number of document types.
            tap(dashboard, "ralnevan_header_back_to_game");
        }
        assertEquals(Service.DocumentType.values().length, got.size());
    }

    @Test
    public void diaryWriterStoresPostAndReportsOnce() throws Exception {
        login("alice", "alice-pass");
        Service.OnDiaryWriterComplete cb = new Service.OnDiaryWriterComplete() {
            public void onDismiss(boolean hasWritten) { got.add("written=" + hasWritten); }
        };
        Service.openDiaryWriter("Level 5", "I beat the boss", "http://127.0.0.1/boss.png", cb);
        startDashboard(activity, "/_dia_post");
        ShadowHostWebView page = ShadowHostWebView.find("/_dia_post");
        assertTrue(page.getHtml().contains("value=\"I beat the boss\""));
        // An empty content field is rejected by the page, which shows an error, and no callback
        // fires.
        page.submitForm(Map.of("content", ""));
        settle();
        assertTrue(page.getHtml().contains("Subject and content are required."));
        page.submitForm(Map.of("content", "I beat the boss!"));
        // The valid post completes asynchronously, so the test waits for the callback before
        // reading the diary the server stored for user 10001.
        await(() -> got.size() > 0);
        JSONObject entry = server.user("10001").getJSONArray("diary").getJSONObject(0);
        assertEquals("I beat the boss!", entry.getString("content"));
        // Closed without posting: false.
        Service.openDiaryWriter("s", "c", null, cb);
        // Closing through the header without posting reports false.
        tap(startDashboard(activity, "/_dia_post"), "ralnevan_header_back_to_game");
        assertEquals(List.of("written=true", "written=false"), got);
    }

    @Test
    public void minimailSenderStoresMailInRecipientInbox() throws Exception {
        login("alice", "alice-pass");
        Service.OnMinimailSenderComplete cb = new Service.OnMinimailSenderComplete() {
            public void onDismiss(boolean isSent) { got.add("sent=" + isSent); }
        };
        Service.openMinimailSender("10002", "Hi", "Play with me", cb);
        startDashboard(activity, "/_mm_send");
        // Submitting with no fields sends the prefilled subject and body, and the stored mail
        // shows the body "Play with me".
        ShadowHostWebView.find("/_mm_send").submitForm(Map.of());
        await(() -> got.contains("sent=true"));
        assertEquals("Play with me", server.user("10002").getJSONArray("minimail").getJSONObject(0).getString("content"));
        Service.openMinimailSender("10002", "Hi", "again", cb);
        // The back key closes the sender without sending, which reports false.
        startDashboard(activity, "/_mm_send").onBackPressed();
        settle();
        assertEquals(List.of("sent=true", "sent=false"), got);
    }

    @Test
    public void shareMessageStoresMessageAndDismisses() throws Exception {
        login("alice", "alice-pass");
        Service.shareMessage("Got 100 points", "High score", null, new Service.OnShareMessageComplete() {
            public void onDismiss() { got.add("dismiss"); }
        });
        // The share page is awaited directly, not through startDashboard.
        await(() -> ShadowHostWebView.find("/_pf_share_message") != null);
        ShadowHostWebView page = ShadowHostWebView.find("/_pf_share_message");
        assertTrue(page.getHtml().contains("<h1>High score</h1>"));
        page.submitForm(Map.of());
        settle();
        // Submitting stores the message but does not dismiss; only following the Close link fires
        // onDismiss.
        assertEquals("Got 100 points", server.user("10001").getJSONArray("shared").getJSONObject(0).getString("message"));
        assertTrue(got.isEmpty());
        page.followLink("Close");
        settle();
        assertEquals(List.of("dismiss"), got);
    }
}
