/*
 * Abstract base that an app subclasses and registers with ResponseHandler to get billing results.
 * The buy-page call and the four abstract callbacks other than onPurchaseStateChange run directly
 * on the thread that called ResponseHandler. Only purchase state changes are posted through the
 * handler, so that callback always runs on the handler's thread.
 */
package com.ralnevan.android.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.ralnevan.android.utils.MLog;

/**
 * Receives in-app billing events through ResponseHandler. It starts the store's buy page from its
 * activity, and purchase state changes reach it on its handler's thread.
 */
public abstract class PurchaseObserver
{
    private static final String TAG = "PurchaseObserver";

    /**
     * Its startIntentSender launches the store's checkout.
     */
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler)
    {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Opens the store's checkout page for a purchase request.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
    {
        try {
            // The three zero arguments add no intent flags. The intent only fills in the sender's
            // intent.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is only logged, so no callback tells the subclass that the buy page
            // did not open.
            MLog.e(TAG, "error starting buy page activity", e);
        }
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload)
    {
        // The arguments are captured as finals for the posted Runnable. post returns at once, so
        // the caller never waits for the subclass.
        mHandler.post(new Runnable() {
            public void run()
            {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }
}
