/*
 * Static relay from the billing service to a single PurchaseObserver held in a static field.
 * register replaces any earlier observer. Each event method reads the observer once under the
 * class lock, then calls it outside the lock. A callback therefore never holds the lock, and it
 * still runs if unregister happens after the read.
 */
package com.ralnevan.android.iab;

import android.app.PendingIntent;
import android.content.Intent;

import com.ralnevan.android.utils.MLog;

/**
 * Passes BillingService's events to the one registered PurchaseObserver. Events that arrive while
 * none is registered are logged and dropped.
 */
public class ResponseHandler
{
    private static final String TAG = "ResponseHandler";

    /**
     * Guarded by the class lock, since every method that reads or writes it is static
     * synchronized.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer)
    {
        sPurchaseObserver = observer;
    }

    /**
     * Only the registered observer is removed; a newer registration stays.
     */
    public static synchronized void unregister(PurchaseObserver observer)
    {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    /**
     * The event label appears only in the warning logged when no observer is registered.
     */
    private static synchronized PurchaseObserver observer(String event)
    {
        if (sPurchaseObserver == null) {
            MLog.w(TAG, "No purchase observer for " + event);
        }
        return sPurchaseObserver;
    }

    public static void checkBillingSupportedResponse(boolean supported)
    {
        PurchaseObserver observer = observer("billing supported");
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
    {
        PurchaseObserver observer = observer("buy page");
        if (observer != null) {
            // Runs on the caller's thread; the observer starts the activity itself.
            observer.startBuyPageActivity(pendingIntent, intent);
        }
    }

    public static void purchaseResponse(Consts.PurchaseState purchaseState, String productId, long purchaseTime,
            String developerPayload)
    {
        PurchaseObserver observer = observer("purchase state");
        if (observer != null) {
            // Quantity is always passed as 1 here, because this method receives no quantity.
            observer.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
        }
    }

    public static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
    {
        PurchaseObserver observer = observer("purchase response");
        if (observer != null) {
            // Called directly, not posted, so the observer runs on whichever thread delivered the
            // response code.
            observer.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public static void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode)
    {
        PurchaseObserver observer = observer("restore response");
        if (observer != null) {
            observer.onRestoreTransactionsResponse(request, responseCode);
        }
    }
}
