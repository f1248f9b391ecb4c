package com.ralnevan.android.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of {@link HttpClient#sendRequest}. The calls come in the order onStart,
 * then onSuccess or onFailure, then onFinish. A handler made on a thread with a Looper is called
 * back on that thread; one made on a thread without a Looper is called on the sending worker
 * thread. Every callback does nothing unless overridden, and the failure variants fall through
 * from three arguments to two to one.
 */
public class AsyncHttpResponseHandler {
    private final Handler handler;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
    }

    /** Runs the callback on the creating thread's Looper if it had one, else right here. */
    void dispatch(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }

    public void onStart() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    public void onFailure(Throwable error, String content, HttpRequest request) {
        onFailure(error, content);
    }

    public void onFinish() {
    }
}
