/*
 * Provides the billing entry points for creating, continuing, cancelling, closing, opening and
 * fetching transactions, and the JSON-backed models those calls pass around. Each operation is a
 * static method that checks Platform.isJP() and then Platform.isKR(). For either platform it
 * forwards its arguments unchanged to the JPDebit method of the same name. On any other platform
 * it returns without calling the callback. Results arrive asynchronously through
 * OnProcessTransactionComplete, or through OnProcessTransactionWithDialogComplete (which adds
 * onCancel) for create and continue. Transaction and BillingItem are filled from JSON by
 * createFromJson, and a BillingItem is written back with toJsonObject.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.bank.JPDebit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金API - 商品購入
 */
public final class Debit
{
    /**
     * transactionの処理結果をcallbackする
     */
    public interface OnProcessTransactionComplete
    {
        /**
         * Transactionの成功
         * 
         * @param Transaction 承認後のTransactionの情報
         */
        public void onSuccess(Transaction transaction);

        /**
         * Transactionの失敗
         */
        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * 課金ダイアログの処理後にtransactionの状態をcallbackする
     */
    public interface OnProcessTransactionWithDialogComplete
    {
        /**
         * Transactionの成功
         * 
         * @param Transaction 承認後のTransactionの情報
         */
        public void onSuccess(Transaction transaction);

        /**
         * Transactionの失敗
         */
        public void onError(com.ralnevan.android.Error error);

        /**
         * Transactionがキャンセルされた
         */
        public void onCancel();
    }

    /**
     * 新しいトランザクションを作成する。
     * 
     * @param Array<RalnevanBillingItem> 商品・数量のリスト
     * @param String comment
     * @param OnProcessTransactionWithDialogComplete 完了コールバック
     */
    public static void createTransaction(ArrayList<BillingItem> items, String comment,
            OnProcessTransactionWithDialogComplete callback)
    {
        // The JP check comes first, so only the JP branch runs if both checks were true; items,
        // comment and callback are not validated here, so a null list reaches JPDebit as it is.
        if (Platform.isJP())
        {
            JPDebit.createTransaction(items, comment, callback);
        }
        else if (Platform.isKR())
        {
            // The KR branch calls the same JPDebit implementation as the JP branch.
            JPDebit.createTransaction(items, comment, callback);
        }
    }

    /**
     * Pending状態のトランザクションを継続する。
     * 
     * @param String transactionId 継続させるPending状態のtransactionId
     * @param OnProcessTransactionWithDialogComplete callback
     */
    public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete callback)
    {
        // Only the dialog callback is accepted here, so the caller must handle onCancel as well as
        // success and error.
        if (Platform.isJP())
        {
            JPDebit.continueTransaction(transactionId, callback);
        }
        else if (Platform.isKR())
        {
            JPDebit.continueTransaction(transactionId, callback);
        }
    }

    /**
     * 指定したトランザクションをCancel状態に遷移させる。
     * 
     * @param String transactionId CanceledにしたいPending状態のtransactionId
     * @param OnProcessTransactionComplete callback
     */
    public static void cancelTransaction(String transactionId, OnProcessTransactionComplete callback)
    {
        // The transactionId is forwarded untouched; a null or empty id is not rejected at this
        // level.
        if (Platform.isJP())
        {
            JPDebit.cancelTransaction(transactionId, callback);
        }
        else if (Platform.isKR())
        {
            JPDebit.cancelTransaction(transactionId, callback);
        }
    }

    /**
     * 指定したトランザクションをPending状態からClosed状態に遷移させる。
     * 
     * @param String transactionId ClosedにしたいPending状態のtransactionId
     * @param OnProcessTransactionComplete callback
     */
    public static void closeTransaction(String transactionId, OnProcessTransactionComplete callback)
    {
        // Like cancelTransaction, this takes the plain callback, so there is no onCancel outcome
        // to handle.
        if (Platform.isJP())
        {
            JPDebit.closeTransaction(transactionId, callback);
        }
        else if (Platform.isKR())
        {
            JPDebit.closeTransaction(transactionId, callback);
        }
    }

    /**
     * 指定したトランザクションを取得する
     * 
     * @param String transactionId 指定するトランザクションId
     * @param OnProcessTransactionComplete callback
     */
    public static void getTransaction(String transactionId, OnProcessTransactionComplete callback)
    {
        // The lookup result comes back through onSuccess as a Transaction rather than as a return
        // value.
        if (Platform.isJP())
        {
            JPDebit.getTransaction(transactionId, callback);
        }
        else if (Platform.isKR())
        {
            JPDebit.getTransaction(transactionId, callback);
        }
    }

    /**
     * Pendingの状態のトランザクションを取得する。未サポートのため何もしない。
     */
    public static void getPendingTransactions(OnProcessTransactionComplete callback)
    {
    }

    /**
     * 指定したトランザクションをopen状態に遷移させる。
     * 
     * @param String transactionId openにしたいtransactionId
     * @param OnProcessTransactionComplete callback
     */
    public static void openTransaction(String transactionId, OnProcessTransactionComplete callback)
    {
        // On a platform that is neither JP nor KR, neither onSuccess nor onError is ever invoked
        // for this call.
        if (Platform.isJP())
        {
            JPDebit.openTransaction(transactionId, callback);
        }
        else if (Platform.isKR())
        {
            JPDebit.openTransaction(transactionId, callback);
        }
    }

    /**
     * 商品と数量の組み合わせの情報を保持するモデル。
     */
    public static class BillingItem
    {
        // static KEY定数
        /** アイテムJSONオブジェクトのKEY */
        private static final String KEY_ITEM = "item";
        /** 数量JSONオブジェクトのKEY */
        private static final String KEY_QUANTITY = "quantity";

