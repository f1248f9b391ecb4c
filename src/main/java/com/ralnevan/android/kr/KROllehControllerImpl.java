/*
 * Relays purchase records to a purchase API server and reports each outcome to the callback
 * registered for the purchase. purchaseItem stores a callback and opens KROllehActivity. Receipts
 * reach the server through enqueueTask, which keeps them in a FIFO queue and starts a PurchaseTask
 * only when the queue was empty. Each task peeks at the queue head and POSTs it as JSON on a
 * background thread. Back on the UI thread it maps the response to success, purchase error or
 * network error, and removes the head and starts the next task only when told to. Receipts can
 * also be saved in a private SharedPreferences file keyed by transaction id, cleared once the
 * server settles them, and offered for resending by checkOrphanedReceipt.
 */
package com.ralnevan.android.kr;

import static com.ralnevan.android.kr.KROllehController.logd;
import static com.ralnevan.android.kr.KROllehController.loge;
import static com.ralnevan.android.kr.KROllehController.logi;
import static com.ralnevan.android.kr.KROllehController.logv;
import static com.ralnevan.android.kr.KROllehController.logw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KTOlleh拡張コントローラ 実装.
 *
 */
public class KROllehControllerImpl  {
    /** LOG TAG. */
    private static String TAG = "KROllehControllerImpl";

    /** シングルトンインスタンス. */
    private static KROllehControllerImpl sInstance = null;

    /**
     * 未確認購入データ保管先.
     */
    private static String ORPHANED_PREFS_NAME = "RalnevanNativeSdkOrphanedDataOlleh";

    /** 購入タスクキュー. */
    private Queue<Receipt> mTaskQueue = null;

    /**
     * シングルトンインスタンスを取得.
     *
     * @return シングルトンインスタンス
     */
    public static KROllehControllerImpl getInstance() {
        // Creates the instance on the first call and hands back the same one afterwards.
        if (sInstance == null) {
            sInstance = new KROllehControllerImpl();
        }
        return sInstance;
    }

    /**
     * コンストラクタ.
     *
     */
    private KROllehControllerImpl() {
        // Holds pending receipts. Its head is the receipt the running PurchaseTask is sending, and
        // it stays there until the task reports it done.
        mTaskQueue = new LinkedList<Receipt>();
    }

    /**
     * 初期化.
     *
     * @param activity 対象とするアクティビティ
     */
    public void initialize(Activity activity) {
    }

    /**
     * onRestart.
     *
     */
    public void onRestart() {
    }

    /**
     * onStop.
     *
     */
    public void onStop() {
    }

