/*
 * Sends a purchase transaction id to a purchase API server and reports the result to a callback
 * that the caller registered earlier. purchaseItem stores the callback in KRTStoreController under
 * a request id and launches KRTStoreActivity with that id. sendReceipt, called with the id and a
 * transaction id, runs a PurchaseTask. The task shows a spinner, posts a small JSON body on a
 * background thread, then on the UI thread maps the server's status to success, a purchase-error
 * dialog or a network-error dialog with retry. Each final outcome removes the callback from the
 * shared registry and calls its onSuccess or onError.
 */
package com.ralnevan.android.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.ralnevan.android.kr.KRTStoreController.OnPurchaseComplete;
import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.lang.reflect.Method;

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
 * The Class KRTStoreControllerImpl.
 */
public class KRTStoreControllerImpl {

    /** The s instance. */
    private static KRTStoreControllerImpl sInstance = null;

    /** The tag. */
    private static String TAG = "KRTStoreControllerImpl";


    /**
     * Gets the single instance of KRTStoreControllerImpl.
     *
     * @return single instance of KRTStoreControllerImpl
     */
    public static KRTStoreControllerImpl getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        if(sInstance == null) {
            sInstance = new KRTStoreControllerImpl();
        }
        return sInstance;
    }

    /**
     * Instantiates a new kRT store controller impl.
     */
    private KRTStoreControllerImpl(){
    }

    /**
     * Initializes the KRTStoreController.
     *
     * @param currentActivity
     *         A current running activity instance
     */
    public void initialize(Activity currentActivity) {
    }

    /**
     * IAB KRT-Store Callback for onRestart.
     */
    public void onRestart() {
    }

    /**
     * IAB KRT-Store Callback for onStop.
     */
    public void onStop() {
    }

    /**
     * Registers the callback and starts KRTStoreActivity with the purchase data.
     *
     * @param appId
     *            the app id
     * @param productId
     *            the product id
     * @param transactionId
     *            the transaction id
     * @param price
     *            the price
     * @param bpIp
     *            the bp ip
     * @param bpPort
     *            the bp port
     * @param callback
     *            the callback
     */
    public void purchaseItem(final String appId,
                             final String productId,
                             final String transactionId,
                             final String price,
                             final String bpIp,
                             final int    bpPort,
                             OnPurchaseComplete callback) {

        // The callback is stored before the activity starts, so the returned id is all that needs
        // to travel through the Intent; it comes back later as a String to sendReceipt and
        // onError.
        final int requestId = KRTStoreController.pushCallback(callback);
        // This activity is used both to post to the UI thread and to start KRTStoreActivity.
        final Activity currentActivity = KRTStoreController.getCurrentActivity();

        // Logs every purchase parameter at verbose level before the launch.
        KRTStoreController.logv(TAG, "app_id:" + appId);
        KRTStoreController.logv(TAG, "product_id:" + productId);
        KRTStoreController.logv(TAG, "t_id:" + transactionId);
        KRTStoreController.logv(TAG, "price:" + price);
        KRTStoreController.logv(TAG, "bp_ip:" + bpIp);
        KRTStoreController.logv(TAG, "bp_port:" + bpPort);

        // Posting to the UI thread lets purchaseItem be called from any thread; the activity
        // starts after this method has returned.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The Intent is started from an Activity rather than from the application context,
                // so Android needs no new-task flag.
                Intent i = new Intent(currentActivity.getApplicationContext(), KRTStoreActivity.class);
                i.putExtra("appId", appId);
                i.putExtra("productId", productId);
                i.putExtra("transactionId", transactionId);
                i.putExtra("price", price);
                i.putExtra("bpIp", bpIp);
                // bpPort goes in as an int extra, while every other value goes in as a String.
                i.putExtra("bpPort", bpPort);
                // Stored as a String because the later callback lookups in getOnComplete take a
                // String id.
                i.putExtra("requestId", String.valueOf(requestId));
                currentActivity.startActivity(i);
            }
        });
    }

    /**
     * Sends the purchase receipt to the server.
     *
     * @param requestId
     *            the request id
     * @param transactonId
     *            the transaction id
     */
    public void sendReceipt(final String requestId, final String transactonId) {
        // A fresh task is built on every call because an AsyncTask instance can run only once; the
        // arguments become params[0] (request id) and params[1] (transaction id), in that order.
        new PurchaseTask(getText("購入データを\n送信中です...")).
            execute(requestId, transactonId);
    }

    /**
     * Gets the text.
     *
     * @param string
     *            the string
     * @return the text
     */
    private String getText(String string) {
        // Every dialog text and the progress message in this class passes through this lookup
        // before it is shown.
        return KRTStoreController.getText(string);
    }

    /**
     * Uses java reflection to call `getForegroundActivity()`, falling back to the current activity.
     *
     * @return the foreground activity
     */
    protected Activity getForegroundActivity() {
        // Stays null only when the reflected method itself returns null; a failed call falls back
        // to the current activity instead.
        Activity retval = null;

        Class<KRTStoreController> clazz = KRTStoreController.class;
        String methodName = "getForegroundActivity";

        // The method is looked up by name at run time. Any failure falls through to the catch,
        // including a missing method, an exception thrown by it or a result that is not an
        // Activity.
        try {
            Method method = clazz.getMethod(methodName);
            // invoke gets a null receiver because the method is called as a static method.
            retval = (Activity) method.invoke(null);
        } catch(Exception ex) {
            KRTStoreController.logd(TAG, "cannot invoke \"" + methodName + "()\" method.\n" + ex);
            retval = KRTStoreController.getCurrentActivity();
        }

        return retval;
    }

    /**
     * Gets the on complete.
     *
     * @param requestId
     *            the request id
     * @param needDelete
     *            the need delete
     * @return the on complete
     */
    private OnPurchaseComplete getOnComplete(String requestId, boolean needDelete) {

        // needDelete picks between removing the callback and only reading it; every call in this
        // class passes true.
        Object callback = needDelete ?
                          KRTStoreController.popCallback(requestId) :
                          KRTStoreController.getCallback(requestId);
        OnPurchaseComplete ret = null;

        // A stored object of another type is logged and gives null, which callers treat as "no
        // callback". A stored null casts to null without an exception.
        try {
            ret = (OnPurchaseComplete) callback;
        } catch(ClassCastException e) {
            KRTStoreController.loge(TAG, "Cannot get callback instance.", e);
        }

        return ret;
    }


    /**
     * Removes the callback for the request and notifies it of the error.
     *
     * @param requestId
     *            the request id
     * @param errorCode
     *            the error code
     * @param errorDescription
     *            the error description
     */
    public void onError(String requestId, int errorCode, String errorDescription) {
        // The callback is removed before it is notified. If no callback is found for the id, the
        // error is dropped silently.
        OnPurchaseComplete callback = getOnComplete(requestId, true);

        if(callback != null) {
            // The fully qualified name keeps this Error type apart from java.lang.Error.
            com.ralnevan.android.Error error = new com.ralnevan.android.Error();
            error.setCode(errorCode);
            error.setDescription(errorDescription);
            callback.onError(error);
        }
    }

    /**
     * Purchase task which runs on another thread.
     */
    public class PurchaseTask extends AsyncTask<String, Integer, String> {

        /** error code const */
        private static final int kErrorCodeActivityNotRunning = 10001;
        /**
         * These two codes mark failures found on the device. Server status values are passed
         * unchanged as error codes by onPurchaseError.
         */
        private static final int kErrorCodeNetwork            = 10002;

        /** error desc const */
        private static final String kErrorDescActivityNotRunning = "Activity not running.";
        private static final String kErrorDescNetwork            = "Network error.";

        /** The m request id. */
        private String mRequestId   = null;

        /** The m transaction id. */
        private String mTransactionId = null;

        /** The progress message. */
        private String mProgressMessage = null;

        /** The progress dialog. */
        private ProgressDialog mProgress;

        /**
         * Instantiates a new purchase task.
         *
         * @param progressMessage
         *            the progress message
         */
        public PurchaseTask(String progressMessage) {
            // Kept until onPreExecute shows it in the spinner dialog.
            mProgressMessage = progressMessage;
        }

        /**
         * On error.
         *
         * @param errorCode
         *            the error code
         * @param errorDescription
         *            the error description
         */
        private void onError(int errorCode, String errorDescription) {
            // mRequestId is set in doInBackground, so this forwarder gives a useful id only after
            // the background step has started.
            KRTStoreControllerImpl.this.onError(mRequestId, errorCode, errorDescription);
        }

        /**
         * Show progress dialog.
         */
        private void showProgressDialog() {
            // Closing any earlier dialog first means repeated calls never leave a second spinner
            // on screen.
            dismissProgressDialog();
            Activity activity = getForegroundActivity();

            // With no foreground activity no dialog is built; mProgress stays null, so a later
            // dismiss does nothing.
            if(activity != null) {
                mProgress = new ProgressDialog(activity);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(mProgressMessage);
                // Not cancelable, so the spinner closes only through onPostExecute or onCancelled.
                mProgress.setCancelable(false);
                mProgress.show();
            }

        }

        /**
         * Dismiss progress dialog.
         */
        private void dismissProgressDialog() {
            // Clearing the field after dismiss makes a second call a no-op.
            if(mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; the spinner is shown only when some
            // activity can host it.
            Context activity = getForegroundActivity();

            KRTStoreController.logi(TAG, "sending purchase data...");

            if(activity != null) {
                showProgressDialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The parameter order must match sendReceipt. AsyncTask makes these fields visible to
            // onPostExecute, which reads them on the UI thread.
            mRequestId     = params[0];
            mTransactionId = params[1];

            KRTStoreController.logi(TAG, "TransactionID:" + mTransactionId);

            String postBody = createPostBody(mTransactionId);
            HttpResponse response;

            KRTStoreController.logd(TAG, "Http request body is " + postBody);

            // Any protocol or I/O failure returns null, which onPostExecute turns into the
            // network-error dialog.
            try {
                response = doSendRequest(postBody);
            } catch(ClientProtocolException e) {
                KRTStoreController.loge(TAG, "doSendRequest error", e);
                return null;
            } catch(IOException e) {
               KRTStoreController.loge(TAG, "doSendRequest error", e);
                return null;
            }

            String responseBody = null;
            // Only HTTP 200 reads the body. For example, a 500 reply logs its status line and
            // headers and returns null, so the caller sees the same path as a lost connection.
            if(response != null &&
               response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                KRTStoreController.logd(TAG, "sendPurchseRequest networking is ok.");

                final HttpEntity entity = response.getEntity();

                try {
                    // The entity was buffered in doSendRequest, so it can still be read here after
                    // the connection manager has been shut down.
                    responseBody =  EntityUtils.toString(entity, HTTP.UTF_8);
                } catch(Exception e) {
                    KRTStoreController.loge(TAG, "internal error", e);
                    return null;
                }

                KRTStoreController.logd(TAG, "Http response is " + responseBody);
            } else {
                // Headers are gathered one per line as "Name:Value" for the error log.
                StringBuffer headerBuff = new StringBuffer();
                // response is null when the request could not be built
                if(response != null) {
                    for(Header header : response.getAllHeaders()) {
                        headerBuff.append(header.getName() + ":" + header.getValue() + "\n");
                    }
                }

                KRTStoreController.loge(TAG, "sendPurchseRequest network error:\n" +
                                                          (response != null ? response.getStatusLine() : null) + "\n" +
                                                          headerBuff);
            }
            return responseBody;
        }

        /**
         * Creates the post body.
         *
         * @param transactionId
         *            the transaction id
         * @return the string
         */
        private String createPostBody(String transactionId) {

            // For transaction id "T1" the body is a JSON object holding method "tstore" and TID
            // "T1"; JSONObject does not fix the key order.
            String method = "tstore";

            JSONObject json = new JSONObject();

            try {
                json.put("method", method);
                json.put("TID", transactionId);
            } catch(JSONException e) {
                // Serialization failure is only logged; the object built so far is still returned
                // as a string.
                KRTStoreController.loge(TAG, "json serialize error:", e);
            }

            return json.toString();
        }

        /**
         * Do send request.
         *
         * @param postBody
         *              post body message string with json.
         *
         * @return the http response, or null if the SDK is not initialized
         *
         * @throws ClientProtocolException
         *              the client protocol exception
         * @throws IOException
         *              Signals that an I/O exception has occurred.
         */
        private HttpResponse doSendRequest(String postBody)
        throws ClientProtocolException, IOException {

            // The registry, parameters and client are built anew for each request, so no
            // connection state is shared between tasks.
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http",
                                               PlainSocketFactory.getSocketFactory(),
                                               80));

            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            final HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // The request URI carries only this path; host, port and scheme come from the
            // targetHost passed to execute.
            String urlPath     = "/_api_currency_purchase";
            String contentType = "application/json";

            Uri.Builder builder = new Uri.Builder();
            builder.path(urlPath);

            DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry),
                                                             params);

            HttpPost post  = new HttpPost(builder.build().toString());

            post.setHeader( "Content-Type", contentType);

            String iabApiUrlString;
            try{
                // Before the SDK is initialized this throws. The client is shut down and null is
                // returned, which doInBackground treats as a network error.
                iabApiUrlString = KRTStoreController.getIabApiUrl();
            }catch(SDKException e){
                KRTStoreController.loge(TAG, "SDK is not initialize yet",e);
                client.getConnectionManager().shutdown();
                return null;
            }

            KRTStoreController.logd(TAG, "IAB API URL is " + iabApiUrlString);
            Uri   iabApiUri     = Uri.parse(iabApiUrlString);
            // Set the target host
            HttpHost targetHost = new HttpHost(iabApiUri.getHost(), iabApiUri.getPort(), iabApiUri.getScheme());

            // Credentials are attached before execute so the client can answer an authentication
            // challenge from this host.
            setupBasicAuthCredentialsForDevelopment(targetHost, client, post);

            StringEntity requestEntity = new StringEntity(postBody, HTTP.UTF_8);
            // The body is encoded as UTF-8, and a Content-Encoding header naming UTF-8 is added.
            requestEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, HTTP.UTF_8));

            post.setEntity(requestEntity);

            KRTStoreController.logd(TAG,"HTTP Post is " + post);
            try {
                // The body is wrapped in a BufferedHttpEntity so it is read into memory before the
                // finally block closes the connections; reading it later would fail.
                HttpResponse response = client.execute(targetHost, post);
                HttpEntity entity = response.getEntity();
                if(entity != null) {
                    response.setEntity(new BufferedHttpEntity(entity));
                }
                return response;
            } finally {
                // Shuts down the connection manager whether execute returns or throws.
                client.getConnectionManager().shutdown();
            }
        }

        private void setupBasicAuthCredentialsForDevelopment(HttpHost       targetHost,
                                                             DefaultHttpClient client,
                                                             HttpPost       post){

            // A null config means no development settings exist, and the request goes out without
            // credentials.
            JSONObject config = KRTStoreController.loadDevelopmentConfig();

            if( config == null ){
                //no development config
                return;
            }

            try {
                // A missing "basicAuth" array also throws JSONException and leaves the client
                // without credentials.
                JSONArray jsonBasicAuthList = config.getJSONArray("basicAuth");

                // The first entry whose host equals the target host name exactly wins. Its
                // credentials are scoped to that host, port and realm; a port of -1 matches any
                // port.
                for( int i = 0; i < jsonBasicAuthList.length(); i++ ){

                    JSONObject ie = jsonBasicAuthList.getJSONObject(i);
                    KRTStoreController.logv(TAG, "Auth Candidate:" + ie.optString("host"));

                    // A missing field throws JSONException, which ends the whole loop and is
                    // logged, so no entry after a malformed one is considered.
                    String host     = ie.getString("host");
                    String realm    = ie.getString("realm");
                    String id       = ie.getString("id");
                    String password = ie.getString("password");

                    if (host.equals(targetHost.getHostName())) {
                        client.getCredentialsProvider().
                        setCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort(), realm),
                                       new UsernamePasswordCredentials(id, password));
                        break;
                    }

                }

            } catch (JSONException e) {
                KRTStoreController.loge(TAG, "basicAuth config error:", e);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Logs only the first progress value.
            KRTStoreController.logv(TAG, "PurchaseTask progress:" + progress[0]);
        }


        @Override
        protected void onPostExecute(String responseBody) {
            // The spinner is closed before any dialog or callback, so it never covers the error
            // dialogs.
            dismissProgressDialog();

            // Null covers a transport failure, a non-200 reply, a body that could not be decoded
            // and an uninitialized SDK.
            if(responseBody == null) {
                onNetworkError();
            } else {
                JSONObject reponseJson = null;
                try {
                    // A body that is not a JSON object is treated like a network failure and
                    // offers a retry.
                    reponseJson = new JSONObject(responseBody);
                } catch(JSONException e) {
                    KRTStoreController.loge(TAG, "Http response is not right json:" + responseBody);
                    onNetworkError();
                    return;
                }

                // A missing or non-numeric "status" becomes 500 and falls into the default branch.
                // For example, a body with no status field is reported as an unknown response.
                int statusCode = reponseJson.optInt("status", 500);

                // Statuses 0 and 200 both count as success; 200 means already processed and is
                // only logged as a warning. Statuses 100, 102 and any other value all go to
                // onPurchaseError with the server status as the code.
                switch(statusCode) {
                case 0:
                    KRTStoreController.logi(TAG, "This purchase data was processed successfully.");
                    onSuccess(statusCode);
                    break;
                case 100:
                    String errorMessage100 = "This purchase request was failed:" + mTransactionId;
                    KRTStoreController.loge(TAG, errorMessage100);
                    onPurchaseError(statusCode, errorMessage100);
                    break;
                case 102:
                    String errorMessage102 = "This user is having purchase restricted:" + mTransactionId;
                    KRTStoreController.loge(TAG, errorMessage102);
                    onPurchaseError(statusCode, errorMessage102);
                    KRTStoreController.loge(TAG, "Illegal data was removed.");
                    break;
                case 200:
                    KRTStoreController.logw(TAG, "This purchase data was already processed.");
                    onSuccess(statusCode);
                    break;
                default:
                    String errorMessageOther = "Unknown purchase api response:" + reponseJson.toString();
                    KRTStoreController.loge(TAG, errorMessageOther);
                    onPurchaseError(statusCode, errorMessageOther);
                    break;
                }
            }
        }

        private void onSuccess(int statusCode){
            KRTStoreController.logi(TAG, "Purchase finished successfully.");

            // The server status (0 or 200) is passed on so the caller can tell a new purchase from
            // one already processed.
            OnPurchaseComplete callback = getOnComplete(mRequestId, true);
            if(callback != null) {
                callback.onSuccess(statusCode);
            }
        }

        /**
         * Sends the receipt again.
         */
        private void retry() {
            KRTStoreController.logi(TAG, "Retry...");
            // Starts a new PurchaseTask with the same ids. The callback was not removed, so the
            // new task can still find it.
            KRTStoreControllerImpl.this.sendReceipt(mRequestId, mTransactionId);
        }

        /**
         * On network error.
         */
        private void onNetworkError() {
            KRTStoreController.loge(TAG, "network error:" + mTransactionId);
            // With no activity the caller gets 10001 at once. Otherwise a non-cancelable dialog
            // makes the user choose between retry and cancel.
            final Context activity = getForegroundActivity();
            if(activity == null) {
                onError(kErrorCodeActivityNotRunning,
                        kErrorDescActivityNotRunning);
            } else {
                DialogInterface.OnClickListener onClickRetry =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        KRTStoreController.logd(TAG, "network error:retry.");
                        retry();
                    }
                };

                DialogInterface.OnClickListener onClickCancel =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        KRTStoreController.logd(TAG, "network error:cancel.");
                        // Cancel shows a second dialog, and only its OK button reports 10002 to
                        // the caller. If that dialog cannot be shown, 10001 is reported instead.
                        String message = getText("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");

                        try {
                            // Kept in a final local so the OK listener can dismiss this same
                            // dialog.
                            final AlertDialog cancelDialog = new AlertDialog.Builder(activity).create();
                            DialogInterface.OnClickListener onClickOk =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelDialog.dismiss();
                                    PurchaseTask.this.onError(kErrorCodeNetwork,
                                                              kErrorDescNetwork);
                                }
                            };

                            cancelDialog.setTitle(getText("ネットワークエラー"));
                            cancelDialog.setMessage(message);
                            // BUTTON1 is the dialog's positive button.
                            cancelDialog.setButton(DialogInterface.BUTTON1, getText("OK"), onClickOk);
                            cancelDialog.setCancelable(false);
                            cancelDialog.show();
                        } catch(WindowManager.BadTokenException e) {
                            KRTStoreController.logw(TAG, "cannot show AlertDialog: is your activity running?\n" + message, e);
                            PurchaseTask.this.onError(kErrorCodeActivityNotRunning,
                                                      kErrorDescActivityNotRunning);
                        }
                    }
                };

                String message = getText("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");

                // BadTokenException means the activity's window is gone; the caller then gets
                // 10001 instead of no answer.
                try {
                    new AlertDialog.Builder(activity)
                .setTitle(getText("ネットワークエラー"))
                            .setMessage(message)
                .setPositiveButton(getText("再試行"), onClickRetry)
                .setNegativeButton(getText("キャンセル"), onClickCancel)
                .setCancelable(false)
                .show();
                } catch(WindowManager.BadTokenException e) {
                    KRTStoreController.logw(TAG, "cannot show AlertDialog: is your activity running?\n" +
                            message, e);
                    onError(kErrorCodeActivityNotRunning,
                            kErrorDescActivityNotRunning);
                }
            }
        }

        /**
         * On purchase error.
         */
        private void onPurchaseError(int statusCode, String errorDescription) {
            KRTStoreController.loge(TAG, "purchase error:" + statusCode + ":" + mTransactionId);
            final Context activity = getForegroundActivity();
            if(activity == null) {
                onError(kErrorCodeActivityNotRunning,
                        kErrorDescActivityNotRunning);
            } else {
                // The status code is wrapped in parentheses after the message; status 102 gives
                // the message text followed by "(102)".
                String message = getText("購入情報が正しくないか、\n既に購入済みです。\n(") + statusCode + getText(")");
                try {
                    DialogInterface.OnClickListener onClickOk =
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                KRTStoreController.logw(TAG, "invalid purchase data or already processed");
                                // OK hands the server status and description to the caller. For
                                // example, status 100 gives code 100 and "This purchase request
                                // was failed:" plus the transaction id.
                                onError(statusCode, errorDescription);
                            }
                        };

                    new AlertDialog.Builder(activity)
                        .setTitle(getText("購入エラー"))
                        .setMessage(message)
                        .setPositiveButton(getText("OK"), onClickOk)
                        .setCancelable(false)
                        .show();
                } catch(WindowManager.BadTokenException e) {
                    KRTStoreController.logw(TAG, "cannot show AlertDialog: is your activity running?\n" +
                                                           message, e);
                    onError(kErrorCodeActivityNotRunning,
                            kErrorDescActivityNotRunning);
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            KRTStoreController.logv(TAG, "PurchaseTask cancelled.");
            // Closes the spinner on cancellation; no callback is notified on this path.
            dismissProgressDialog();
        }
    }

}
