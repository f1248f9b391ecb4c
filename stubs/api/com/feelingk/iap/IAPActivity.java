/*
 * Stand-in for the T store in-app purchase library's activity (com.feelingk.iap, no public
 * artifact): only the calls KRTStoreActivity makes. The purchase dialog answers "cancelled by the
 * user" unless a test sets paid.
 */
package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IAPActivity extends Activity {
    /** Only tests set this: true makes the purchase dialog end in onItemPurchaseComplete. */
    public static volatile boolean paid = false;
    /** The last popPurchaseDlg arguments: productId, itemServerId, transactionId, userInfo. */
    public static volatile String[] lastPurchase = null;
    /** Transaction ids the store took payment for (the stand-in server checks receipts against them). */
    public static final Set<String> paidTransactions = Collections.synchronizedSet(new HashSet<String>());

    private IAPLibSetting mSetting;

    public void IAPLibInit(IAPLibSetting setting) {
        mSetting = setting;
    }

    /** The user's answer arrives on the main thread after the call returns, as from a dialog. */
    public void popPurchaseDlg(String productId, String itemServerId, final String transactionId, String userInfo) {
        lastPurchase = new String[] { productId, itemServerId, transactionId, userInfo };
        final IAPLib.OnClientListener listener = mSetting.ClientListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid) {
                    paidTransactions.add(transactionId);
                    listener.onItemPurchaseComplete();
                } else {
                    listener.onDlgPurchaseCancel();
                }
            }
        });
    }
}
