/*
 * Checks RequestStorage's record queue. A payload is appended to an existing record of its type
 * while that record is under the size cap; otherwise a new record is started. Records come back
 * oldest first, including across types, and the read lock goes to one taker at a time.
 */
package com.ralnevan.android.network.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.launcher.HostRunner;

/** The failed-request queue: appending within the size cap, oldest first, removal, the read lock. */
@RunWith(HostRunner.class)
public class RequestStorageTest {

    @Test
    public void payloadsAppendUntilTheCapThenQueueInOrder() {
        // Starts from an empty database so earlier records don't change the order.
        new RequestDatabaseHelper(RuntimeEnvironment.getApplication()).clearDatabase();
        RequestStorage storage = new RequestStorage(RuntimeEnvironment.getApplication(), null);
        storage.appendToOrInsertRecordPayload("analytics", "a\r\n", 8);
        storage.appendToOrInsertRecordPayload("analytics", "b\r\n", 8);
        storage.appendToOrInsertRecordPayload("analytics", "c\r\n", 8); // "a\r\nb\r\n" is 6 < 8
        storage.appendToOrInsertRecordPayload("analytics", "d\r\n", 8); // 9 chars: a new record
        storage.appendToOrInsertRecordPayload("other", "x", 8);
        // getRequest gives the oldest record and getNextRequest the one after it; the later reads
        // show neither removes anything.
        RequestRecord first = storage.getRequest();
        assertEquals("a\r\nb\r\nc\r\n", first.getSerializedPayload());
        assertEquals("d\r\n", storage.getNextRequest().getSerializedPayload());
        storage.deleteRequest(first);
        assertEquals("d\r\n", storage.getRequest().getSerializedPayload());
        storage.deleteRequest(storage.getRequest());
        // The other type's record sits in the same queue, after the analytics ones.
        assertEquals("x", storage.getRequest().getSerializedPayload());
        storage.deleteRequest(storage.getRequest());
        assertNull(storage.getRequest());

        // A second acquire fails until the lock is released.
        assertTrue(storage.tryAcquireReadLock());
        assertFalse(storage.tryAcquireReadLock());
        storage.releaseReadLock();
        assertTrue(storage.tryAcquireReadLock());
    }

    @Test
    public void aPayloadIsAppendedToOneRecordOnly() {
        new RequestDatabaseHelper(RuntimeEnvironment.getApplication()).clearDatabase();
        RequestStorage storage = new RequestStorage(RuntimeEnvironment.getApplication(), null);
        storage.appendToOrInsertRecordPayload("analytics", "a\r\n", 1);
        storage.appendToOrInsertRecordPayload("analytics", "b\r\n", 1); // two records under the next cap
        storage.appendToOrInsertRecordPayload("analytics", "c\r\n", 8);
        // c went only into the first record, whose 3 chars are under the cap of 8, and not into b
        // as well.
        assertEquals("a\r\nc\r\n", storage.getRequest().getSerializedPayload());
        assertEquals("b\r\n", storage.getNextRequest().getSerializedPayload());
    }
}
