/* Stand-in for the T store library's callback holder (com.feelingk.iap, no public artifact). */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
    public interface OnClientListener {
        void onItemUseQuery(ItemUse itemUse);
        void onItemAuthInfo(ItemAuthInfo itemAuthInfo);
        Boolean onItemQueryComplete();
        void onWholeQuery(ItemAuth[] itemAuths);
        void onDlgError();
        void onError(int code, int subCode);
        void onDlgPurchaseCancel();
        void onItemPurchaseComplete();
        void onJoinDialogCancel();
        void onPurchaseDismiss();
        void onDlgAutoPurchaseInfoCancel();
    }
}
