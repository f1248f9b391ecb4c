package com.ralnevan.jp.android.social;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.global.android.V2Test;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** com.ralnevan.jp.android.social calls through v1 against the server (needs the social JSON-RPC area). */
public class JpSocialTest extends V2Test {

    @Test
    public void avatarAnswersTheImageUrl() {
        v2login("alice", "alice-pass");
        AvatarData wanted = new AvatarData();
        wanted.setUserId("10002");
        Avatar.getAvatar(wanted, (s, e, avatar) -> answers.add(s + " " + avatar.getUrl()));
        await(() -> !answers.isEmpty());
        assertEquals("success " + server.baseUrl() + "/avatar/10002.png", answers.get(0));
    }

    @Test
    public void textdataCreatesGetsUpdatesAndDeletes() {
        v2login("alice", "alice-pass");
        TextdataEntry entry = new TextdataEntry();
        entry.setData("hello");
        String[] id = new String[1];
        Textdata.createEntry("notes", entry, (s, e, created) -> { id[0] = created.getEntryId(); answers.add(s + " " + created.getWriterId()); });
        await(() -> answers.size() == 1);
        entry.setData("changed");
        Textdata.updateEntry("notes", id[0], entry, (s, e) -> answers.add("update " + s));
        await(() -> answers.size() == 2);
        Textdata.getEntries("notes", Arrays.asList(id[0]), (s, e, list) -> answers.add(list.stream().map(TextdataEntry::getData).collect(Collectors.joining())));
        await(() -> answers.size() == 3);
        Textdata.deleteEntry("notes", id[0], (s, e) -> answers.add("delete " + s));
        await(() -> answers.size() == 4);
        Textdata.getEntries("notes", Arrays.asList(id[0]), (s, e, list) -> answers.add(list.size() + " left"));
        await(() -> answers.size() == 5);
        assertEquals(Arrays.asList("success 10001", "update success", "changed", "delete success", "0 left"), answers);
    }

    @Test
    public void openDocumentShowsThePageAndAnswersDismiss() {
        v2login("alice", "alice-pass");
        Service.openDocument(com.ralnevan.android.social.jp.Service.DocumentType.AGREEMENT, (s, e) -> answers.add(s.name()));
        settle();
        Intent shown = null;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            shown = RalnevanDashboardActivity.class.getName().equals(i.getComponent().getClassName()) ? i : shown;
        }
        assertTrue(shown.getStringExtra(RalnevanDashboardActivity.EXTRA_DEFAULT_URL).contains("/_sdk_page_redirect?path="));
        Robolectric.buildActivity(RalnevanDashboardActivity.class, shown).setup().get().dismiss();
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("dismiss"), answers);
    }
}
