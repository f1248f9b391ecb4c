/*
 * Checks how User and PagingResult read server JSON. Missing or null fields give null or false,
 * values are converted to the field's type, and a domain prefix is stripped from user ids. Paging
 * takes only the keys that are present and throws on a non-numeric one.
 */
package com.ralnevan.android.social;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.launcher.HostRunner;

/** How the social models read server JSON: missing and null fields, domain ids, partial paging. */
@RunWith(HostRunner.class)
public class ModelsTest {

    @Test
    public void userFieldsDefaultWhenMissingOrNull() throws Exception {
        User user = User.createFromJson(new JSONObject("{\"id\":\"10001\",\"nickname\":null,\"age\":20,\"hasApp\":\"true\"}"));
        assertEquals("10001", user.getId());
        assertNull(user.getNickname()); // JSON null is null, not "null"
        assertNull(user.getDisplayName());
        // The number 20 comes back as the string "20", and the string "true" as true.
        assertEquals("20", user.getAge());
        assertTrue(user.isHasApp());
        assertFalse(user.isFamous());
        User empty = User.createFromJson(null);
        assertNull(empty.getId());
        assertFalse(empty.isHasApp());

        // stripUserId keeps what follows the colon and passes plain ids and null through
        // unchanged.
        assertEquals("10002", User.stripUserId("sb.example:10002"));
        assertEquals("10002", User.stripUserId("10002"));
        assertNull(User.stripUserId(null));
    }

    @Test
    public void pagingTakesOnlyTheKeysPresent() throws Exception {
        PagingResult page = new PagingResult();
        page.start = 3;
        page.count = 10;
        page.total = 1;
        // Only totalResults is present, so start and count keep their earlier values.
        page.setFromResponseJson(new JSONObject("{\"totalResults\":42}"));
        assertEquals(3, page.start);
        assertEquals(10, page.count);
        assertEquals(42, page.total);
        // The string "5" is converted to the int start.
        page.setFromResponseJson(new JSONObject("{\"startIndex\":\"5\",\"itemsPerPage\":2}"));
        assertEquals(5, page.start);
        assertEquals(2, page.count);
        // A non-numeric total throws JSONException instead of being skipped.
        try {
            page.setFromResponseJson(new JSONObject("{\"totalResults\":\"many\"}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
