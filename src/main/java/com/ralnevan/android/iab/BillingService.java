/*
 * Each store call is a BillingRequest subclass. Its run builds a bundle with makeRequestBundle,
 * sends it, and returns the store's request id. runRequest sends at once when the static binder is
 * set, and otherwise defers to runPendingRequests, which onServiceConnected calls. A request whose
 * id is not negative is remembered until an ACTION_RESPONSE_CODE start with that id hands it the
 * store's code. Starts made by the system carry start ids, and the highest one that ran lets the
 * service stop itself.
 */
package com.ralnevan.android.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's in-app billing v2 service (IMarketBillingService). Requests wait in a queue
 * until the service is bound; the store's replies arrive as broadcasts that BillingReceiver turns
 * into onStart calls here. The binding and the requests waiting for a reply are shared by every
 * instance, so a reply reaches the request whichever instance sent it.
 */
public class BillingService extends Service implements ServiceConnection
{
    private static final String TAG = "BillingService";

    /**
     * Null until a connection arrives, and cleared again on disconnect or on a RemoteException, so
     * the next request rebinds.
     */
    private static IMarketBillingService mService;
    /**
     * Kept in arrival order. A request leaves it only after it has actually been sent.
     */
    private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Keyed by the store's request id. An entry stays until checkResponseCode removes it, so a
     * request whose reply never comes stays here.
     */
    private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    /**
     * One request to the store. startId is the onStart id it serves, or -1 for direct calls.
     */
    public abstract class BillingRequest
    {
        /**
         * Either the id of the onStart call that created the request, or -1.
         */
        private final int mStartId;
        protected long mRequestId;

        public BillingRequest(int startId)
        {
            mStartId = startId;
        }

        public int getStartId()
        {
            return mStartId;
        }

        /**
         * Sends now when bound; otherwise queues the request and binds. False when binding fails.
         */
        public boolean runRequest()
        {
            // When the binder is already set, the request goes out now and nothing is queued.
            if (runIfConnected()) {
                return true;
            }
            // Queued before binding: the connection may be reported inside bindService.
            mPendingRequests.add(this);
            if (bindToMarketBillingService()) {
                return true;
            }
            // After a failed bind, the request is taken out again so a later connection does not
            // send it, and the caller sees false.
            mPendingRequests.remove(this);
            return false;
        }

        public boolean runIfConnected()
        {
            if (mService == null) {
                return false;
            }
            try {
                mRequestId = run();
                MLog.d(TAG, "request id: " + mRequestId);
                // A negative id means no reply broadcast will follow, so the request is not kept.
                if (mRequestId >= 0) {
                    mSentRequests.put(mRequestId, this);
                }
                // True as soon as run returned, even when it gave -1.
                return true;
            } catch (RemoteException e) {
                // After a RemoteException the method returns false, which makes runPendingRequests
                // leave the request at the head of the queue and rebind.
                onRemoteException(e);
            }
            return false;
        }

        protected void onRemoteException(RemoteException e)
        {
            MLog.w(TAG, "remote billing service crashed", e);
            mService = null;
        }

        /**
         * Sends the request; returns the store's request id, or -1 when no reply will follow.
         */
        protected abstract long run() throws RemoteException;

        /**
         * Does nothing by default. Only RequestPurchase and RestoreTransactions react to the
         * store's reply code.
         */
        protected void responseCodeReceived(Consts.ResponseCode responseCode)
        {
        }

        protected Bundle makeRequestBundle(String method)
        {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            // Every request declares API version 1 and the package name of the context this
            // service is attached to.
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }

        protected Bundle send(Bundle request) throws RemoteException
        {
            // Only reached from run, which runIfConnected calls after checking that mService is
            // set.
            Bundle response = mService.sendBillingRequest(request);
            MLog.i(TAG, request.getString(Consts.BILLING_REQUEST_METHOD) + " received "
                    + Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
            return response;
        }
    }

