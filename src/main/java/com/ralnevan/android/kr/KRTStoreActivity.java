/*
 * Runs one T store purchase in its own activity. onCreate requires seven extras, sets up the store
 * library with the app id and the client listener, and then asks the user to confirm the price.
 * The store purchase dialog opens with the product and transaction ids only after that
 * confirmation. Completion sends a receipt for the request and transaction ids. Cancellations,
 * dialog errors and setup failures go through onPurchaseError with code 100, and each of these
 * paths finishes the activity. The other listener callbacks, including onError, only log and leave
 * the activity open.
 */
package com.ralnevan.android.kr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class KRTStoreActivity extends IAPActivity {
    private static String TAG = "KRTStoreActivity";
    private String mProductId = null;
    private String mTransactionId = null;
    private String mRequestId = "";

    private String getText(String text) {
        return KRTStoreController.getText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KRTStoreController.logv(TAG, "onCreate");
        IAPLibSetting setting = null;
        Bundle bundle = getIntent().getExtras();
        // Every key must be present. If any is missing, or there are no extras at all, the
        // activity only logs and finishes, with no error reported against a request id.
        if (bundle != null
                && bundle.containsKey("requestId")
                && bundle.containsKey("appId")
                && bundle.containsKey("productId")
                && bundle.containsKey("transactionId")
                && bundle.containsKey("bpIp")
                && bundle.containsKey("bpPort")
                && bundle.containsKey("price")) {
            setting = new IAPLibSetting();
            setting.AppID = bundle.getString("appId");
            setting.BP_IP = null; // always use default
            setting.BP_Port = 0; // always use default
            setting.ClientListener = mClientListener;

            mRequestId = bundle.getString("requestId");
            mProductId = bundle.getString("productId");
            mTransactionId = bundle.getString("transactionId");
            // price stays a string and is only inserted into the confirmation message; it is not
            // checked as a number.
            String price = bundle.getString("price");

            try {
                // A failed library init is reported to the requester with code 100 before
                // finishing, unlike missing extras.
                IAPLibInit(setting);
            } catch (Exception e) {
                onPurchaseError(100, "System Error.");
                finish();
                return;
            }
            // The purchase does not start here; it starts only when the user presses the positive
            // button.
            confirmPurchase(price);
            return;
        } else {
            Log.e("KRTStore:requestPurchase", "Error getting extra");
            finish();
        }
    }

    private void confirmPurchase(String price) {
        final AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this);
        // The message text passes through KRTStoreController.getText, so the translated text must
        // keep exactly one %s. For example, price "1000" fills that slot with "1000".
        confirmDlg.setMessage(String.format(getText("%sウォンを決済しますか?"), price));
        confirmDlg.setPositiveButton(getText("コイン購入"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String itemServerId = "";
                String userInfo = "";
                popPurchaseDlg(mProductId, itemServerId, mTransactionId, userInfo);
            }
        });
        confirmDlg.setNegativeButton(getText("いいえ"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPurchaseError(100, "User Cancelled.");
                finish();
            }
        });
        // Making the dialog not cancelable means it can only close through a button. Both buttons
        // either start the store dialog or report a cancel and finish.
        confirmDlg.setCancelable(false);
        confirmDlg.show();
    }

    /**
     * Logs the code and description, then forwards them to KRTStoreControllerImpl.onError keyed by
     * mRequestId. Each caller in this class finishes the activity itself after calling this.
     */
    private void onPurchaseError(int code, String description) {
        KRTStoreController.loge(TAG, String.valueOf(code) + ":" + description);
        KRTStoreControllerImpl.getInstance().onError(mRequestId, code, description);
    }

    /***
     * IAPLib Interface 구현 Member
     * */
    IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {

        @Override
        public void onItemUseQuery(ItemUse itemUse) {
            KRTStoreController.logv(TAG, "onItemUseQuery() received:" + itemUse);
        }

        @Override
        public void onItemAuthInfo(ItemAuthInfo itemAuthInfo) {
            KRTStoreController.logv(TAG, "onItemAuthInfo" + itemAuthInfo);
        }

        @Override
        public Boolean onItemQueryComplete() {
            KRTStoreController.logv(TAG, "onItemQuery() received");
            return true;
        }

        @Override
        public void onWholeQuery(ItemAuth[] itemAuths) {
            KRTStoreController.logv(TAG, "onWholeQuery() received:" + itemAuths);
        }

        @Override
        public void onDlgError() {
            onPurchaseError(100, "Dialog error.");
            finish();
        }

        @Override
        public void onError(int arg0, int arg1) {
            // Only logs: a description is added for the five codes listed, and other codes get
            // only the raw line. Nothing is reported to the requester and the activity is not
            // finished here.
            KRTStoreController.logw(TAG, "onError() received:arg0=" + arg0 + ",arg1=" + arg1);

            switch (arg0) {
            case 2000:
                KRTStoreController.logw(TAG, "Authentication processing error.");
                break;
            case 2003:
                KRTStoreController.logw(TAG, "Item billing processing error.");
                break;
            case 2002:
                KRTStoreController.logw(TAG, "Processing error, the item is available.");
                break;
            case 2001:
                KRTStoreController.logw(TAG, "Items receiving error information.");
                break;
            case 2005:
                KRTStoreController.logw(TAG, "Server data-processing error.");
                break;
            }
        }

        @Override
        public void onDlgPurchaseCancel() {
            onPurchaseError(100, "User Cancelled.");
            finish();
        }

        @Override
        public void onItemPurchaseComplete() {
            KRTStoreController.logd(TAG, "onItemPurchaseComplete() received");
            // The receipt uses the transaction id received in the extras, together with the
            // request id.
            KRTStoreControllerImpl.getInstance().sendReceipt(mRequestId, mTransactionId);
            finish();
        }

        @Override
        public void onJoinDialogCancel() {
            // This and the two handlers below only log a cancellation; nothing is reported and the
            // activity stays open.
            KRTStoreController.logd(TAG, "[JoinDialog]User cancelled.");
        }

        @Override
        public void onPurchaseDismiss() {
            KRTStoreController.logd(TAG, "[PurchaseDismiss]User cancelled.");
        }

        @Override
        public void onDlgAutoPurchaseInfoCancel() {
            KRTStoreController.logd(TAG, "[AutoPurchaseInfoDialog]User cancelled.");
        }
    };
}
