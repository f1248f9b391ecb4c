/*
 * Tests the jp social calls as the logged-in user alice: Avatar, Textdata and the Service dialogs.
 * As in the v2 tests, callbacks append strings to answers, and each step waits for its answer
 * before the next one runs. The dialog tests drive the opened page, either with startDashboard or
 * by finding its ShadowHostWebView. They then check the answered status and, where relevant, what
 * the server stored.
 */
package com.ralnevan.jp.android.social;

import static com.ralnevan.android.social.common.ServiceTest.startDashboard;
import static org.junit.Assert.*;

import com.ralnevan.global.android.V2Test;
import com.ralnevan.global.android.data.User;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.webkit.ShadowHostWebView;

/** com.ralnevan.jp.android.social calls through v1 against the server (needs the social JSON-RPC area). */
public class JpSocialTest extends V2Test {

    @Test
    public void avatarAnswersTheImageUrl() {
        v2login("alice", "alice-pass");
        AvatarData wanted = new AvatarData();
        wanted.setUserId("10002");
        // The expected URL is the server's base URL plus an avatar path containing the user id
        // 10002.
        Avatar.getAvatar(wanted, (s, e, avatar) -> answers.add(s + " " + avatar.getUrl()));
        await(() -> !answers.isEmpty());
        assertEquals("success " + server.baseUrl() + "/img/avatar/10002/xxlarge_entire_defined.png", answers.get(0));
    }

    @Test
    public void textdataCreatesGetsUpdatesAndDeletes() {
        v2login("alice", "alice-pass");
        TextdataEntry entry = new TextdataEntry();
        entry.setData("hello");
        String[] id = new String[1];
        // The entry id comes back only through the callback, so it is stored in id[0] for the
        // later calls. The writer id is alice's, 10001.
        Textdata.createEntry("board", entry, (s, e, created) -> { id[0] = created.getEntryId(); answers.add(s + " " + created.getWriterId()); });
        // Waiting for the exact count keeps each step after the previous one, so the list order is
        // fixed.
        await(() -> answers.size() == 1);
        entry.setData("changed");
        Textdata.updateEntry("board", id[0], entry, (s, e) -> answers.add("update " + s));
        await(() -> answers.size() == 2);
        // Joins the data of the returned entries. After the update, this single entry reads
        // "changed".
        Textdata.getEntries("board", Arrays.asList(id[0]), (s, e, list) -> answers.add(list.stream().map(TextdataEntry::getData).collect(Collectors.joining())));
        await(() -> answers.size() == 3);
        Textdata.deleteEntry("board", id[0], (s, e) -> answers.add("delete " + s));
        await(() -> answers.size() == 4);
        // Asking for the deleted id returns an empty list, recorded as "0 left".
        Textdata.getEntries("board", Arrays.asList(id[0]), (s, e, list) -> answers.add(list.size() + " left"));
        await(() -> answers.size() == 5);
        assertEquals(Arrays.asList("success 10001", "update success", "changed", "delete success", "0 left"), answers);
    }

    /** Drops the activities started so far, so the next one is the dialog under test. */
    private void started() {
        // The loop body is empty on purpose: each getNextStartedActivity call takes one started
        // activity until none remain.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) { }
    }

    @Test
    public void openDocumentShowsThePageAndAnswersDismiss() {
        v2login("alice", "alice-pass");
        // Drains the activities started by the login before the document dialog is opened.
        started();
        // The answer is the enum name of the dialog status, so a dismissed page records "dismiss".
        Service.openDocument(com.ralnevan.android.social.jp.Service.DocumentType.AGREEMENT, (s, e) -> answers.add(s.name()));
        startDashboard(activity, "/thisgame/agreement").dismiss();
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("dismiss"), answers);
    }

    private static String ids(List<User> users) {
        // Adds brackets around the ids, so an empty list gives "[]".
        return users.stream().map(User::getId).collect(Collectors.joining(",", "[", "]"));
    }

    @Test
    public void friendPickerAnswersTheLastPickAndTheInvitedAsUsers() {
        v2login("alice", "alice-pass");
        Service.openFriendPicker(activity, 1, (s, e, picked, invited) -> answers.add(s + " " + ids(picked) + " " + ids(invited)));
        await(() -> ShadowHostWebView.find("/_pf_sdk_pick_friend_list") != null);
        ShadowHostWebView picker = ShadowHostWebView.find("/_pf_sdk_pick_friend_list");
        picker.followLink("Pick bob");
        picker.followLink("Invite carol");
        // a later pick replaces the earlier one
        picker.submitForm(Map.of("picked_user_ids", "10003"));
        // Runs before Close so that the submitted form is handled before the picker is dismissed.
        settle();
        // Closing the picker answers with dismiss, reporting [10003] as both the picked and the
        // invited users.
        picker.followLink("Close");
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("dismiss [10003] [10003]"), answers);
    }

    @Test
    public void diaryWriterAndMinimailSenderAnswerWhetherTheyWereDone() throws Exception {
        v2login("alice", "alice-pass");
        started();
        Service.openDiaryWriter("Level 5", "I beat the boss", null, (s, e, done) -> answers.add(s + " " + done));
        startDashboard(activity, "/_dia_post");
        // Submitting the diary form with no extra fields posts the content already passed to
        // openDiaryWriter. done is then true.
        ShadowHostWebView.find("/_dia_post").submitForm(Map.of());
        await(() -> answers.size() == 1);
        // The posted text is stored as the first diary entry of alice (10001) on the server.
        assertEquals("I beat the boss", server.user("10001").getJSONArray("diary").getJSONObject(0).getString("content"));
        Service.openMinimailSender("10002", "Hi", "Play with me", (s, e, done) -> answers.add(s + " " + done));
        // Leaving the minimail page with back sends nothing and answers dismiss with done false.
        startDashboard(activity, "/_mm_send").onBackPressed();
        await(() -> answers.size() == 2);
        assertEquals(Arrays.asList("dismiss true", "dismiss false"), answers);
    }
}
