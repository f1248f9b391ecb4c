/*
 * Collects event strings into one newline-separated batch and forwards it to a destination
 * channel, storing payloads that fail in transport so they can be resent later. send appends to
 * the shared load buffer and flushes at once when it reaches 32768 characters; otherwise a
 * one-shot Timer flushes it. The timer task, startClosing and send all drain the buffer through
 * getAndResetLoad and sendRequests. Every response callback of sendRequests reschedules the timer
 * with a delay that doubles after each outcome and resets after a server-confirmed success. Before
 * each append, send tries to resend one stored payload, chaining to the next only on success.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.util.RequestRecord;
import com.ralnevan.android.network.util.RequestStorage;
import com.ralnevan.android.utils.MLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A buffer that batches events so events get wrapped with the batching
 * envelope to allow efficiency through batching.
 */
public class BatchSender implements IPersistentStringChannel {
    public static final String TAG = "BatchSender";
    /**
     * Cap for the backoff in _getNextDelay, in milliseconds; SEND_INTERVAL is the first delay
     * after a reset.
     */
    private static final int ONE_MINUTE = 60 * 1000;
    private static final int SEND_INTERVAL = 1 * 1000;

    /**
     * Pending events, each followed by "\r\n"; guarded by this object's lock and emptied only
     * through getAndResetLoad.
     */
    StringBuilder load = new StringBuilder();
    /**
     * True while a size-triggered batch from send is in flight; the timer task skips sending while
     * it is set and asks for another timer instead.
     */
    AtomicBoolean sendingRequest = new AtomicBoolean(false);

    IStringChannel destination;

    /**
     * At most one one-shot timer exists at a time, because _rescheduleTimer cancels the current
     * one before creating a new one; null means nothing is scheduled.
     */
    Timer bgThread = null;
    /**
     * Last delay handed out by _getNextDelay; zero means the next call starts over at
     * SEND_INTERVAL.
     */
    long nextSendDelay = 0;

    // Handler for request database. BatchSender retries failed requests when a new event is sent.
    private RequestStorage requestStorage;

    // An optional response handler that is additionally notified of onSuccess, onFailure
    // and onFinish of every request sent by this BatchSender.
    private AsyncHttpResponseHandler responseHandler;

    public BatchSender(IStringChannel dest, RequestStorage store) {
        this(dest, store, null);
    }

    BatchSender(IStringChannel dest, RequestStorage store, AsyncHttpResponseHandler responseHandler) {
        this.destination = dest;
        this.requestStorage = store;
        this.responseHandler = responseHandler;
        // Schedules the first flush straight away, so a new sender makes its first timer check
        // after SEND_INTERVAL (1 s).
        _rescheduleTimer(_getNextDelay());
    }

    /**
     * Timer.cancel stops the timer thread and drops its pending task; clearing the field lets
     * ensureTimerIsScheduled see that nothing is pending.
     */
    synchronized void ensureTimerCanceled() {
        if (bgThread != null) {
            MLog.d(TAG, "ensureTimerCanceled: Timer canceled.");
            bgThread.cancel();
            bgThread = null;
        }
    }

    /**
     * Schedules a timer only when none exists, but each such call still advances the backoff, so
     * repeated calls after failures wait longer.
     */
    synchronized void ensureTimerIsScheduled() {

        if (bgThread == null) {
            MLog.d(TAG, "ensureTimerIsScheduled: no timer scheduled - reschedule.");
            _rescheduleTimer(_getNextDelay());
        } else {
            MLog.d(TAG, "ensureTimerIsScheduled:  timer scheduled - nop.");
        }

    }

    /**
     * Apart from the constructor, every caller holds this object's lock, which keeps the
     * cancel-then-create pair atomic.
     */
    private void _rescheduleTimer(long timeout) {
        ensureTimerCanceled();
        // Once the destination is closed no timer is created, which ends the rescheduling chain
        // driven by the response callbacks.
        if (!destination.isOpen()) {
            MLog.d(TAG, "_rescheduleTimer: Sender is closing. Don't reschedule anymore.");
            return;
        }
        MLog.d(TAG, "#### Rescheduling with a delay of[" + (timeout / 1000) + "] seconds.");
        bgThread = new Timer();

        // #################################################
        // Class for TimerTask
        // #################################################

        class BGTimerTask extends TimerTask {
            private BatchSender _bs = null;
            BGTimerTask(BatchSender bs) {
                _bs = bs;
            }

            @Override
            public void run() {
                // Runs on the Timer thread, so it takes the same lock as send before touching load
                // and the timer field.
                synchronized (_bs) {
                    // The task is one-shot; the next timer comes from the response callbacks of
                    // sendRequests, or from send when nothing was sent.
                    _bs.ensureTimerCanceled();

                    // With an empty buffer nothing is sent and no timer is left; the next call to
                    // send schedules one again.
                    if (_bs.load.length() > 0) {
                        if (!_bs.sendingRequest.get()) {
                            _bs.sendRequests(getAndResetLoad(), true, new AsyncHttpResponseHandler() {});
                        } else {
                            MLog.d(TAG, "#### Can't send events, because we are sending. Try again later.");
                            // A size-triggered batch is still in flight, so the events stay in
                            // load and another timer is scheduled with a longer delay.
                            _bs.ensureTimerIsScheduled();
                        }
                    }
                }
            }
        }
        bgThread.schedule(new BGTimerTask(this), timeout);
    }

