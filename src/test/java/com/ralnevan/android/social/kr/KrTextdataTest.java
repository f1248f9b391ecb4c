/*
 * Runs the KR text-data calls against the test server on the "board" list: create, update, list
 * and delete one entry, each awaited through the base test's call helper. A delete on a list name
 * that is too long must be refused.
 */
package com.ralnevan.android.social.kr;

import static org.junit.Assert.*;

import com.ralnevan.android.social.SocialTest;

import java.util.ArrayList;

import org.junit.Test;

public class KrTextdataTest extends SocialTest {

    @Test
    public void textdataCrud() {
        Textdata.TextdataEntry e = new Textdata.TextdataEntry();
        e.setData("annyeong");
        // The board already holds one entry, so the new entry is given id "2" and the listing
        // below has two items.
        Textdata.TextdataEntry made = call(Textdata.OnCreateEntryComplete.class, d -> Textdata.createEntry("board", e, d)).arg(0);
        assertEquals("2", made.getEntryId());
        e.setData("annyeong!");
        call(Textdata.OnUpdateEntryComplete.class, d -> Textdata.updateEntry("board", "2", e, d)).ok();
        ArrayList<Textdata.TextdataEntry> all = call(Textdata.OnGetEntriesComplete.class, d -> Textdata.getEntries("board", null, d)).arg(0);
        assertEquals(2, all.size());
        assertEquals("annyeong!", all.get(1).getData());
        // The writer id is filled in by the server, not taken from the entry that was sent.
        assertEquals("10001", all.get(1).getWriterId());
        call(Textdata.OnUpdateEntryComplete.class, d -> Textdata.deleteEntry("board", "2", d)).ok();
        assertEquals(1, call(Textdata.OnGetEntriesComplete.class, d -> Textdata.getEntries("board", null, d)).<ArrayList<?>>arg(0).size());
        // The list name is 34 characters long, and the refusal reports status 400.
        assertEquals(400, refused(Textdata.OnUpdateEntryComplete.class,
                d -> Textdata.deleteEntry("g123456789012345678901234567890123", "2", d)));
    }
}
