/*
 * Tests BatchSender against the server's bulk stats endpoint. Events passed to send are joined
 * into one request, an event large enough to fill a batch goes out at once, and startClosing
 * flushes whatever is left. Batches stored in RequestStorage are drained in order by
 * retryFailedRequests. Each test starts from an emptied request database. The stats the server
 * recorded are read back as a JSON array, which is empty until the first batch arrives.
 */
package com.ralnevan.android.analytics;

import static org.junit.Assert.*;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.util.RequestDatabaseHelper;
import com.ralnevan.android.network.util.RequestStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer.Reply;

/** Batching, size-triggered and closing flushes, and draining stored batches, against the stand-in collector. */
public class BatchSenderTest extends HostTest {

    private RequestStorage storage;
    /** The collector's replies, as the sender's extra handler hears them. */
    private final List<String> replies = new CopyOnWriteArrayList<String>();
    /**
     * Passed to every sender as its extra handler, so the body of each collector reply lands in
     * replies.
     */
    private final AsyncHttpResponseHandler observer = new AsyncHttpResponseHandler() {
        public void onSuccess(String body) { replies.add(body); }
    };

    @Before
    public void emptyQueue() {
        // Clears batches stored by earlier tests, so each test sees only what it stores itself.
        new RequestDatabaseHelper(RuntimeEnvironment.getApplication()).clearDatabase();
        storage = new RequestStorage(RuntimeEnvironment.getApplication(), null);
    }

    private BatchSender sender() {
        return new BatchSender(new NGPipesSender(server.baseUrl()), storage, observer);
    }

    private JSONArray stats() {
        JSONArray stats = server.data().optJSONArray("stats");
        return stats == null ? new JSONArray() : stats;
    }

    /**
     * An event with a sequence number n and pad x characters, so a test can make a batch as large
     * as it needs.
     */
    private static String event(int n, int pad) throws Exception {
        return new JSONObject().put("n", n).put("pad", "x".repeat(pad)).toString();
    }

    @Test
    public void eventsBatchUntilTheTimerAndClosingFlushesTheRest() throws Exception {
        BatchSender sender = sender();
        sender.send(event(1, 0), null);
        sender.send(event(2, 0), null);
        // The first two events arrive as one batch: the reply reports recorded 2.
        await(() -> replies.stream().anyMatch(r -> r.contains("\"recorded\":2")));
        sender.send(event(3, 0), null);
        sender.startClosing(); // sent now, not at the next tick
        // waitUntilClosed returns true within five seconds once the last batch is out, and the
        // sender then reports itself closed.
        assertTrue(sender.waitUntilClosed(5000));
        assertFalse(sender.isOpen());
        await(() -> stats().length() == 3);
        assertEquals(3, stats().getJSONObject(2).getInt("n"));
    }

    @Test
    public void aFullBatchIsSentAtOnce() throws Exception {
        BatchSender sender = sender();
        sender.send(event(1, 32768), null);
        // The 32768-character event fills a batch by itself, so sending has already begun when
        // send returns and the load buffer is empty.
        assertTrue(sender.sendingRequest.get());
        assertEquals(0, sender.load.length());
        await(() -> stats().length() == 1 && !sender.sendingRequest.get());
    }

    @Test
    public void aSendThatThrowsEndsTheSizeTriggeredSend() throws Exception {
        BatchSender sender = new BatchSender(new NGPipesSender("http://bad host"), storage, observer);
        sender.send(event(1, 32768), null); // the request cannot be built from that address
        assertFalse(sender.sendingRequest.get()); // else no later batch is ever flushed
    }

    @Test
    public void aRetryAnsweredWithoutJsonReleasesTheQueueOnce() throws Exception {
        // One stored batch, and an endpoint that answers with the plain text OK instead of JSON.
        storage.appendToOrInsertRecordPayload("analytics", event(1, 0) + "\r\n", 1);
        server.page("/pipes/r.2/bulk_record_stats", r -> Reply.text(200, "OK"));
        sender().retryFailedRequests();
        await(() -> replies.contains("OK"));
        // The reply must have released the storage's read lock, so the test can take it now.
        assertTrue(storage.tryAcquireReadLock());
        assertFalse(storage.tryAcquireReadLock()); // one holder at a time, or a batch goes out twice
    }

    @Test
    public void storedBatchesDrainInOrderAndRejectedOnesAreDropped() throws Exception {
        // Two stored batches numbered 1 and 2, so the order of the stats shows the drain order.
        storage.appendToOrInsertRecordPayload("analytics", event(1, 0) + "\r\n", 1);
        storage.appendToOrInsertRecordPayload("analytics", event(2, 0) + "\r\n", 1);
        BatchSender sender = sender();
        boolean[] drained = {false};
        sender.retryFailedRequests(new AsyncHttpResponseHandler() {
            public void onFinish() { drained[0] = true; } // called only once the queue is empty
        });
        await(() -> drained[0]);
        assertEquals(1, stats().getJSONObject(0).getInt("n"));
        assertEquals(2, stats().getJSONObject(1).getInt("n"));
        // Nothing is left in storage after the drain.
        assertNull(storage.getRequest());

        // A collector that answers but does not report success: the batch is not queued again.
        server.page("/pipes/r.2/bulk_record_stats", r -> Reply.json(new JSONObject().put("success", false)));
        sender.send(event(3, 0), null);
        await(() -> replies.contains("{\"success\":false}"));
        // Gives any re-queue time to happen before checking that storage is still empty.
        Thread.sleep(300);
        assertNull(storage.getRequest());
        sender.startClosing();
    }
}
