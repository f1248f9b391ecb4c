/*
 * Checks ItemData reading JSON and writing it back. A null object gives a null id and a zero
 * price, a string price becomes an int, JSON null stays null, and toJsonObject output reads back
 * to the same values.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.launcher.HostRunner;

/** An item read from a reply without one (Debit's optJSONObject) and the JSON it writes back. */
@RunWith(HostRunner.class)
public class ItemDataTest {

    @Test
    public void missingItemIsEmptyAndJsonRoundTrips() throws Exception {
        ItemData none = ItemData.createFromJson(null);
        assertNull(none.getId());
        assertEquals(0, none.getPrice());
        // The price arrives as the string "120", yet getPrice returns the int 120.
        ItemData item = ItemData.createFromJson(new JSONObject("{\"id\":\"7\",\"name\":\"Sword\",\"price\":\"120\",\"description\":\"sharp\",\"imageUrl\":null}"));
        assertEquals(120, item.getPrice());
        assertNull(item.getImageUrl());
        ItemData back = ItemData.createFromJson(item.toJsonObject());
        assertEquals("7", back.getId());
        assertEquals("Sword", back.getName());
        assertEquals("sharp", back.getDescription());
        assertEquals(120, back.getPrice());
        assertNull(back.getImageUrl());
    }
}