    /**
     * Doubling backoff: from zero the delays run 1000, 2000, 4000, 8000, 16000, 32000, then 64000,
     * which is capped to 60000 ms and stays there until a confirmed success resets nextSendDelay.
     */
    private long _getNextDelay() {
        if (0 == nextSendDelay) {
            nextSendDelay = SEND_INTERVAL;
        } else {
            nextSendDelay *= 2;
            if (nextSendDelay > ONE_MINUTE) {
                nextSendDelay = ONE_MINUTE;
            }
        }

        return nextSendDelay;
    }

    /**
     * Flushes the remaining events before closing the destination, since a destination closed
     * first may drop them (NGPipesSender does); the callbacks of this last send then find the
     * destination closed and schedule no timer.
     */
    public synchronized void startClosing() throws Exception {
        if (load.length() > 0) {
            sendRequests(getAndResetLoad(), true, new AsyncHttpResponseHandler() {});
        }

        MLog.d(TAG, "startClosing: Sender is closing. Don't reschedule anymore.");

        ensureTimerCanceled();
        destination.startClosing();
    }

    public boolean waitUntilClosed(long timeOutMillis) throws Exception {
        return destination.waitUntilClosed(timeOutMillis);
    }

    public boolean isOpen() {
        return destination.isOpen();
    }

    /**
     * Flush threshold counted in characters of load, separators included, not in events; also the
     * size cap passed to storage when a failed payload is appended.
     */
    private static final int MAX_EVENTS_IN_BATCH_DEFAULT = 32768; // 32k.

    public synchronized void send(String s, final AsyncHttpResponseHandler handler) throws Exception {
        // Runs before appending, so each new event also gives stored failed payloads another
        // chance to go out.
        retryFailedRequests();

        load.append(s).append("\r\n");

        // Example: with 32760 characters buffered, a 10-character event plus "\r\n" gives 32772,
        // which sends at once if no size-triggered batch is pending; otherwise the events wait for
        // the timer.
        if (load.length() >= MAX_EVENTS_IN_BATCH_DEFAULT && !sendingRequest.get()) {
            MLog.d(TAG, "Sending batch because we reach max size.");

            // Set before the asynchronous send so a second large batch cannot start until one of
            // the callbacks below clears the flag.
            sendingRequest.set(true);
            sendRequests(getAndResetLoad(), true, new AsyncHttpResponseHandler() {
                public void onSuccess(String response) {
                    sendingRequest.set(false);
                }

                public void onFailure(Throwable e, String response) {
                    sendingRequest.set(false);
                }

                public void onFinish() {
                    sendingRequest.set(false);
                }
            });
        } else {
            // make sure that the timer is not canceled because a prior send.
            ensureTimerIsScheduled();
        }
    }

