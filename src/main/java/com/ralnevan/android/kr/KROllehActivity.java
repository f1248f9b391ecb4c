/*
 * Runs one olleh in-app purchase in its own activity. onCreate reads five string extras, registers
 * the listener with init, and calls purchase with the olleh app id and item id. Every listener
 * callback finishes the activity. A receipt is sent only for a successful purchase whose returned
 * app id and item id both match the requested ones, and a store error is reported against the
 * request id. The listener reads the fields that onCreate fills, which is why purchase is called
 * only after all five have been read.
 */
package com.ralnevan.android.kr;

import android.os.Bundle;
import android.text.TextUtils;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

public class KROllehActivity extends KTInAppActivity {
    private static final String TAG = "KROllehActivity";
    String mUserId = null;
    String mAppId = null;
    String mOllehAppId = null;
    String mDigitalItemId = null;
    String mRequestId = null;

    OnInAppListener mInAPInformationListener = new OnInAppListener() {

        @Override
        public void OnResultPurchase(String transactionId, String ollehAppId, String digitalItemId) {
            // success
            KROllehController.logd(TAG, "OnResultPurchase: " + transactionId + ":" + ollehAppId + ":" + digitalItemId);

            // A result for a different app or item than the one requested is logged and the
            // activity closes; no receipt is sent and no error is reported to the requester here.
            if (!TextUtils.equals(ollehAppId, mOllehAppId)) {
                KROllehController.loge(TAG,
                        "ollehAppId is mismatch: expected=" + mOllehAppId + ", got=" + ollehAppId);
                finish();
                return;
            }
            if (!TextUtils.equals(digitalItemId, mDigitalItemId)) {
                KROllehController.loge(TAG,
                        "digitalItemId is mismatch: expected=" + mDigitalItemId + ", got=" + digitalItemId);
                finish();
                return;
            }

            // The store's transaction id goes out with the ids saved in onCreate, and mRequestId
            // ties the receipt to the request that launched this activity.
            KROllehControllerImpl.getInstance().sendReceipt(mUserId, mAppId, transactionId, mRequestId);
            finish();
        }

        public void OnResultAPI(String name, Response data) {
            KROllehController.logd(TAG + ":OnResultAPI: ", name);
            finish();
        }

        @Override
        public void OnError(String errorCode, String errorMsg) {
            // error
            KROllehController.logd(TAG + ":OnError: ", " (" + errorCode + ") " + errorMsg);
            // The store's error ends the purchase for the caller, with code 100 as in the T store.
            KROllehControllerImpl.getInstance().onError(mRequestId, 100, errorCode + ":" + errorMsg);
            finish();
        }

        @Override
        public void OnResultOLDAPI(String errorCode, String errorMsg) {
            KROllehController.logd(TAG + ":OnResultOLDAPI: ", " (" + errorCode + ") " + errorMsg);
            finish();
        }

        @Override
        public void OnResultFileURL(String errorCode, String fileUrl) {
            KROllehController.logd(TAG + ":OnResultFileURL: ", " (" + errorCode + ") " + fileUrl);
            finish();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before purchase is called below, so results of that purchase
        // reach it.
        init(mInAPInformationListener);
        KROllehController.logd(TAG, ":KROllehActivity::onCreate");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString("userId");
            mAppId = bundle.getString("appId");
            mOllehAppId = bundle.getString("ollehAppId");
            mDigitalItemId = bundle.getString("digitalItemId");
            mRequestId = bundle.getString("requestId");
            KROllehController.logd(TAG, ":KROllehActivity::onCreate: " + bundle);
            // All five extras are required. If any is missing, no purchase starts and the activity
            // closes after only logging, without calling onError.
            if (mUserId != null && mAppId != null && mOllehAppId != null && mDigitalItemId != null && mRequestId != null) {
                KROllehController.logd(TAG, ":KROllehActivity::onCreate: "
                        + mUserId + ":" + mAppId + ":" + mOllehAppId + ":" + mDigitalItemId + ":" + mRequestId);
                purchase(mOllehAppId, mDigitalItemId);
            } else {
                KROllehController.loge("KROllehActivity:requestPurchase", "Error Illegal arguments");
                finish();
            }
        } else {
            KROllehController.loge("KROllehActivity:requestPurchase", "Error getting extra");
            finish();
        }
    }
}
