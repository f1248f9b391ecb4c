package com.ralnevan.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.android.activity.GoogleInAppBillingV3Activity;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RemoteLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google in-app billing v3 (IInAppBillingService). A purchase gets a buy intent from the store,
 * runs it in GoogleInAppBillingV3Activity, posts the returned purchase data and signature to the
 * currency purchase API, and consumes the purchase once the server has taken it. Purchases the
 * store still holds unconsumed are the orphaned receipts; checkOrphenedReceipt sends them again.
 */
public class GoogleInAppBillingV3Controller implements PurchaseController
{
    private static final String TAG = "GoogleInAppBillingV3Controller";
    private static GoogleInAppBillingV3Controller sInstance = null;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String PURCHASE_METHOD = "google_iab_v3";
    /** Request code GoogleInAppBillingV3Activity launches the buy intent with. */
    private static final int REQUEST_CODE = 0;

    // Store response codes.
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /** checkOrphenedReceipt found nothing to send (given to onAlreadyProcessed). */
    public static final int RESULT_NO_ORPHAN = -4;
    /** The store service is not bound or failed. */
    public static final int ERROR_REMOTE = -1001;
    /** The store's answer lacks the purchase data. */
    public static final int ERROR_BAD_RESPONSE = -1002;
    /** The user left the store's checkout (given to onCancel). */
    public static final int ERROR_USER_CANCELLED = -1005;
    /** The currency purchase API gave no usable answer. */
    public static final int ERROR_NETWORK = -1008;
    /** Receipts are being sent already; callers show nothing for this one. */
    public static final int ERROR_BUSY = -1012;

    private Context mContext;
    private String mPackageName;
    private IInAppBillingService mService;
    private boolean mBillingSupported;
    private PendingPurchase mPendingPurchase;
    private boolean mSending;

    /**
     * Results of purchaseItem and checkOrphenedReceipt; code is a server status or one of this
     * class's codes, and the string the SDK's order id or a message.
     */
    public interface OnPurchaseComplete
    {
        void onSuccess(int code, String orderId);
        void onAlreadyProcessed(int code, String orderId);
        void onError(int code, String msg);
        void onCancel(int code, String orderId);
    }

    private static class PendingPurchase
    {
        final String orderId;
        final OnPurchaseComplete callback;

