/*
 * Receives in-app billing callbacks for an Activity and mostly logs them. Only onBillingSupported
 * forwards its result, to the GoogleInAppBillingController singleton, and only once that instance
 * exists. Purchase state changes, purchase responses and restore responses are written to MLog
 * with no further action, and purchase responses are split into sent, cancelled and failed.
 */
package com.ralnevan.android.iab;

import android.app.Activity;
import android.os.Handler;

import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.utils.MLog;

/**
 * This class extends from PurchaseObserver and handles in-app billing events.
 */
public class RalnevanPurchaseObserver extends PurchaseObserver
{

    private static final String TAG = "RalnevanPurchaseObserver";

    public RalnevanPurchaseObserver(Activity activity, Handler handler)
    {
        super(activity, handler);
    }

    @Override
    public void onBillingSupported(boolean supported)
    {
        String supportedString = supported ? "true" : "false";
        MLog.i(TAG, "onBillingSupported:" + supportedString);
        // If the controller has not been created yet, the supported flag is logged and then
        // dropped.
        if (GoogleInAppBillingController.isCreatedInstance())
        {
            GoogleInAppBillingController.getInstance().onBillingSupported(supported);
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload)
    {
        MLog.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
    {
        MLog.i(TAG, request.mProductId + ": " + responseCode);
        if (responseCode == Consts.ResponseCode.RESULT_OK)
        {
            MLog.i(TAG, "purchase was successfully sent to server:" + request.mProductId);
        }
        else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
        {
            MLog.i(TAG, "user canceled purchase:" + request.mProductId);
        }
        else
        {
            // Every response code other than RESULT_OK and RESULT_USER_CANCELED lands here and is
            // logged as an error.
            MLog.e(TAG, "purchase failed:" + request.mProductId);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode)
    {
        // Both outcomes are logged at warning level, success included.
        if (responseCode == Consts.ResponseCode.RESULT_OK)
        {
            MLog.w(TAG, "completed RestoreTransactions request");
        }
        else
        {
            MLog.w(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

}