    public class CheckBillingSupported extends BillingRequest
    {
        public CheckBillingSupported()
        {
            super(-1);
        }

        @Override
        protected long run() throws RemoteException
        {
            Bundle response = send(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            // Response codes are compared by enum ordinal, so only the ordinal of RESULT_OK
            // reports billing as supported.
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
            // The answer arrives in this synchronous response, so run returns the invalid id and
            // no reply is awaited.
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    public class RequestPurchase extends BillingRequest
    {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String developerPayload)
        {
            super(-1);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // The payload key is left out entirely when there is no payload.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = send(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            // Without a purchase intent the checkout cannot be shown. The request ends with the
            // invalid id and ResponseHandler is never given an intent.
            if (pendingIntent == null) {
                MLog.e(TAG, "Error with requestPurchase");
                return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            }
            // The store's checkout intent goes to ResponseHandler together with a new empty
            // Intent.
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            // A response without a request id counts as the invalid id, so nothing is kept for a
            // reply.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            // Passes the store's reply for this purchase on to ResponseHandler, together with the
            // request itself.
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class ConfirmNotifications extends BillingRequest
    {
        final String[] mNotifyIds;

        public ConfirmNotifications(int startId, String[] notifyIds)
        {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            // All ids are confirmed in one call.
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = send(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /**
     * Asks for the signed purchase data of notifications; the data arrives as a
     * PURCHASE_STATE_CHANGED broadcast carrying the nonce sent here.
     */
    public class GetPurchaseInformation extends BillingRequest
    {
        long mNonce;
        final String[] mNotifyIds;

        public GetPurchaseInformation(int startId, String[] notifyIds)
        {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException
        {
            // A new nonce is made for each send and travels in the request, so the purchase data
            // that comes back can be matched to it.
            mNonce = Security.generateNonce();
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = send(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e)
        {
            super.onRemoteException(e);
            // When the call fails, the nonce made for it is passed to Security.removeNonce.
            Security.removeNonce(mNonce);
        }
    }

    /**
     * Asks the store to send again the purchase data of every managed item the user owns.
     */
    public class RestoreTransactions extends BillingRequest
    {
        long mNonce;

        public RestoreTransactions()
        {
            super(-1);
        }

        @Override
        protected long run() throws RemoteException
        {
            // As in GetPurchaseInformation, each send gets its own nonce.
            mNonce = Security.generateNonce();
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
            Bundle response = send(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e)
        {
            super.onRemoteException(e);
            // On a failed call the nonce goes to Security.removeNonce, as in
            // GetPurchaseInformation.
            Security.removeNonce(mNonce);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public BillingService()
    {
        super();
    }

    /**
     * Gives an instance made with new, not started by the system, the context it binds through.
     */
    public void setContext(Context context)
    {
        // An instance made with new has no base context, so getPackageName and bindService would
        // fail until this is called. It must run before any request.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind here. The service is only reached through
        // startService.
        return null;
    }

    /**
     * Takes the actions BillingReceiver and GoogleInAppBillingController start this service with.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        String action = intent.getAction();
        MLog.d(TAG, "handleCommand() action: " + action);
        if (Consts.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
            // This action carries an array of notification ids.
            String[] notifyIds = intent.getStringArrayExtra(Consts.NOTIFICATION_ID);
            new ConfirmNotifications(startId, notifyIds).runRequest();
        } else if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
            String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
            // This action carries one id, which is wrapped in a one-element array.
            new GetPurchaseInformation(startId, new String[] { notifyId }).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            String signedData = intent.getStringExtra(Consts.INAPP_SIGNED_DATA);
            String signature = intent.getStringExtra(Consts.INAPP_SIGNATURE);
            purchaseStateChanged(startId, signedData, signature);
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request id becomes -1. No sent request has that key, since only ids of 0
            // and up are stored, so such a reply is dropped.
            long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
            // A missing response code is read as RESULT_ERROR's ordinal.
            int responseCodeIndex = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
                    Consts.ResponseCode.RESULT_ERROR.ordinal());
            checkResponseCode(requestId, Consts.ResponseCode.valueOf(responseCodeIndex));
        } else {
            MLog.w(TAG, "unknown action: " + action);
        }
    }

    private boolean bindToMarketBillingService()
    {
        try {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(Consts.MARKET_PACKAGE);
            // This instance is the connection. True only means the bind has begun, and
            // onServiceConnected reports the binder later.
            if (bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            MLog.e(TAG, "Could not bind to service.");
        } catch (SecurityException e) {
            MLog.e(TAG, "Security exception: " + e);
        }
        return false;
    }

    public boolean checkBillingSupported()
    {
        // True means sent or queued. The answer itself goes to
        // ResponseHandler.checkBillingSupportedResponse.
        return new CheckBillingSupported().runRequest();
    }

    /**
     * Starts a purchase; the store shows its checkout page and answers by broadcasts.
     */
    public boolean requestPurchase(String productId, String developerPayload)
    {
        // True means the request was sent or queued, not that the purchase succeeded.
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    protected BillingRequest getSentRequest(long requestId)
    {
        return mSentRequests.get(requestId);
    }

    /**
     * Hands the store's reply code to the request it answers, which then stops waiting.
     */
    protected void checkResponseCode(long requestId, Consts.ResponseCode responseCode)
    {
        // Removing the entry makes a second reply with the same id find nothing.
        BillingRequest request = mSentRequests.remove(requestId);
        if (request != null) {
            MLog.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
            request.responseCodeReceived(responseCode);
        }
    }

    /**
     * Decodes the signed data and reports each purchase to the observer. The signature is checked
     * by the server, not here.
     */
    protected void purchaseStateChanged(int startId, String signedData, String signature)
    {
        // A null result from decodePurchase reports nothing.
        ArrayList<Security.VerifiedPurchase> purchases = Security.decodePurchase(signedData);
        if (purchases == null) {
            return;
        }
        for (Security.VerifiedPurchase vp : purchases) {
            // One observer report is made for each decoded purchase, in the decoded order.
            ResponseHandler.purchaseResponse(vp.purchaseState, vp.productId, vp.purchaseTime, vp.developerPayload);
        }
    }

    private void runPendingRequests()
    {
        // Stays -1 when only direct requests ran, which keeps the service from stopping itself.
        int maxStartId = -1;
        BillingRequest request;
        // peek leaves a request that fails at the head, so the queue keeps its order for the next
        // connection.
        while ((request = mPendingRequests.peek()) != null) {
            if (request.runIfConnected()) {
                mPendingRequests.remove();
                maxStartId = Math.max(maxStartId, request.getStartId());
            } else {
                // A failed send has cleared the binder. The queue waits for the next
                // onServiceConnected after this rebind.
                bindToMarketBillingService();
                return;
            }
        }
        // Only a system-started instance has start ids to stop.
        if (maxStartId >= 0) {
            // stopSelf with a start id stops the service only if that id is the latest one. For
            // example, start ids 3 and 5 both ran, so stopSelf(5) is called.
            stopSelf(maxStartId);
        }
    }

    /**
     * A binder that is not the billing service leaves the requests queued.
     */
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        MLog.d(TAG, "Billing service connected");
        mService = IMarketBillingService.Stub.asInterface(service);
        if (mService == null) {
            MLog.e(TAG, "No in-app billing service behind " + name);
            return;
        }
        runPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        MLog.w(TAG, "Billing service disconnected");
        // Queued requests stay queued, and runIfConnected now refuses until a new connection
        // arrives.
        mService = null;
    }

    /**
     * Unbinding a connection that is not bound only logs.
     */
    public void unbind()
    {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            MLog.w(TAG, "not bound: " + e);
        }
    }
}
