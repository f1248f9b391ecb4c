/*
 * Looks up one item's data for the billing API. getItem forwards the itemId and callback to
 * JPInventory.getItem when Platform reports JP or KR, and does nothing on any other platform. The
 * result comes back through OnGetItemComplete as ItemData or as an Error.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.bank.JPInventory;

/**
 * 課金API - 商品情報の取得
 */
public final class Inventory
{
    /**
     * 商品取得の結果をcallbackする
     */
    public interface OnGetItemComplete
    {
        /**
         * 商品取得成功
         * 
         * @param ItemData 商品情報
         */
        public void onSuccess(ItemData item);

        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * アイテムを取得する。
     * 
     * @param String itemId
     */
    public static void getItem(String itemId, OnGetItemComplete callback)
    {
        if (Platform.isJP())
        {
            JPInventory.getItem(itemId, callback);
        }
        else if (Platform.isKR())
        {
            JPInventory.getItem(itemId, callback);
        }
    }
}
