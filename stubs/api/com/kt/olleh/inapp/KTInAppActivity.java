/*
 * Stand-in for the Olleh in-app purchase library's activity (com.kt.olleh.inapp, no public
 * artifact): only the calls KROllehActivity makes. A purchase answers OnError (cancelled) unless a
 * test sets paid; paid purchases echo the ids asked for with a new transaction id.
 */
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KTInAppActivity extends Activity {
    /** Only tests set this: true makes purchase end in OnResultPurchase. */
    public static volatile boolean paid = false;
    /** The transaction id of the last paid purchase. */
    public static volatile String lastTransactionId = null;
    /** Paid transactions: transaction id -> digital item id (the stand-in server checks receipts against them). */
    public static final Map<String, String> purchases = new ConcurrentHashMap<String, String>();
    private static int sNextTransaction = 1;

    private OnInAppListener mListener;

    public void init(OnInAppListener listener) {
        mListener = listener;
    }

    /** The result arrives on the main thread after the call returns, as from the store's screen. */
    public void purchase(final String ollehAppId, final String digitalItemId) {
        final OnInAppListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid) {
                    lastTransactionId = "KT" + (sNextTransaction++);
                    purchases.put(lastTransactionId, digitalItemId);
                    listener.OnResultPurchase(lastTransactionId, ollehAppId, digitalItemId);
                } else {
                    listener.OnError("USER_CANCEL", "The purchase was cancelled.");
                }
            }
        });
    }
}
