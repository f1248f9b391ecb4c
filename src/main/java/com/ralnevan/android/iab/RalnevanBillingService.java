/*
 * Extends the in-app billing service to report failures and purchase notifications to the
 * GoogleInAppBillingController singleton. A failed or cancelled purchase request is logged and its
 * developer payload is passed to the controller. A null start intent stops the service. Purchase
 * state changes are stored as orphaned data and then processed. Each hand-off first checks
 * isCreatedInstance.
 */
package com.ralnevan.android.iab;

import android.content.Intent;

import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.utils.MLog;

/**
 * This class extends from BillingService, which wraps in-app billing services.
 */
public class RalnevanBillingService extends BillingService
{
    private static final String TAG = "RalnevanBillingService";

    @Override
    protected void checkResponseCode(long requestId, Consts.ResponseCode responseCode)
    {
        // The request is fetched before super.checkResponseCode runs, so it is in hand regardless
        // of what the superclass does with it.
        BillingRequest request = getSentRequest(requestId);
        super.checkResponseCode(requestId, responseCode);

        if (request != null)
        {
            if (responseCode != Consts.ResponseCode.RESULT_OK)
            {
                String msg = "failed:" + responseCode.toString();

                // A user cancel gets its own log message but is still reported to the controller
                // as a failed purchase.
                if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
                {
                    msg = "canceled by user";
                }
                MLog.w(TAG, msg);
                // Only RequestPurchase carries a developer payload to report; other request types
                // are only logged.
                if (request instanceof RequestPurchase && GoogleInAppBillingController.isCreatedInstance())
                {
                    GoogleInAppBillingController.getInstance().onPurchaseFailed(((RequestPurchase) request).mDeveloperPayload);
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        MLog.i(TAG, "Received start id " + startId + ": " + intent);
        // A null intent is never passed to the superclass; the service stops itself instead.
        if (intent == null)
        {
            MLog.w(TAG, "Stopping self service as null intent was received.");
            stopSelf();
        }
        else
        {
            super.onStart(intent, startId);
        }
    }

    /**
     * Reports when the system detects that an item has been purchased.
     */
    @Override
    protected void purchaseStateChanged(int startId, String signedData, String signature)
    {
        if (GoogleInAppBillingController.isCreatedInstance())
        {
            GoogleInAppBillingController controller = GoogleInAppBillingController.getInstance();
            controller.storeOrphanedData(signedData, signature, this);
            controller.purchaseStateChanged(signedData, signature);
        }
        else
        {
            MLog.w(TAG, "Ralnevan SDK is not ready.  Skipping purchaseStateChanged process.");
        }
    }
}
