/*
 * Tests of the jp Textdata and Avatar calls against the test server as user 10001. They use
 * SocialTest's call(), whose Answer gives callback arguments or an error code, and refused() for
 * requests that fail before reaching the server. textdataCrud works on the server's "board" group,
 * where one entry by user 10002 already exists, and each step reads back what the previous step
 * wrote.
 */
package com.ralnevan.android.social.jp;

import static org.junit.Assert.*;

import com.ralnevan.android.social.SocialTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JpSocialTest extends SocialTest {

    /**
     * Builds a text entry with only its data and status set; the server fills in the ids.
     */
    private static Textdata.TextdataEntry entry(String data, int status) {
        Textdata.TextdataEntry e = new Textdata.TextdataEntry();
        e.setData(data);
        e.setStatus(status);
        return e;
    }

    /**
     * Reads the "board" group. With no ids the list is empty and every entry comes back, as the
     * size checks below rely on.
     */
    private static ArrayList<Textdata.TextdataEntry> get(String... ids) {
        return call(Textdata.OnGetEntriesComplete.class,
                d -> Textdata.getEntries("board", new ArrayList<String>(Arrays.asList(ids)), d)).arg(0);
    }

    @Test
    public void textdataCrud() {
        assertEquals("Hello from bob", get().get(0).getData());
        Textdata.TextdataEntry made = call(Textdata.OnCreateEntryComplete.class,
                d -> Textdata.createEntry("board", entry("Hi", 1), d)).arg(0);
        // The new entry gets the next id after the existing "1", and its writer is the logged-in
        // user.
        assertEquals("2", made.getEntryId());
        assertEquals("10001", made.getWriterId());
        assertEquals(1, made.getStatus());
        call(Textdata.OnUpdateEntryComplete.class, d -> Textdata.updateEntry("board", "2", entry("Hi all", 2), d)).ok();
        Textdata.TextdataEntry read = get("2").get(0);
        assertEquals("Hi all", read.getData());
        assertEquals(2, read.getStatus());
        // deleteEntry reports through the same OnUpdateEntryComplete listener as updateEntry.
        call(Textdata.OnUpdateEntryComplete.class, d -> Textdata.deleteEntry("board", "2", d)).ok();
        assertEquals(1, get().size());
        // bob's entry is not alice's to change; an unknown group is not found.
        assertEquals(403, call(Textdata.OnUpdateEntryComplete.class, d -> Textdata.deleteEntry("board", "1", d)).code());
        assertEquals(404, call(Textdata.OnGetEntriesComplete.class, d -> Textdata.getEntries("nope", null, d)).code());
        // A 34-character group name is over the limit, and every Textdata call refuses it with 400
        // before any request.
        String longName = "g123456789012345678901234567890123";
        assertEquals(400, refused(Textdata.OnGetEntriesComplete.class, d -> Textdata.getEntries(longName, null, d)));
        assertEquals(400, refused(Textdata.OnCreateEntryComplete.class, d -> Textdata.createEntry(longName, entry("x", 0), d)));
        assertEquals(400, refused(Textdata.OnUpdateEntryComplete.class, d -> Textdata.updateEntry(longName, "1", entry("x", 0), d)));
        assertEquals(400, refused(Textdata.OnUpdateEntryComplete.class, d -> Textdata.deleteEntry(longName, "1", d)));
    }

    @Test
    public void avatar() {
        // An empty AvatarData asks for the current user's avatar at the default size, "xxlarge"
        // and not transparent, with its URL built on the server's base URL.
        Avatar.AvatarData mine = call(Avatar.OnGetAvatarComplete.class, d -> Avatar.getAvatar(new Avatar.AvatarData(), d)).arg(0);
        assertEquals("10001", mine.getUserId());
        assertEquals(server.baseUrl() + "/img/avatar/10001/xxlarge_entire_defined.png", mine.getUrl());
        Avatar.AvatarData ask = new Avatar.AvatarData();
        ask.setUserId("10002");
        // Size "small" and transparent together select the "small_..._t.png" image.
        ask.setSize("small");
        ask.setTransparent(true);
        Avatar.AvatarData bob = call(Avatar.OnGetAvatarComplete.class, d -> Avatar.getAvatar(ask, d)).arg(0);
        assertEquals(server.baseUrl() + "/img/avatar/10002/small_entire_defined_t.png", bob.getUrl());
        // carol has no avatar: the server's 404 reaches onError.
        ask.setUserId("10003");
        assertEquals(404, call(Avatar.OnGetAvatarComplete.class, d -> Avatar.getAvatar(ask, d)).code());
    }
}