    /**
     * Each callback path below, and the catch block, ends in a call to handler.onSuccess or
     * handler.onFailure, which retryFailedRequests relies on to release its read lock.
     */
    void sendRequests(final String json, final boolean storeOnFailure,
            final AsyncHttpResponseHandler handler) {
        try {
            MLog.v(TAG, "sendRequests:" + json);
            destination.send(json, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    MLog.d(TAG, "Start sendRequests...");
                }

                @Override
                public void onSuccess(String strResponse) {

                    MLog.d(TAG, strResponse);
                    // The optional responseHandler sees the raw response before it is checked, so
                    // it is told of success even when the body does not confirm it.
                    if (responseHandler != null) {
                        responseHandler.onSuccess(strResponse);
                    }
                    try {
                        if (strResponse != null) {
                            JSONObject oJSONResponse = new JSONObject(strResponse);
                            // Only a JSON body with "success": true counts as delivered; a null
                            // body or a missing or false flag falls through to the failure path.
                            if (oJSONResponse.optBoolean("success", false)) {
                                handler.onSuccess(strResponse);
                                synchronized (BatchSender.this) {
                                    // Resetting before _getNextDelay makes the next timer fire
                                    // after SEND_INTERVAL again.
                                    nextSendDelay = 0; // Reset the timer timeout value
                                    _rescheduleTimer(_getNextDelay());
                                }

                                return; // OK
                            }
                        }
                    } catch (JSONException e) {
                        MLog.e(TAG, "JSON result cannot be parsed", e);
                        synchronized (BatchSender.this) {
                            // A body that is not JSON is treated as a failure and backs off, but
                            // the payload is not stored.
                            _rescheduleTimer(_getNextDelay());
                        }
                        handler.onFailure(e, strResponse);
                        return;
                    }

                    MLog.e(TAG, "Analytics server did not signal successful reporting. Request:" + json
                            + " Response: " + strResponse);

                    synchronized (BatchSender.this) {
                        _rescheduleTimer(_getNextDelay());
                    }

                    // Unconfirmed responses reach the caller as a failure with an empty Throwable;
                    // nothing is written to storage here.
                    handler.onFailure(new Throwable(), strResponse);
                }

                @Override
                public void onFailure(Throwable error, String strResponse) {

                    MLog.v(TAG, "Could not send event. Error response content: " +
                        json.substring(0, Math.min(json.length(), 128)), error);
                    // Only transport failures store the batch, appended to an "analytics" record
                    // within MAX_EVENTS_IN_BATCH_DEFAULT; retries pass false, so a resent payload
                    // is not stored a second time.
                    if (storeOnFailure) {
                        requestStorage.appendToOrInsertRecordPayload("analytics", json,
                                MAX_EVENTS_IN_BATCH_DEFAULT);
                    }
                    synchronized (BatchSender.this) {
                        _rescheduleTimer(_getNextDelay());
                    }

                    handler.onFailure(error, strResponse);

                    if (responseHandler != null) {
                        responseHandler.onFailure(error, strResponse);
                    }
                }

                @Override
                public void onFailure(Throwable error, String strResponse, HttpRequest request) {
                    // Routes the three-argument failure callback through the same storage, backoff
                    // and notification steps.
                    onFailure(error, strResponse);
                }

                @Override
                public void onFinish() {
                    MLog.d(TAG, "OnFinish");
                    handler.onFinish();
                    if (responseHandler != null) {
                        responseHandler.onFinish();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by destination.send are logged and reported to the handler as a
            // failure.
            MLog.e(TAG, "Exception occurred when sending request", e);
            // A synchronous error from the destination neither stores the payload nor reschedules
            // the timer.
            handler.onFailure(e, null);
        }
    }

    // Retry any failed requests
    public void retryFailedRequests() {
        retryFailedRequests(null);
    }

    public void retryFailedRequests(final AsyncHttpResponseHandler retryhandler) {
        // The read lock is tried without blocking; when it cannot be taken, this call returns
        // without resending anything.
        if (!requestStorage.tryAcquireReadLock()) {
            MLog.d(TAG, "retryFailedRequests failed to aquire read lock");
            return;
        } else {
            try {
                final RequestRecord request = requestStorage.getRequest();
                // With no stored record the chain is done: the lock is released and both optional
                // handlers get onFinish, with any exception from them logged and ignored.
                if (request == null) {
                    requestStorage.releaseReadLock();
                    try {
                        if (responseHandler != null) {
                            responseHandler.onFinish();
                        }
                        if (retryhandler != null) {
                            retryhandler.onFinish();
                        }
                    } catch (Throwable e) {
                        MLog.e(TAG, "exception in test response handler onFinish ignored! ", e);
                    }
                } else {
                    // Send again
                    sendRequests(request.getSerializedPayload(), false, new AsyncHttpResponseHandler() {
                        // The read lock stays held across the asynchronous resend and is released
                        // in onSuccess or onFailure; on success the record is deleted and the
                        // method recurses to send the next stored record.
                        public void onSuccess(String content) {
                            MLog.d(TAG, "Successfully sent previously failed request [" + content + "]");
                            try {
                                requestStorage.deleteRequest(request.getId());
                            } catch (Exception e) {
                                MLog.e(TAG, "Error deleting request from DB", e);
                            } finally {
                                requestStorage.releaseReadLock();
                            }
                            retryFailedRequests(retryhandler);
                        }

                        // A failed resend releases the lock and ends the chain; the record was not
                        // deleted, so a later call tries it again.
                        public void onFailure(Throwable t, String content) {

                            MLog.e(TAG, "Failed to send previously failed request [" + t.getMessage() + "] - Content: [" +
                                content + "]");
                            requestStorage.releaseReadLock();
                        }

                        public void onFinish() {
                        }
                    });
                }
            } catch (Throwable t) {
                // Releases the lock on a synchronous error before rethrowing it unchecked to the
                // caller.
                requestStorage.releaseReadLock();
                throw new RuntimeException(t); // Pass exception forward
            }
        }
    }

    /**
     * Copies and clears the buffer under the lock, so events appended afterwards form the next
     * batch instead of being lost or sent twice.
     */
    private synchronized String getAndResetLoad() {
        String s = load.toString();
        load.setLength(0);
        return s;
    }
}