        PendingPurchase(String orderId, OnPurchaseComplete callback)
        {
            this.orderId = orderId;
            this.callback = callback;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                mBillingSupported = mService != null
                    && mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
            } catch (RemoteException e) {
                MLog.e(TAG, "isBillingSupported failed", e);
                mBillingSupported = false;
            }
            MLog.i(TAG, "In-app billing v3 supported: " + mBillingSupported);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            MLog.w(TAG, "In-app billing v3 service disconnected.");
            mService = null;
            mBillingSupported = false;
        }
    };

    /**
     * Each call replaces the shared instance.
     */
    public static GoogleInAppBillingV3Controller createInstance()
    {
        sInstance = new GoogleInAppBillingV3Controller();
        return sInstance;
    }

    public static boolean isCreatedInstance()
    {
        return sInstance != null;
    }

    /**
     * Returns null, with a logged warning, when createInstance has not been called.
     */
    public static GoogleInAppBillingV3Controller getInstance()
    {
        if (sInstance == null) {
            MLog.w(TAG, "GoogleInAppBillingV3Controller's instance is not created yet.", new IllegalStateException());
        }
        return sInstance;
    }

    private GoogleInAppBillingV3Controller()
    {
    }

    /**
     * The same markets as the v2 controller.
     */
    public static boolean isValidMarket()
    {
        return GoogleInAppBillingController.isValidMarket();
    }

    /**
     * v3 replaces v2 in the markets of billing_config.xml that use Google billing, once the store's
     * v3 service has said it supports in-app billing v3.
     */
    public static boolean isDefaultVersion()
    {
        return isValidMarket() && sInstance != null && sInstance.mBillingSupported;
    }

    public static String getSuccessPage()
    {
        return "/_coin_iab_v3_done?status=success";
    }

    public static String getAlreadyProcessedPage()
    {
        return "/_coin_iab_v3_done?status=already_processed";
    }

    public static String getErrorPage()
    {
        return "/_coin_iab_v3_done?status=error";
    }

    /**
     * Binds the store's v3 service through the application context, so the binding outlives the
     * activity.
     */
    public void initialize(Activity activity)
    {
        MLog.d(TAG, "GoogleInAppBillingV3Controller.initialize()");
        mContext = activity.getApplicationContext();
        mPackageName = activity.getPackageName();
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(VENDING_PACKAGE);
        try {
            if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                MLog.w(TAG, "In-app billing v3 service is not available.");
            }
        } catch (SecurityException e) {
            MLog.e(TAG, "cannot bind in-app billing v3 service", e);
        }
    }

    public void onRestart()
    {
    }

    public void onStop()
    {
    }

    /**
     * Starts the store's checkout for productId. orderId and unitPrice travel in the developer
     * payload ("key", "unitPrice"), as in v2. A purchase left unconsumed by an earlier run is sent
     * first, and its result answers this call.
     */
    public void purchaseItem(String orderId, String productId, String type, String unitPrice, OnPurchaseComplete onComplete)
    {
        RemoteLogger.reportIabV3(orderId, "01:purchaseItem");
        if (mService == null || !mBillingSupported) {
            onComplete.onError(ERROR_REMOTE, "In-app billing v3 is not available.");
            return;
        }
        Bundle buyIntentBundle;
        try {
            JSONObject payload = new JSONObject();
            payload.put("key", orderId);
            payload.put("unitPrice", unitPrice);
            buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, productId, ITEM_TYPE_INAPP, payload.toString());
        } catch (Exception e) {
            MLog.e(TAG, "getBuyIntent failed", e);
            onComplete.onError(ERROR_REMOTE, "getBuyIntent failed.");
            return;
        }
        int response = getResponseCode(buyIntentBundle);
        RemoteLogger.reportIabV3(orderId, "02:getBuyIntent", String.valueOf(response));
        if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            MLog.w(TAG, "An unconsumed purchase of " + productId + " is sent first.");
            checkOrphenedReceipt(onComplete);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
            onComplete.onError(response, "getBuyIntent returned " + response);
            return;
        }

        mPendingPurchase = new PendingPurchase(orderId, onComplete);
        Activity activity = ActivityStorage.isCreatedInstance() ? ActivityStorage.getInstance().getCurrent() : null;
        Context context = activity != null ? activity : mContext;
        Intent intent = new Intent(context, GoogleInAppBillingV3Activity.class);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("BUY_INTENT", pendingIntent);
        intent.putExtra("mbgaOrderId", orderId);
        context.startActivity(intent);
    }

    /**
     * Takes the checkout's result (request code 0). False when no purchase is waiting for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE || mPendingPurchase == null) {
            return false;
        }
        PendingPurchase purchase = mPendingPurchase;
        mPendingPurchase = null;
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        RemoteLogger.reportIabV3(purchase.orderId, "04:onActivityResult", resultCode + ":" + response);

        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                purchase.callback.onError(ERROR_BAD_RESPONSE, "No purchase data in the result.");
            } else {
                List<String[]> receipts = new ArrayList<String[]>();
                receipts.add(new String[] { purchaseData, signature });
                new ReceiptTask(receipts, purchase.callback).execute();
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            purchase.callback.onCancel(ERROR_USER_CANCELLED, purchase.orderId);
        } else {
            purchase.callback.onError(response, "Purchase failed: " + resultCode + ":" + response);
        }
        return true;
    }

    /**
     * Ends the waiting purchase with an error, e.g. -1004 when the buy intent could not be sent.
     */
    public void onPurchaseFinished(int code, String msg)
    {
        PendingPurchase purchase = mPendingPurchase;
        mPendingPurchase = null;
        if (purchase == null) {
            MLog.w(TAG, "No purchase is waiting: " + code + ":" + msg);
        } else {
            purchase.callback.onError(code, msg);
        }
    }

    /**
     * Sends the purchases the store still holds unconsumed. onAlreadyProcessed(-4) when there are
     * none; onError(-1012) while receipts are being sent already.
     */
    public void checkOrphenedReceipt(OnPurchaseComplete onComplete)
    {
        if (mSending) {
            onComplete.onError(ERROR_BUSY, "Receipts are being sent.");
            return;
        }
        if (mService == null) {
            onComplete.onError(ERROR_REMOTE, "In-app billing v3 is not available.");
            return;
        }
        Bundle owned;
        try {
            owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, null);
        } catch (RemoteException e) {
            MLog.e(TAG, "getPurchases failed", e);
            onComplete.onError(ERROR_REMOTE, "getPurchases failed.");
            return;
        }
        int response = getResponseCode(owned);
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
            onComplete.onError(response, "getPurchases returned " + response);
            return;
        }
        if (dataList.isEmpty()) {
            onComplete.onAlreadyProcessed(RESULT_NO_ORPHAN, "No orphaned receipt.");
            return;
        }
        List<String[]> receipts = new ArrayList<String[]>();
        for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
            receipts.add(new String[] { dataList.get(i), signatureList.get(i) });
        }
        new ReceiptTask(receipts, onComplete).execute();
    }

    /**
     * The store gives RESPONSE_CODE as an int or a long; a missing one means OK.
     */
    private static int getResponseCode(Bundle bundle)
    {
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return (o instanceof Number) ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Posts receipts ({purchase data, signature}) one by one and consumes each one the server has
     * taken (status 0 or 200); the others stay with the store for a later check. The callback gets
     * onSuccess if any was new, onAlreadyProcessed if all were known, else onError with the first
     * failing status.
     */
    private class ReceiptTask extends AsyncTask<Void, Void, int[]>
    {
        private final List<String[]> mReceipts;
        private final OnPurchaseComplete mCallback;
        private final String[] mOrderIds;

        ReceiptTask(List<String[]> receipts, OnPurchaseComplete callback)
        {
            mReceipts = receipts;
            mCallback = callback;
            mOrderIds = new String[receipts.size()];
            mSending = true;
        }

        @Override
        protected int[] doInBackground(Void... params)
        {
            int[] statuses = new int[mReceipts.size()];
            for (int i = 0; i < statuses.length; i++) {
                String purchaseData = mReceipts.get(i)[0];
                JSONObject purchase = new JSONObject();
                try {
                    purchase = new JSONObject(purchaseData);
                    mOrderIds[i] = new JSONObject(purchase.optString("developerPayload")).optString("key", null);
                } catch (Exception e) {
                    MLog.w(TAG, "cannot read purchase data:" + purchaseData);
                }
                if (mOrderIds[i] == null) {
                    mOrderIds[i] = purchase.optString("orderId");
                }
                statuses[i] = postReceipt(purchaseData, mReceipts.get(i)[1]);
                RemoteLogger.reportIabV3(mOrderIds[i], "05:sendReceipt", String.valueOf(statuses[i]));
                if (statuses[i] == 0 || statuses[i] == 200) {
                    consume(purchase.optString("purchaseToken"));
                }
            }
            return statuses;
        }

        private void consume(String token)
        {
            try {
                int response = mService == null ? -1 : mService.consumePurchase(API_VERSION, mPackageName, token);
                MLog.i(TAG, "consumePurchase:" + token + ":" + response);
            } catch (RemoteException e) {
                MLog.e(TAG, "consumePurchase failed:" + token, e);
            }
        }

        @Override
        protected void onPostExecute(int[] statuses)
        {
            mSending = false;
            int firstNew = -1;
            int firstFailed = -1;
            for (int i = 0; i < statuses.length; i++) {
                if (statuses[i] == 0 && firstNew < 0) {
                    firstNew = i;
                } else if (statuses[i] != 0 && statuses[i] != 200 && firstFailed < 0) {
                    firstFailed = i;
                }
            }
            if (firstNew >= 0) {
                mCallback.onSuccess(0, mOrderIds[firstNew]);
            } else if (firstFailed < 0) {
                mCallback.onAlreadyProcessed(200, mOrderIds[0]);
            } else {
                mCallback.onError(statuses[firstFailed], "Receipt was not accepted: " + mOrderIds[firstFailed]);
            }
        }
    }

    /**
     * Posts one receipt to the currency purchase API on the IAB API URL's scheme, host and port.
     * Returns the answer's status (missing = 500), or -1008 when there is no usable answer.
     */
    private int postReceipt(String purchaseData, String signature)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("method", PURCHASE_METHOD);
            json.put("app_id", Platform.getInstance().getAppId());
            json.put("user_id", Session.getInstance().getUserId());
            json.put("signed_data", purchaseData);
            json.put("signature", signature);

            Uri uri = Uri.parse(ServerConfig.getInstance().getIabApiUrl());
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
            setupBasicAuthCredentialsForDevelopment(host, httpClient);

            HttpPost httpPost = new HttpPost("/_api_currency_purchase");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
            HttpResponse response = httpClient.execute(host, httpPost);
            String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            MLog.d(TAG, "currency purchase API answered " + response.getStatusLine() + ":" + body);
            if (response.getStatusLine().getStatusCode() != 200) {
                return ERROR_NETWORK;
            }
            return new JSONObject(body).optInt("status", 500);
        } catch (Exception e) {
            MLog.e(TAG, "sending receipt failed", e);
            return ERROR_NETWORK;
        }
    }

    /**
     * As in v2: the development config's first basicAuth entry for the API host is used.
     */
    private void setupBasicAuthCredentialsForDevelopment(HttpHost host, DefaultHttpClient httpClient)
    {
        JSONObject config = Ralnevan.loadDevelopmentConfig();
        JSONArray basicAuthSettings = config == null ? null : config.optJSONArray("basicAuth");
        for (int i = 0; basicAuthSettings != null && i < basicAuthSettings.length(); i++) {
            JSONObject basicAuth = basicAuthSettings.optJSONObject(i);
            if (basicAuth != null && host.getHostName().equals(basicAuth.optString("host"))) {
                httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(host.getHostName(), host.getPort(), basicAuth.optString("realm")),
                    new UsernamePasswordCredentials(basicAuth.optString("id"), basicAuth.optString("password")));
                break;
            }
        }
    }
}