    /**
     * 購入リクエスト.
     *
     * <pre>
     * KROllehActivityを起動します
     * </pre>
     *
     * @param userId ユーザーID
     * @param appId アプリID
     * @param ollehAppId ollehアプリID
     * @param digitalItemId デジタルアイテムID
     * @param onComplete KTOlleh課金フロー完了, または失敗時のcallback
     */
    public void purchaseItem(
            String userId,
            String appId,
            String ollehAppId,
            String digitalItemId,
            KROllehController.OnPurchaseComplete onComplete) {

        // The callback is kept by KROllehController under the returned integer id. That id travels
        // on as a string so getOnComplete can later find the callback by it.
        int requestId = KROllehController.pushCallback(onComplete);
        // A current activity is required here: the Intent is built from its application context
        // and started from it.
        final Activity currentActivity = KROllehController.getCurrentActivity();

        logv(TAG, "user_id:" + userId);
        logv(TAG, "app_id:" + appId);
        logv(TAG, "olleh_app_id:" + ollehAppId);
        logv(TAG, "digital_item_id:" + digitalItemId);

        // Starting the activity is posted to the UI thread, so purchaseItem returns at once
        // whatever thread calls it.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(currentActivity.getApplicationContext(), KROllehActivity.class);

                i.putExtra("userId", userId);
                i.putExtra("appId", appId);
                i.putExtra("ollehAppId", ollehAppId);
                i.putExtra("digitalItemId", digitalItemId);
                // The request id is passed as text, matching the String requestId taken by
                // sendReceipt and onError.
                i.putExtra("requestId", String.valueOf(requestId));

                currentActivity.startActivity(i);
            }
        });
    }

    /**
     * リレー指示.
     *
     * <pre>
     * 購入データを送信タスクキューに追加します
     * </pre>
     *
     * @param userId ユーザーID
     * @param appId アプリID
     * @param transactionId 購入データ識別情報
     * @param requestId リクエストID(基本null)
     */
    public void sendReceipt(
            String userId,
            String appId,
            String transactionId,
            String requestId) {

        // A null among the three ids makes the receipt fail isValid. That later decides whether it
        // can be stored as readable text and whether a resend keeps it.
        sendReceipt(new Receipt(userId, appId, transactionId), requestId);
    }

    /**
     * リレー指示.
     *
     * <pre>
     * 購入データを送信タスクキューに追加します
     * </pre>
     *
     * @param receipt 購入データ
     * @param requestId リクエストID (基本null)
     */
    public void sendReceipt(Receipt receipt, String requestId) {
        // Only queues the receipt; whether a task starts now depends on the queue being empty, see
        // enqueueTask.
        enqueueTask(receipt, requestId);
    }

    private String getText(String key) {
        return KROllehController.getText(key);
    }

    private Activity getForegroundActivity() {
        // リフレクションする
        String methodName = "getForegroundActivity";
        Activity retval;

        try {
            // Looks up a public static no-argument method by name at run time.
            // getForegroundActivity therefore works whether or not KROllehController offers that
            // method.
            Method method = KROllehController.class.getMethod(methodName);
            // The receiver is null because the invoked method is static.
            retval = (Activity) method.invoke(null); // staticなのでnull
        } catch (Exception e) {
            logd(TAG, "cannot invoke \"" + methodName + "()\" method.\n" + e);
            // Any failure falls back to the current activity, including a missing method or a
            // result that cannot be cast to Activity.
            retval = KROllehController.getCurrentActivity();
        }
        return retval;
    }

    private KROllehController.OnPurchaseComplete getOnComplete(
        String requestId,
        boolean isPop) {
        Object onComplete;

        // isPop chooses between popCallback and getCallback in KROllehController. onError and
        // onSuccess both use popCallback.
        if (isPop) {
            onComplete = KROllehController.popCallback(requestId);
        } else {
            onComplete = KROllehController.getCallback(requestId);
        }

        KROllehController.OnPurchaseComplete c;

        try {
            // A stored object of another type is logged and treated like a missing callback, so
            // callers need only a null check.
            c = (KROllehController.OnPurchaseComplete) onComplete;
        } catch (ClassCastException e) {
            loge(TAG, "Cannot get callback instance.", e);
            c = null;
        }
        return c;
    }

    /**
     * Error時.
     *
     * @param requestId コールバックID
     * @param code エラーコード
     * @param description エラー文字列
     */
    public void onError(String requestId, int code, String description) {
        // When no callback is found for requestId, the error is dropped after the lookup and
        // nothing else is reported.
        KROllehController.OnPurchaseComplete onComplete = getOnComplete(requestId, true);

        if (onComplete != null) {
            // Wraps code and description in the SDK's Error type, named fully so it is not
            // confused with java.lang.Error.
            com.ralnevan.android.Error error = new com.ralnevan.android.Error();

            error.setCode(code);
            error.setDescription(description);
            onComplete.onError(error);
        }
    }

    /**
     * もし処理が完了していない注文データがある場合, 送信するか確認する.
     *
     */
    public void checkOrphanedReceipt() {
        // Reads every stored receipt; entries that do not parse into three fields are left out of
        // the list.
        ArrayList<Receipt> orphanedList = loadOrphanedDataList();
        if (!orphanedList.isEmpty()) {
            // Each shown text goes through getText, with the Japanese source text used as the
            // lookup key.
            final String title = getText("送信確認");
            final String message = getText("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？");
            final String yes = getText("送信");
            final String no = getText("キャンセル");

            YesNoOnClickListener listener = new YesNoOnClickListener() {

                @Override
                public void onClickYes() {
                    logi(TAG, "Resend orphaned receipt.");
                    // The captured list is queued as is. Stored entries are not removed here; they
                    // are cleared only when a PurchaseTask receives status 0, 102 or 200.
                    resendOrphanedReceipt(orphanedList);
                }

                @Override
                public void onClickNo() {
                    // Choosing No, cancelling the dialog or pressing search all end here and leave
                    // the stored receipts for a later check.
                    logi(TAG, "Resending orphaned receipt is canceled.");
                // 何もしない
                }
            };
            showConfirmYesNoDialog(title, message, yes, no, listener);
        }
    }

    /**
     * 2択ダイアログを表示.
     *
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param okText 肯定時の選択肢文字列
     * @param noText 否定時の選択肢文字列
     * @param onClick 結果を送るリスナ
     */
    private void showConfirmYesNoDialog(String title, String message,
        String okText, String noText, final YesNoOnClickListener onClick) {
        // The dialog is built on the activity from getForegroundActivity. The two buttons, the
        // back-key cancel and the search key each lead to one listener call.
        AlertDialog dialog = new AlertDialog.Builder(getForegroundActivity()).setTitle(title)
            .setMessage(message).setPositiveButton(okText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int whichButton) {
                        logi("OnClickListener", "positive");
                        onClick.onClickYes();
                    }
                }).setNegativeButton(noText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int whichButton) {
                        logi("OnClickListener", "negative");
                        onClick.onClickNo();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        logi("OnCancelListener", "onCancel");
                        // The back key cancels the dialog, which counts as No.
                        onClick.onClickNo();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                        // 検索キー対応
                        boolean result = false;

                        // Releasing the search key answers No and dismisses the dialog. dismiss
                        // does not invoke the cancel listener, so onClickNo is not called a second
                        // time.
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                            onClick.onClickNo();
                            dialog.dismiss();
                            result = true;
                        }
                        return result;
                    }
                }).show();
        // Applied after show, so taps outside the dialog do not cancel it; only the buttons, back
        // and search close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * @see KROllehControllerImpl#showConfirmYesNoDialog
     */
    public interface YesNoOnClickListener {
        /**
         * Called for the positive button; onClickNo covers the negative button, cancel and the
         * search key.
         */
        public void onClickYes();

        public void onClickNo();
    }

    /**
     * 未確認購入データの再送信指示.
     *
     * @param orphanedList 送信対象の未確認データ
     */
    private void resendOrphanedReceipt(
        final ArrayList<Receipt> orphanedList) {

        if (orphanedList == null) {
            logw(TAG, "orphaned receipt list is empty.");
        }

        for (Receipt orphaned : orphanedList) {
            // Null or incomplete receipts are skipped, so only receipts with all three ids reach
            // the queue.
            if (orphaned == null || orphaned.isValid() == false) {
                logd(TAG, "skip null/invalid orphaned data.");
            } else {
                logd(TAG, "orphaned:" + orphaned);
                // Resent receipts get a null request id; no callback id from the original purchase
                // is attached.
                enqueueTask(orphaned, null);
            }
        }
    }

    /**
     * 未確認購入データの保存.
     *
     * @param receipt 領収書
     * @param context コンテキスト
     */
    public void storeOrphanedData(
        Receipt receipt, Context context) {

        // Opens the private preferences file named by ORPHANED_PREFS_NAME; the context is needed
        // only to reach it.
        SharedPreferences prefs = context.getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        logd(TAG, "Writing orphanedData:" + receipt);
        // Keyed by transaction id, so storing the same transaction twice leaves one entry. The
        // value is toString, e.g. "u1:::a1:::t1"; an invalid receipt stores text that fromString
        // rejects.
        editor.putString(receipt.transactionId, receipt.toString());

        // commit writes synchronously and returns false on failure. A failed write is only logged,
        // so that receipt will not appear in loadOrphanedDataList.
        if (!editor.commit()) {
            loge(TAG, "Writing orphanedData failed:" + receipt);
        }
    }

    /**
     * 未確認購入データの保存.
     *
     * @param receipt 未確認データ
     */
    private void storeOrphanedData(
        Receipt receipt) {
        // Uses the current activity as the context for the preferences file.
        this.storeOrphanedData(receipt, KROllehController.getCurrentActivity());
    }

    /**
     * 未確認購入データの削除.
     *
     * @param receipt 削除対象の未確認データ
     */
    private void clearOrphanedData(
        Receipt receipt) {
        // Removes by transaction id, the same key storeOrphanedData writes under.
        this.clearOrphanedData(receipt.transactionId);
    }

    /**
     * 未確認購入データの削除.
     *
     * @param transactionId 購入データ識別情報
     */
    private void clearOrphanedData(
        String transactionId) {
        Activity currentActivity = KROllehController.getCurrentActivity();
        SharedPreferences prefs = currentActivity.getSharedPreferences(
            ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        logd(TAG, "Clearing orphanedData:" + transactionId);
        // Removing a key that is absent leaves the file unchanged, so clearing a receipt that was
        // never stored is allowed.
        editor.remove(transactionId);

        if (!editor.commit()) {
            loge(TAG, "Clearing orphanedData failed:" + transactionId);
        }
    }

    /**
     * 未確認データの取得.
     *
     * @return 未確認購入データリスト
     */
    private ArrayList<Receipt> loadOrphanedDataList() {

        Activity currentActivity = KROllehController.getCurrentActivity();
        SharedPreferences prefs = currentActivity.getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<Receipt> list = new ArrayList<Receipt>();

        // getAll yields every entry; each key is a transaction id and each value the stored text.
        Set<String> keySet = prefs.getAll().keySet();
        Iterator<String> ite = keySet.iterator();

        while (ite.hasNext()) {
            // A fresh Receipt is used per entry. When fromString rejects the text, the fields stay
            // null, so isBlank is true and the entry is logged as blank.
            Receipt orphaned = new Receipt();
            String key = ite.next();

            orphaned.fromString(prefs.getString(key, null));

            // Valid entries are returned. Rejected ones stay in the file; nothing is deleted here.
            if (orphaned.isValid()) {
                list.add(orphaned);
            } else {
                if (orphaned.isBlank()) {
                    logi(TAG, "Stored orphanedData is blank");
                } else {
                    loge(TAG, "Stored orphanedData is broken:" + orphaned);
                }
            }
        }
        return list;
    }

    /**
     * キューに購入データを追加.
     *
     * <pre>
     * キューが空だった場合はタスクを開始します.
     * </pre>
     *
     * @param receipt 購入データ
     * @param requestId リクエストID
     */
    public synchronized void
    enqueueTask(Receipt receipt, String requestId) {

        // Emptiness is checked before adding. A task starts only for a receipt entering an empty
        // queue, because a running task keeps its receipt at the head until it finishes.
        boolean isEmpty = mTaskQueue.isEmpty();
        mTaskQueue.add(receipt);
        if (isEmpty) {
            // requestId reaches a task only here. Example: A with "3" enters an empty queue and
            // starts a task with "3". B with "4" arrives while A runs and waits. After A,
            // onCompleteTask starts B's task with null.
            kickTask(requestId);
        }
    }

    /**
     * タスク実行.
     *
     * @param requestId リクエストID(基本null)
     */
    private void kickTask(String requestId) {
        if (!mTaskQueue.isEmpty()) {
            // A new AsyncTask is made each time, since one instance can be executed only once. The
            // task reads its receipt from the queue head itself.
            new PurchaseTask(getText("購入データを\n送信中です...")).execute(requestId);
        }
    }

    /**
     * タスク終了.
     *
     */
    private void pollTask() {
        // Drops the head, the receipt just handled; reached only from onCompleteTask with done
        // true.
        mTaskQueue.poll();
        logi(TAG, "purchase task queue size is " +  mTaskQueue.size());
    }

    /**
     * 購入データ管理サーバへのリレー指示(リレー指示リクエストの発行してレスポンスを受け取り購入されたことを確定・周知・コールバック)
     */
    public class PurchaseTask extends AsyncTask<String, Integer, String> {

        /** アクティビティがお亡くなりになられた場合のエラーコード. */
        private static final int kErrorCodeActivityNotRunning   = 10001;

        /** ネットワークエラーの場合のエラーコード. */
        private static final int kErrorCodeNetwork              = 10002;

        /** アクティビティがお亡くなりになられた場合のエラー文字列. */
        private static final String kErrorDescActivityNotRunning    = "Activity not running.";

        /** ネットワークエラーの場合のエラー文字列. */
        private static final String kErrorDescNetwork               = "Network error.";

        /** 購入確認・リレー受信メッセージ表示用プログレス. */
        private ProgressDialog mProgress;

        /** onPurchaseCompleteコール用RequestId. */
        private String mRequestId      = null;

        /** 送信中の注文データ. */
        private Receipt mReceipt           = null;

        /** プログレスメッセージ. */
        private String mProgressMessage = null;

        /**
         * コンストラクタ.
         *
         * @param progressMessage 進捗メッセージ
         */
        public PurchaseTask(
                String progressMessage) {
            // Shown in the spinner dialog while the request runs.
            mProgressMessage = progressMessage;
        }

        /**
         * onError.
         *
         * @param code エラーコード
         * @param description エラー文字列
         */
        private void onError(int code, String description) {
            // Goes through the outer onError with this task's request id, so the callback is
            // looked up under mRequestId.
            KROllehControllerImpl.this.onError(mRequestId, code, description);
        }

        /**
         * プログレスダイアログの表示.
         *
         */
        private void showProgressDialog() {
            // Any earlier dialog of this task is closed first, so the task owns at most one
            // spinner.
            dismissProgressDialog();

            Activity activity = KROllehControllerImpl.this.getForegroundActivity();
            if (activity != null) {
                mProgress = new ProgressDialog(activity);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(mProgressMessage);
                // Not cancelable: the user cannot close the spinner during the request; only
                // dismissProgressDialog removes it.
                mProgress.setCancelable(false);
                mProgress.show();
            }
        }

        /**
         * プログレスダイアログの除去.
         *
         */
        private void dismissProgressDialog() {

            if (mProgress != null) {
                mProgress.dismiss();
                // Reset so a second call, for example from onPostExecute and then onCancelled,
                // does nothing.
                mProgress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Without a foreground activity no
            // spinner is shown, but the request still goes ahead.
            final Context context = KROllehControllerImpl.this.getForegroundActivity();

            logi(TAG, "sending purchase data...");

            if (context != null) {
                showProgressDialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the request id given to execute, which may be null.
            mRequestId = params[0];
            // Peeks rather than polls. The receipt stays at the head so a retry can resend it and
            // enqueueTask sees the queue as busy.
            mReceipt = mTaskQueue.peek();
            logi(TAG, "Receipt:" + mReceipt);

            String requestBody = createPostBody(mReceipt);
            logd(TAG, "Http request body is " + requestBody);

            HttpResponse response = null;
            String responseBody = null;

            try {
                // Protocol and IO failures end the task with null, which onPostExecute treats as a
                // network error.
                response = doSendRequest(requestBody);
            } catch (ClientProtocolException e) {
                loge(TAG, "doSendRequest error", e);
                return null;
            } catch (IOException e) {
                loge(TAG, "doSendRequest error", e);
                return null;
            }

            // Only HTTP 200 yields a body. A null response, returned when the API URL cannot be
            // read, or any other status is logged with its headers and also becomes null.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                logd(TAG, "sendPurchseRequest networking is ok.");
                HttpEntity entity = response.getEntity();
                try {
                    // Decoded as UTF-8. The entity was buffered in doSendRequest, so it is still
                    // readable after the connection manager shut down.
                    responseBody = EntityUtils.toString(entity, "UTF-8");
                } catch (Exception e) {
                    loge(TAG, "internal error", e);
                    return null;
                }
                logd(TAG, "Http response is " + responseBody);
            } else {
                StringBuffer sb = new StringBuffer();

                if (response != null) {
                    Header[] headers = response.getAllHeaders();

                    for (Header header : headers) {
                        sb.append(header.getName() + ":" + header.getValue() + "\n");
                    }
                }
                loge(TAG, "sendPurchseRequest network error:\n"
                    + (response != null ? response.getStatusLine() : null) + "\n"
                    + sb);
                responseBody = null;
            }
            return responseBody;
        }

        /**
         * @param receipt 購入データ
         * @return 送信用リクエストボディ
         */
        private String createPostBody(Receipt receipt) {
            // Body example: {"method":"kt","tr_id":"t1","app_id":"a1","user_id":"u1"}; the key
            // order in the output is up to JSONObject.
            String method = "kt";
            JSONObject json = new JSONObject();

            try {
                json.put("method", method);
                // JSONObject.put with a null value removes the key, so a null id is left out of
                // the body rather than sent as null.
                json.put("tr_id", receipt.transactionId);
                json.put("app_id", receipt.appId);
                json.put("user_id", receipt.userId);
            } catch (JSONException e) {
                loge(TAG, "json serialize error:", e);
            }

            // A serialization failure is only logged; the keys put before it are still sent.
            return json.toString();
        }

        /**
         * HTTPリクエスト送信.
         *
         * @param requestBody 送信用リクエストボディ
         * @return サーバ側からのレスポンス
         * @throws ClientProtocolException クライアントエラー
         * @throws IOException ネットワークエラー
         */
        private HttpResponse doSendRequest(
                String requestBody)
        throws ClientProtocolException, IOException {

            // A fresh scheme registry, connection manager and client are built for each request
            // and shut down in the finally block below.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(
                new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            Uri.Builder uriBuilder = new Uri.Builder();

            // The request line carries only this path. Host, port and scheme come from the IAB API
            // URL through the HttpHost passed to execute.
            uriBuilder.path("/_api_currency_purchase");

            String contentTypeJson = "application/json";

            ClientConnectionManager ccm =
                new ThreadSafeClientConnManager(params, schemeRegistry);
            DefaultHttpClient httpClient =
                new DefaultHttpClient(ccm, params);
            HttpPost httpPost =
                new HttpPost(uriBuilder.build().toString());

            httpPost.setHeader("Content-Type", contentTypeJson);

            String iabApiUrlString;

            try {
                // If the SDK has not been set up, null is returned instead of an exception, and
                // doInBackground reports it as a network error.
                iabApiUrlString = KROllehController.getIabApiUrl();
            } catch (SDKException e) {
                loge(TAG, "SDK is not initialize yet", e);
                return null;
            }
            logd(TAG, "IAB API URL is " + iabApiUrlString);

            Uri iabApiUri = Uri.parse(iabApiUrlString);
            // Uri.getPort gives -1 when the URL names no port.
            HttpHost iabApiHost =
                new HttpHost(
                    iabApiUri.getHost(),
                    iabApiUri.getPort(),
                    iabApiUri.getScheme());

            // Must run before execute so the credentials provider already holds any matching Basic
            // auth entry.
            setupBasicAuthCredentialsForDevelopment(iabApiHost, httpClient, httpPost);

            StringEntity stringEntity = new StringEntity(requestBody, "UTF-8");

            // Sets a Content-Encoding header of UTF-8 on the entity, next to the charset given to
            // the StringEntity.
            stringEntity.setContentEncoding(
                new BasicHeader(
                    HTTP.CONTENT_ENCODING,
                    "UTF-8")
            );
            httpPost.setEntity(stringEntity);

            logd(TAG, "HTTP Post is " + httpPost);

            try {
                HttpResponse response = httpClient.execute(iabApiHost, httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The body is copied into memory before the finally block shuts down the
                    // connection manager, which would otherwise release the stream before the
                    // caller reads it.
                    response.setEntity(new BufferedHttpEntity(entity));
                }
                return response;
            } finally {
                // Runs on success and on exceptions, so each request releases its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Basic認証設定.
         *
         * 開発用設定にホストが一致するBasic認証情報があれば設定する.
         *
         * @param iabApiUriHost Basic認証対象のアドレス
         * @param httpClient 認証情報を設定するクライアント
         * @param httpPost 送信するリクエスト
         */
        private void setupBasicAuthCredentialsForDevelopment(HttpHost iabApiUriHost,
            DefaultHttpClient httpClient, HttpPost httpPost) {
            // Credentials come only from the development config; when it is null, no
            // authentication is set.
            JSONObject devConf = KROllehController.loadDevelopmentConfig();
            if (devConf != null) {
                try {
                    JSONArray auths = devConf.getJSONArray("basicAuth");
                    for (int i = 0; i < auths.length(); ++i) {
                        JSONObject credential = auths.getJSONObject(i);

                        logv(TAG, "Auth Candidate:" + credential.optString("host"));

                        // getString throws when a key is missing, which ends the whole loop. One
                        // incomplete entry before the match therefore keeps later entries from
                        // applying.
                        String host = credential.getString("host");
                        String realm = credential.getString("realm");
                        String id = credential.getString("id");
                        String password = credential.getString("password");

                        // The first entry whose host equals the API host name is used. Its scope
                        // covers that host, the URL's port and the entry's realm.
                        if (host.equals(iabApiUriHost.getHostName())) {
                            httpClient.getCredentialsProvider().setCredentials(
                                new AuthScope(iabApiUriHost.getHostName(), iabApiUriHost.getPort(), realm),
                                new UsernamePasswordCredentials(id, password)
                                );
                            break;
                        }
                    }
                } catch (JSONException e) {
                    loge(TAG, "basicAuth config error:", e);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            logv(TAG, "PurchaseTask progress:" + progresses[0]);
        }

        @Override
        protected void onPostExecute(String responseString) {
            dismissProgressDialog();

            // Null covers exceptions, a missing API URL and a non-200 HTTP status alike.
            if (responseString == null) {
                onNetworkError();
            } else {
                JSONObject json;

                try {
                    json = new JSONObject(responseString);
                } catch (JSONException e) {
                    loge(TAG, "Http response is not right json:" + responseString);
                    onNetworkError();
                    return;
                }
                // A body without an integer status defaults to 500 and falls to the default
                // branch. Example: {"status":200} counts as success, while {} is reported as
                // unknown with code 500.
                int status = json.optInt("status", 500);

                switch (status) {
                case 0: // logically success
                    logi(TAG, "This purchase data was processed successfully.");
                    // onSuccess removes the head and starts the next task before the clear below
                    // runs. mReceipt still holds this task's receipt, so the right entry is
                    // removed.
                    onSuccess(status);
                    KROllehControllerImpl.this.clearOrphanedData(mReceipt);
                    break;
                case 100: // logically error, don't retry
                    String description_100 = "This purchase request was failed:" + mReceipt;
                    loge(TAG, description_100);
                    // Status 100 reports an error but keeps the stored receipt, so
                    // checkOrphanedReceipt can offer it again.
                    onPurchaseError(status, description_100);
                    break;
                case 102: // logically error (purchase restricted), don't retry
                    // this basically includes illegal data
                    String description_102 = "This user is having purchase restricted:" + mReceipt;
                    loge(TAG, description_102);
                    onPurchaseError(status, description_102);
                    // Status 102 both reports the error and deletes the stored receipt.
                    KROllehControllerImpl.this.clearOrphanedData(mReceipt);
                    loge(TAG, "Illegal data was removed.");
                    break;
                case 200: // purchase data is already processed
                    logw(TAG, "This purchase data was already processed.");
                    // Already processed counts as success, and 200 is passed on to the callback.
                    onSuccess(status);
                    KROllehControllerImpl.this.clearOrphanedData(mReceipt);
                    break;
                default:
                    String description = "Unknown purchase api response:" + json.toString();
                    loge(TAG, description);
                    // Unknown statuses are reported as purchase errors and keep any stored
                    // receipt.
                    onPurchaseError(status, description);
                }
            }
        }

        /**
         * タスク完了.
         *
         * @param done 処理完了
         * @param nextTask 次のタスクへ
         */
        private void onCompleteTask(boolean done, boolean nextTask) {

            // done removes the head receipt; false keeps it at the head for a later attempt.
            if (done) {
                pollTask();
                logi(TAG, "remove completed task from queue.");
            } else {
                logi(TAG, "remain uncompleted task to queue.");
            }

            // Starts a task for whatever is now at the head, with a null request id, and nothing
            // when the queue is empty. With nextTask false and done false, the head stays and no
            // task runs, so later enqueueTask calls only add behind it.
            if (nextTask) {
                kickTask(null);
                logi(TAG, "kick next purchase task.");
            } else {
                logi(TAG, "don't kick next purchase task.");
            }
        }

        /**
         * 購入成功時のコールバック呼び出し.
         *
         * @param statusCode 200 or 0
         */
        private void onSuccess(int statusCode) {
            logi(TAG, "Purchase finished successfully.");

            // The callback is taken with popCallback under this task's request id; a retried or
            // later task carries null.
            KROllehController.OnPurchaseComplete onPurchased = getOnComplete(mRequestId, true);

            if (onPurchased != null) {
                logd(TAG, "Invoking callback#" + mRequestId + "(" + statusCode + ")");
                onPurchased.onSuccess(statusCode);
            } else {
                logd(TAG, "Could not invoke callback" + mRequestId + "(" + statusCode + ")");
            }
            // The head is removed and the next receipt started whether or not a callback was
            // found.
            onCompleteTask(true, true);
        }

        /**
         * ネットワークエラーの発生.
         *
         */
        private void onNetworkError() {
            loge(TAG, "network error:" + mReceipt);

            final Context context = KROllehControllerImpl.this.getForegroundActivity();

            // With no activity to show a dialog, the callback gets error 10001. The receipt stays
            // at the head and no new task starts.
            if (context == null) {
                onError(kErrorCodeActivityNotRunning, kErrorDescActivityNotRunning);
                onCompleteTask(false, false);
            } else {
                DialogInterface.OnClickListener onClickRetry = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logd(TAG, "network error:retry.");
                        // Retry keeps the receipt at the head and starts a new task, which sends
                        // the same receipt with a null request id.
                        onCompleteTask(false, true);
                    }
                };
                DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logd(TAG, "network error:cancel.");

                        final String message =
                            getText("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");

                        try {
                            // Built on the same activity as the first dialog; a BadTokenException
                            // here means its window is gone.
                            final AlertDialog cancelDialog = new AlertDialog.Builder(context).create();
                            DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK reports error 10002 and leaves the receipt queued without
                                    // starting a task.
                                    cancelDialog.dismiss();
                                    onError(kErrorCodeNetwork, kErrorDescNetwork);
                                    onCompleteTask(false, false);
                                }
                            };

                            cancelDialog.setTitle(getText("ネットワークエラー"));
                            cancelDialog.setMessage(message);
                            cancelDialog.setButton(DialogInterface.BUTTON1, getText("OK"), onClickOk);
                            cancelDialog.setCancelable(false);
                            cancelDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            logw(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
                            // When this dialog cannot be shown, the callback gets error 10001 and
                            // the queue is left as it is.
                            onError(kErrorCodeActivityNotRunning, kErrorDescActivityNotRunning);
                        }
                    }
                };
                String message = getText("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");

                try {
                    // Not cancelable, so the user must choose Retry or Cancel. Retry and the OK
                    // after Cancel both call onCompleteTask with done false.
                    new AlertDialog.Builder(context)
                        .setTitle(getText("ネットワークエラー"))
                        .setMessage(message)
                        .setPositiveButton(getText("再試行"), onClickRetry)
                        .setNegativeButton(getText("キャンセル"), onClickCancel)
                        .setCancelable(false)
                        .show();
                } catch (WindowManager.BadTokenException e) {
                    logw(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
                    // Without a usable window the callback gets error 10001 and the queue is left
                    // as it is.
                    onError(kErrorCodeActivityNotRunning, kErrorDescActivityNotRunning);
                }
            }
        }

        /**
         * 購入エラーの発生.
         *
         * @param errorCode エラーコード
         * @param errorDescription エラー文字列
         */
        private void onPurchaseError(final int errorCode, final String errorDescription) {
            loge(TAG, "purchase error:" + errorCode + ":" + mReceipt);

            final Context context = KROllehControllerImpl.this.getForegroundActivity();

            if (context == null) {
                logw(TAG,
                    "A purchase error occured, but we cannot show error dialog because the current activity is null...");
                onError(kErrorCodeActivityNotRunning, kErrorDescActivityNotRunning);
                // Without an activity, the server status is replaced by error 10001, yet the
                // receipt is still removed and the next one started.
                onCompleteTask(true, true);
            } else {
                // Two getText parts surround the status, so status 102 ends the message with
                // "(102)".
                final String message = getText("購入情報が正しくないか、\n既に購入済みです。\n(") + errorCode + getText(")");
                try {
                    DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logw(TAG, "invalid purchase data or already processed");
                            onError(errorCode, errorDescription);
                            // The callback receives the server status as its error code; then the
                            // head is removed and the next task started.
                            onCompleteTask(true, true);
                        }
                    };

                    new AlertDialog.Builder(context)
                        .setTitle(getText("購入エラー"))
                        .setMessage(message)
                        .setPositiveButton(getText("OK"), onClickOk)
                        .setCancelable(false)
                        .show();
                } catch (WindowManager.BadTokenException e) {
                    logw(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
                    // If the dialog cannot be shown, the callback gets 10001 and the queue is left
                    // as it is.
                    onError(kErrorCodeActivityNotRunning, kErrorDescActivityNotRunning);
                }
            }
        }

        @Override
        protected void onCancelled() {
            logv(TAG, "PurchaseTask cancelled.");
            // onPostExecute does not run for a cancelled task, so only the spinner is removed; no
            // callback fires and the queue is unchanged.
            dismissProgressDialog();
        }
    }

    /**
     * 購入領収証情報.
     */
    public class Receipt {

        /** デリミタ. */
        private static final String DELIMITER = ":::";

        /** ユーザーID. */
        public String userId = null;

        /** アプリID. */
        public String appId = null;

        /** 購入情報識別情報. */
        public String transactionId = null;

        /** コンストラクタ. */
        public Receipt() {
        }

        /**
         * コンストラクタ.
         *
         * @param userId_ ユーザーID
         * @param appId_ アプリID
         * @param transactionId_ 購入情報識別情報
         */
        public Receipt(String userId_, String appId_, String transactionId_) {
            userId = userId_;
            appId = appId_;
            transactionId = transactionId_;
        }

        /**
         * @return 有効なデータか？
         */
        public boolean isValid() {
            // All three ids must be non-null; empty strings still count as set.
            return (userId != null && appId != null && transactionId != null);
        }

        /**
         * @return 空データか？
         */
        public boolean isBlank() {
            // True only when no id is set, as after the no-argument constructor followed by a
            // rejected fromString.
            return (userId == null && appId == null && transactionId == null);
        }

        /**
        * 領収書のStringRepresentation.
        *
        * @return userId, appId, transactionId を DELIMITERで結合したStringRepresentation
        */
        public String toString() {
            // Example: ids "u1", "a1" and "t1" give "u1:::a1:::t1". An invalid receipt gives text
            // with a single part, which fromString rejects.
            return isValid() ? userId + DELIMITER + appId + DELIMITER + transactionId : "";
        }

        /**
         * @param source string representation of orphaned receipt data
         * @return this, or null if source is not recognized
         */
        public Receipt fromString(String source) {
            Receipt receipt;

            if (source == null) {
                logw(TAG, "Unrecognize receipt:null");
                receipt = null;
            } else {
                // split takes the delimiter as a regular expression and drops trailing empty
                // parts, so "u1:::a1:::" yields two parts and is rejected.
                String[] parts = source.split(DELIMITER);

                // Exactly three parts are required; an id containing the delimiter adds parts and
                // makes the entry unreadable.
                if (parts.length != 3) {
                    logw(TAG, "Unrecognize receipt:" + source);
                    // On rejection the fields keep their previous values and null is returned.
                    // loadOrphanedDataList checks isValid and isBlank rather than this return
                    // value.
                    receipt = null;
                }
                // valid format
                else {
                    this.userId = parts[0];
                    this.appId = parts[1];
                    this.transactionId = parts[2];
                    // Fields are overwritten in place and this same object is returned, not a
                    // copy.
                    receipt = this;
                }
            }
            return receipt;
        }
    }

}
