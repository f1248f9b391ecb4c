package com.ralnevan.android.iab;

/**
 * Constants of Google in-app billing v2: the store's request and reply keys, its broadcasts, and
 * the actions BillingReceiver forwards them under to RalnevanBillingService.
 */
public class Consts
{
    /**
     * Reply codes of the store, in the store's numbering (0..6).
     */
    public enum ResponseCode
    {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Unknown codes become RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index)
        {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /**
     * Purchase states in signed data, in the store's numbering (0..2).
     */
    public enum PurchaseState
    {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Unknown states become CANCELED.
         */
        public static PurchaseState valueOf(int index)
        {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    // Actions RalnevanBillingService takes.
    public static final String ACTION_CONFIRM_NOTIFICATION = "com.ralnevan.android.iab.CONFIRM_NOTIFICATION";
    public static final String ACTION_GET_PURCHASE_INFORMATION = "com.ralnevan.android.iab.GET_PURCHASE_INFORMATION";
    public static final String ACTION_RESPONSE_CODE = "com.ralnevan.android.iab.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.ralnevan.android.iab.PURCHASE_STATE_CHANGED";

    // Broadcasts the store sends.
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_MARKET_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_MARKET_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Extras of the broadcasts.
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    // Keys of the request bundle.
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_REQUEST_NONCE = "NONCE";

    // Keys of the reply bundle.
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