        // フィールドプロパティ
        /** 商品情報 */
        private ItemData mItem;
        /** 数量データ */
        private int mQuantity = 0;

        /**
         * A new instance has no item and quantity 0 until the setters or setFromJson fill it.
         */
        public BillingItem()
        {

        }

        public ItemData getItem()
        {
            return mItem;
        }

        public void setItem(ItemData item)
        {
            mItem = item;
        }

        public int getQuantity()
        {
            return mQuantity;
        }

        public void setQuantity(int quantity)
        {
            mQuantity = quantity;
        }

        /**
         * JSONデータから BillingItem を作成します。
         * 
         * @param object
         * @return
         */
        public static BillingItem createFromJson(JSONObject object)
        {
            BillingItem item = new BillingItem();
            // All parsing is delegated to setFromJson, so both entry points apply the same
            // defaults.
            item.setFromJson(object);
            return item;
        }

        /**
         * 指定されたJSONデータより値を設定します。
         * 
         * @param object
         */
        public void setFromJson(JSONObject object)
        {
            // optJSONObject gives null when "item" is missing or not an object, and that null is
            // passed to ItemData.createFromJson; optInt gives 0 when "quantity" is missing or not
            // numeric, so {"item":{...}} yields quantity 0.
            setItem(ItemData.createFromJson(object.optJSONObject(KEY_ITEM)));
            setQuantity(object.optInt(KEY_QUANTITY));
        }

        /**
         * You should return JSONObject representing the BillingItem. ex) {"item":{"itemId":"1"},"quantity":1}
         * 
         * @return Returns JSONObject representing the BillingItem.
         */
        public JSONObject toJsonObject()
        {
            JSONObject object = new JSONObject();
            try
            {
                // If no item was set, getItem() is null and this line throws NullPointerException,
                // which the JSONException handler below does not catch.
                object.put(KEY_ITEM, getItem().toJsonObject());
                object.put(KEY_QUANTITY, getQuantity());
            }
            catch (JSONException e)
            {
                // On a JSONException the trace is only printed and the object, possibly missing
                // keys, is still returned, so the caller gets no sign of the failure.
                e.printStackTrace();
            }
            return object;
        }
    }

    /**
     * トランザクションモデル
     */
    public static class Transaction
    {
        // static KEY定数
        /** トランザクションId情報 */
        private static final String KEY_ID = "id";
        /** トランザクションItem情報 */
        private static final String KEY_ITEMS = "items";
        /** コメント情報 */
        private static final String KEY_COMMENT = "comment";
        /** ステータス情報 */
        private static final String KEY_STATE = "state";
        /** 公開情報 */
        private static final String KEY_PUBLISHED = "published";
        /** 更新情報 */
        private static final String KEY_UPDATED = "updated";

        // フィールドプロパティ
        /** トランザクションId */
        String mId = "";
        /** BillingItemの配列 */
        ArrayList<BillingItem> mItems;
        /** コメント */
        String mComment = "";
        /** ステータス */
        String mState = "";
        /** 公開情報 */
        String mPublished = "";
        /** 更新情報 */
        String mUpdated = "";

        /**
         * IDの取得
         * 
         * @return String ID
         */
        public String getId()
        {
            return mId;
        }

        public void setId(String id)
        {
            mId = id;
        }

        public ArrayList<BillingItem> getItems()
        {
            return mItems;
        }

        public void setItems(ArrayList<BillingItem> items)
        {
            mItems = items;
        }

        public String getComment()
        {
            return mComment;
        }

        public void setComment(String comment)
        {
            mComment = comment;
        }

        public String getState()
        {
            return mState;
        }

        public void setState(String state)
        {
            mState = state;
        }

        public String getPublished()
        {
            return mPublished;
        }

        public void setPublished(String published)
        {
            mPublished = published;
        }

        /**
         * getUpdate/setUpdate use the same mUpdated field as getUpdated/setUpdated, so either pair
         * reads and writes the same value.
         */
        public String getUpdate()
        {
            return mUpdated;
        }

        public void setUpdate(String update)
        {
            mUpdated = update;
        }

        public String getUpdated()
        {
            return mUpdated;
        }

        public void setUpdated(String updated)
        {
            mUpdated = updated;
        }

        /**
         * JSONデータからトランザクション情報を作成します。
         * 
         * @param object
         * @return
         */
        public static Transaction createFromJson(JSONObject object)
        {
            // Starts from empty strings and a null item list, then lets setFromJson overwrite
            // every field.
            Transaction trans = new Transaction();
            trans.setFromJson(object);
            return trans;
        }

        /**
         * JSONデータよりトランザクションの情報を読み出します。
         * 
         * @param object
         */
        public void setFromJson(JSONObject object)
        {
            // Every string field is read with optString, so a key absent from the JSON becomes an
            // empty string rather than null.
            setId(object.optString(KEY_ID));
            setComment(object.optString(KEY_COMMENT));
            setState(object.optString(KEY_STATE));
            setPublished(object.optString(KEY_PUBLISHED));
            setUpdated(object.optString(KEY_UPDATED));
            // A fresh list is always set, so getItems() is non-null after parsing; it stays empty
            // when "items" is absent or not an array.
            ArrayList<BillingItem> items = new ArrayList<BillingItem>();
            JSONArray list = object.optJSONArray(KEY_ITEMS);
            if (list != null)
            {
                for (int i = 0; i < list.length(); i++)
                {
                    // An element that is not a JSON object gives null from optJSONObject, and
                    // BillingItem.setFromJson then throws NullPointerException on it; for example,
                    // "items":[{"item":{...},"quantity":2}] yields one BillingItem with quantity
                    // 2.
                    items.add(BillingItem.createFromJson(list.optJSONObject(i)));
                }
            }
            setItems(items);
        }
    }
}
