/*
 * Runs in-app purchases through the billing service and forwards each signed receipt that service
 * reports to the app's purchase API. A purchase request packs the order key and unit price into a
 * JSON developer payload and keeps the caller's callback under that key until the store reports a
 * state change or a failure. Receipts reported by the store, or resent from SharedPreferences
 * after the user agrees, go into a FIFO queue that PurchaseTask works through one receipt at a
 * time, posting each to the server and acting on the returned status. Billing registration follows
 * the front activity through an activity-state listener, and purchaseItem requests nothing until
 * the billing-support check has answered.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralnevan.android.ActivityStorage.ActivityStateListener;
import com.ralnevan.android.Ralnevan.MarketCode;
import com.ralnevan.android.iab.BillingService;
import com.ralnevan.android.iab.RalnevanBillingService;
import com.ralnevan.android.iab.RalnevanPurchaseObserver;
import com.ralnevan.android.iab.ResponseHandler;
import com.ralnevan.android.iab.Security;
import com.ralnevan.android.iab.Security.VerifiedPurchase;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillingController implements PurchaseController
{
    private static String TAG = "GoogleInAppBillingController";
    /**
     * Each createInstance call makes a new instance and replaces this one, and getInstance returns
     * whichever was stored last.
     */
    private static GoogleInAppBillingController sInstance = null;
    /**
     * Fixed id given to NotificationManager.notify, so each later completion notice replaces the
     * earlier one instead of stacking.
     */
    private static final int PURCHASE_COMPLETED_NOTICE_ID = 19820320;
    /**
     * Name of the SharedPreferences file where every key is a receipt's signedData and its value
     * is that receipt's signature.
     */
    private static String ORPHANED_PREFS_NAME = "RalnevanNativeSdkOrphanedData";

    /**
     * Created in initialize on the calling thread and handed to each new purchase observer, so
     * initialize must run before register.
     */
    private Handler mPurchaseHandler;
    private RalnevanPurchaseObserver mPurchaseObserver;
    private Activity mRegisteredActivity;
    private RalnevanBillingService mBillingService;
    private boolean mIsRegistered;
    /**
     * Meaningful only while mCheckBillingSupported is true; both flags are cleared together
     * whenever a new support check starts.
     */
    private boolean mBillingSupported;
    /**
     * Becomes true only in onBillingSupported, so it stays false while an answer is pending or
     * when no check was sent.
     */
    private boolean mCheckBillingSupported;

    private Handler mBalanceUpdateHandler = null;
    private Timer mBalanceUpdateTimer = null;
    /**
     * Order key to caller callback; a second purchase with the same key overwrites the first
     * callback, and each entry is removed the first time it fires.
     */
    private Map<String, OnDialogComplete> mOnPurchaseCompleteMap = new HashMap<String, Service.OnDialogComplete>();

    /**
     * The head is the receipt being sent or last sent; it leaves the queue only after the server
     * answers, and stays at the head after a network error.
     */
    private Queue<Receipt> mTaskQueue = new LinkedList<Receipt>();
    /**
     * True while a PurchaseTask is expected to finish and start the next one; cleared only after a
     * network error.
     */
    private boolean mIsQueueProcessing;
    private MyActivityStateListener mActivityStateListener = new MyActivityStateListener();

    public static GoogleInAppBillingController createInstance()
    {
        sInstance = new GoogleInAppBillingController();
        return sInstance;
    }

    public static boolean isCreatedInstance()
    {
        return sInstance != null;
    }

    /**
     * Logs a warning with a stack trace and returns null when createInstance has not run yet.
     */
    public static GoogleInAppBillingController getInstance()
    {
        if (sInstance == null) {
            MLog.w(TAG, "GoogleInAppBillingController's instance is not created yet.", new IllegalStateException());
        }
        return sInstance;
    }

    private GoogleInAppBillingController()
    {
    }

    private String getText(String key)
    {
        return Text.getText(key);
    }

    /**
     * True only for the two accepted market codes; a NullPointerException while reading the market
     * code yields false rather than propagating.
     */
    public static boolean isValidMarket()
    {
        boolean ret = false;

        try {
            MarketCode marketCode = Platform.getInstance().getMarketCode();
            ret = marketCode == MarketCode.GOOGLE_ANDROID_MARKET
                || marketCode == MarketCode.DAUM;
        }
        catch (NullPointerException e) {
        }

        return ret;
    }

    /**
     * Billing registration is not done here; it happens when the listener reports a front-activity
     * change or when registerIfNever falls back to the current activity.
     */
    public void initialize(Activity activity)
    {
        MLog.d(TAG, "GoogleInAppBillingController.initialize()");
        mPurchaseHandler = new Handler();

        mIsQueueProcessing = false;

        // From here on, front-activity changes drive register, and activity destruction unbinds
        // the billing service.
        ActivityStorage.getInstance().addActivityStateListener(mActivityStateListener);
    }

    /**
     * Swaps in a fresh observer and billing service bound to the given activity, then restarts the
     * support check, so purchases are refused until the new answer arrives.
     */
    private void register(Activity activity)
    {
        MLog.d(TAG, "GoogleInAppBillingController.register()");

        // Re-registering the same activity would unbind a working service and reset the support
        // flags for nothing.
        if (mRegisteredActivity == activity) {
            MLog.w(TAG, "[Skip]Already registered:" + activity);
            return;
        }

        mPurchaseObserver = new RalnevanPurchaseObserver(activity, mPurchaseHandler);
        ResponseHandler.register(mPurchaseObserver);

        // The previous service is unbound before it is replaced so that its binding is not left
        // behind.
        if (mBillingService != null) {
            mBillingService.unbind();
        }
        mBillingService = new RalnevanBillingService();
        mBillingService.setContext(activity);

        kickCheckBillingSupported();

        mRegisteredActivity = activity;
        mIsRegistered = true;
    }

    /**
     * Fallback for calls that arrive before any front-activity change reached the listener; it
     * registers with ActivityStorage's current activity, and only once Ralnevan is initialized.
     */
    private void registerIfNever()
    {
        if (!mIsRegistered) {
            if (!Ralnevan.isInitialized()) {
                MLog.i(TAG, "Ralnevan system is not ready.");
            } else {
                MLog.w(TAG, "Some neccessary resources was not registered yet.  Did you call Ralnevan.onResume()?");
                ActivityStorage as = ActivityStorage.getInstance();
                if (as == null) {
                    MLog.e(TAG, "Ralnevan system is not ready.");
                } else {
                    Activity activity = as.getCurrent();
                    if (activity == null) {
                        MLog.e(TAG, "No activity is registered in Ralnevan system.");
                    } else {
                        register(activity);
                    }
                }
            }
        }
    }

    public void onRestart()
    {
    }

    public void onStop()
    {
    }

    // Checks if in-app billing is supported.
    private void kickCheckBillingSupported()
    {
        // Both flags drop before asking, so purchaseItem shows the "checking" dialog until
        // onBillingSupported answers. For an invalid market no request is sent, and the flags stay
        // false.
        mCheckBillingSupported = false;
        mBillingSupported = false;
        if (isValidMarket()) {
            if (!mBillingService.checkBillingSupported()) {
                MLog.e(TAG, "Cannot start checkBillingSupported.");
            }
        }
    }

    /**
     * Answer to the support check; the checked flag is set last, so a reader that sees it true
     * also sees the final supported value.
     */
    public void onBillingSupported(boolean supported)
    {
        mBillingSupported = supported;
        if (mBillingSupported) {
            MLog.i(TAG, "Google in-app billing is supported.");
        } else {
            MLog.w(TAG, "Google in-app billing is not supported in this terminal.");
        }
        mCheckBillingSupported = true;
    }

    /**
     * Three outcomes: checked and supported sends the request; checked and unsupported shows the
     * cannot-purchase dialog; not yet checked restarts the check and shows a retry dialog. In both
     * dialog cases the caller's onDismiss fires when OK is tapped or the dialog cannot be shown.
     */
    public void purchaseItem(String orderId, String productId, String type, String unitPrice, Service.OnDialogComplete onComplete)
    {
        registerIfNever();

        if (!mCheckBillingSupported || !mBillingSupported) {
            if (mCheckBillingSupported) {
                showDialogCannotPurchaseItem(onComplete);
            } else {
                showDialogCheckingBillingSupported(onComplete);
            }
            return;
        }

        requestPurchase(mBillingService, orderId, productId, type, unitPrice, onComplete);
    }

    // Kick key point.  In-App Billing purchasing kick at this method.
    // Called by purchaseItem()
    public void requestPurchase(BillingService billing,
                                String orderId,
                                String productId,
                                String type,
                                String unitPrice,
                                OnDialogComplete onComplete)
    {
        // The type argument does not go into the payload. For orderId "A1" and unitPrice "100" the
        // payload holds key "A1" and unitPrice "100"; the store returns it as the purchase's key,
        // which later picks the callback.
        String payload = makeDeveloperPayload(orderId, type, unitPrice);
        // Registered before the request is sent, so a state change that arrives quickly still
        // finds the callback.
        registerOnPurchaseComplete(orderId, onComplete);

        MLog.d(TAG, "requestPurchase:" + payload);

        billing.requestPurchase(productId, payload);
    }

    /**
     * On a JSONException the error is logged and whatever fields were already put are returned.
     */
    private String makeDeveloperPayload(String orderId, String type, String unitPrice)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("key", orderId);
            json.put("unitPrice", unitPrice);
        } catch (JSONException e) {
            MLog.e(TAG, "json serialize error:", e);
        }
        return json.toString();
    }

    private void showDialogCannotPurchaseItem(final OnDialogComplete onComplete) {
        String message = getText("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");
        String title = "";
        String ok = getText("OK");
        try {
            ConfirmDialogController.getInstance().showConfirmOkDialog(title, message, ok, new ConfirmDialogController.ConfirmOnClickListener() {
                @Override
                public void onClick() {
                    MLog.i(TAG, "confirmed:" + message);
                    if (onComplete != null) {
                        MLog.w(TAG, "BillingService is not supported in this console.");
                        onComplete.onDismiss();
                    }
                }
            });
        } catch (SDKException e) {
            MLog.e(TAG, "showing confirm dialog error:", e);
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        }
    }

    private void showDialogCheckingBillingSupported(final OnDialogComplete onComplete) {
        // The check starts again before the dialog appears, so a later tap on the buy button can
        // get through once the answer arrives.
        kickCheckBillingSupported();
        String message = getText("購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。");
        String title = "";
        String ok = getText("OK");
        try {
            ConfirmDialogController.getInstance().showConfirmOkDialog(title, message, ok, new ConfirmDialogController.ConfirmOnClickListener() {
                @Override
                public void onClick() {
                    MLog.i(TAG, "confirmed:" + message);
                    if (onComplete != null) {
                        MLog.w(TAG, "checkBillingSupported is running.");
                        onComplete.onDismiss();
                    }
                }
            });
        } catch (SDKException e) {
            MLog.e(TAG, "showing confirm dialog error:", e);
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        }
    }

    /**
     * Offers to resend receipts saved in the current activity's preferences; Yes queues them, and
     * No leaves them stored so the next call offers them again.
     */
    public void checkOrphanedReceipt()
    {
        if (!isValidMarket())
            return;

        registerIfNever();

        MLog.d(TAG, "checking orphaned receipt.");

        // Final so the Yes listener can reach the same list when the user answers.
        final ArrayList<Receipt> orphanedList = loadOrphanedDataList();
        if (!orphanedList.isEmpty()) {
            final String title = getText("送信確認");
            String msg = getText("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？");
            String ok = getText("送信");
            String cancel = getText("キャンセル");
            ConfirmDialogController.YesNoOnClickListener listener = new ConfirmDialogController.YesNoOnClickListener() {
                @Override
                public void onClickYes() {
                    MLog.i(TAG, "Resend orphaned receipt.");
                    resendOrphanedReceipt(orphanedList);
                }

                @Override
                public void onClickNo() {
                    MLog.i(TAG, "Resending orphaned receipt is canceled.");
                }
            };

            try
            {
                ConfirmDialogController.getInstance().showConfirmYesNoDialog(title, msg, ok, cancel, listener);
            } catch (SDKException e) {
                MLog.e(TAG, "show resending dialog failed.", e);
            }
        }
    }

    /**
     * Only valid receipts are queued. Nothing is removed from preferences here; removal happens
     * when the server answers with status 0, 200 or 103.
     */
    private void resendOrphanedReceipt(ArrayList<Receipt> orphanedList)
    {
        if (orphanedList == null) {
            MLog.w(TAG, "orphaned receipt list is empty.");
        }
        for (Receipt orphaned : orphanedList) {
            if (null != orphaned && orphaned.isValid()) {
                MLog.d(TAG, "orphaned:" + orphaned.signedData + ":" +  orphaned.signature);
                enqueueTask(orphaned.signedData, orphaned.signature);
            } else {
                MLog.d(TAG, "skip null/invalid orphaned data.");
            }
        }
    }

    /**
     * Saves a receipt so it survives until the server accepts it. An identical pair is not written
     * again; the same key with a different signature is overwritten after a warning. A failed
     * commit is only logged.
     */
    public void storeOrphanedData(String signedData, String signature, Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
        String storedValue = prefs.getString(signedData, null);
        if (storedValue != null) {
            if (storedValue.equals(signature)) {
                MLog.d(TAG, "Same key-value is already stored:" + signedData);
                return;
            } else {
                MLog.w(TAG, "Same key is found but value is unmatched:" + signedData + " : " + signature);
            }
        }
        Editor editor = prefs.edit();
        MLog.d(TAG, "Writing orphanedData:" + signedData + ":" + signature);
        editor.putString(signedData, signature);
        if (!editor.commit()) {
            MLog.e(TAG, "Writing orphanedData failed:" + signedData + ":" + signature);
        }
    }

    /**
     * Uses the listener's current activity for the preferences file, so an activity must be
     * current when a task finishes.
     */
    private void clearOrphanedData(String signedData)
    {
        SharedPreferences prefs = mActivityStateListener.getCurrentActivity().getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        MLog.d(TAG, "Clearing orphanedData:" + signedData);
        editor.remove(signedData);
        if (!editor.commit()) {
            MLog.e(TAG, "Clearing orphanedData failed:" + signedData);
        }
    }

    /**
     * Lists every valid stored pair. A key with an empty value is logged as broken and stays in
     * preferences, so it is reported again on each load.
     */
    private ArrayList<Receipt> loadOrphanedDataList()
    {
        SharedPreferences prefs = mActivityStateListener.getCurrentActivity().getSharedPreferences(ORPHANED_PREFS_NAME, Context.MODE_PRIVATE);

        ArrayList<Receipt> list = new ArrayList<Receipt>();

        Set<String> keySet = prefs.getAll().keySet();

        Iterator<String> ite = keySet.iterator();
        while (ite.hasNext()) {
            Receipt orphaned = new Receipt();
            orphaned.signedData = ite.next();
            orphaned.signature = prefs.getString(orphaned.signedData, null);

            if (orphaned.isValid()) {
                list.add(orphaned);
            } else if (orphaned.isBlank()) {
                MLog.i(TAG, "Stored orphanedData is blank");
            } else {
                MLog.e(TAG, "Stored orphanedData is broken:" + orphaned);
            }
        }

        return list;
    }

    /**
     * A receipt with exactly one field null is neither valid nor blank, so loadOrphanedDataList
     * logs it as broken.
     */
    public class Receipt {
        public String signedData = null;
        public String signature = null;
        public boolean isValid()
        {
            return signedData != null
                && signature != null
                && signedData.length() > 0
                && signature.length() > 0;
        }

        public boolean isBlank()
        {
            return signedData == null && signature == null;
        }
    }

    private void registerOnPurchaseComplete(String orderId, OnDialogComplete onComplete)
    {
        MLog.d(TAG, "OnPurchaseComplete callback registering:" + orderId);
        mOnPurchaseCompleteMap.put(orderId, onComplete);
    }

    /**
     * Removing the entry before calling makes each callback fire at most once; an unknown or
     * already used key is only logged.
     */
    private void onPurchaseComplete(String key)
    {
        if (mOnPurchaseCompleteMap == null) {
            MLog.w(TAG, "OnPurchaseComplete map is not initialized:" + key);
        } else {
            OnDialogComplete onComplete = mOnPurchaseCompleteMap.remove(key);
            if (onComplete == null) {
                MLog.i(TAG, "OnPurchaseComplete callback is not registered:" + key);
            } else {
                MLog.d(TAG, "Call OnPurchaseComplete callback:" + key);
                onComplete.onDismiss();
            }
        }
    }

    /**
     * A purchase the store cancelled or refused ends the caller's wait as a finished one does, by
     * the order id ("key") in its developer payload. Nothing is sent to the server.
     */
    public void onPurchaseFailed(String developerPayload)
    {
        try {
            // A null payload is parsed as an empty object, and optString then yields an empty key,
            // which ends with the "not registered" log unless a callback was stored under an empty
            // key.
            onPurchaseComplete(new JSONObject(developerPayload == null ? "{}" : developerPayload).optString("key"));
        } catch (JSONException e) {
            MLog.e(TAG, "broken developer payload:" + developerPayload, e);
        }
    }

    /**
     * Triggers two effects for a fresh purchase: a balance refresh five seconds later and a
     * status-bar notice. Each call replaces the stored Timer and Handler.
     */
    private void onChargingSuccess()
    {
        // Balanceupdate.
        mBalanceUpdateHandler = new Handler();
        // The timer thread only posts to the handler, so onBalanceChanged runs on the thread that
        // created it; here that is the main thread, since onPostExecute calls this.
        mBalanceUpdateTimer = new Timer(false);
        int delay = 5000;
        mBalanceUpdateTimer.schedule(
            new TimerTask() {
                public void run() {
                mBalanceUpdateHandler.post(
                    new Runnable() {
                        public void run() {
                            BalanceController.getInstance().onBalanceChanged();
                        }
                    });
                }
            }, delay);

        // Show the purchase completed notification at android NotificationBar.
        Activity activity = mActivityStateListener.getCurrentActivity();
        // Looks up a drawable named "icon" in the app's own package; 0 means none was found, so a
        // system drawable is used instead.
        int iconId = activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName());
        if (iconId == 0) {
            iconId = android.R.drawable.btn_default;
        }

        // Get the notification manager and notify the user
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(iconId, getText("モバコインの購入が完了しました。"), System.currentTimeMillis());

        CharSequence text = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            text = pm.getApplicationLabel(ai);
        } catch (NameNotFoundException e) {
            MLog.w(TAG, "cannot fetch application label", e);
        }
        // If the label cannot be read, the fallback depends on platform region; outside both
        // regions the title stays null.
        if (text == null) {
            if (Platform.isJP())
                text = "Ralnevan";
            else if (Platform.isKR())
                text = "DaumRalnevan";
        }

        Intent launcherIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Auto-cancel removes the notice when it is tapped, and the pending intent opens the app's
        // launcher activity.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, launcherIntent, 0);
        notification.setLatestEventInfo(activity.getApplicationContext(),
                                        text,
                                        getText("モバコインの購入が完了しました。\n" +
                                                "モバコイン残高はモバゲー通帳で確認できます。"),
                                        pendingIntent);
        notificationManager.notify(PURCHASE_COMPLETED_NOTICE_ID, notification);
    }

    // Called whenever in-app-billing purchase state is changed.
    public void purchaseStateChanged(String signedData, String signature)
    {
        // Every state change for the store goes through here: first the waiting callbacks are
        // released, then the receipt is queued for the server.
        MLog.d(TAG, "purchaseStateChanged called back with data: " +  signedData);

        // Updates that arrive before Ralnevan is initialized are neither reported to callbacks nor
        // queued here.
        if (!Ralnevan.isInitialized()) {
            MLog.i(TAG, "Ralnevan system is not ready.");
            return;
        }

        registerIfNever();

        MLog.d(TAG, "send onPurchaseComplete callback to listener.");
        // Callers are released as soon as the store reports, without waiting for the server sync
        // that the queue runs afterwards.
        notifyPurchaseCompletionToCallbackListener(signedData);

        enqueueTask(signedData, signature);
    }

    /**
     * Each decoded purchase that has an orderId fires the callback stored under its payload key;
     * entries without an orderId are logged and skipped.
     */
    private void notifyPurchaseCompletionToCallbackListener(String signedData)
    {
        MLog.d(TAG, "notifyPurchaseCompletionToCallbackListener");

        ArrayList<Security.VerifiedPurchase> purchases = Security.decodePurchase(signedData);
        if (purchases == null) {
            MLog.w(TAG, "There is no purchase data.");
        } else {
            for (Security.VerifiedPurchase vp : purchases) {
                if (vp.orderId != null) {
                    MLog.d(TAG, "complete:" + vp.orderId);
                    onPurchaseComplete(vp.key);
                } else {
                    MLog.e(TAG, "There is no orderId:" + vp.toString());
                }
            }
        }
    }

    /**
     * Synchronized so that appends and the start decision do not interleave. For example, with A
     * running, enqueuing B only appends it, and A's completion polls A and starts B. After a
     * network error on A, the flag is false, so enqueuing C starts A again, because kickTask sends
     * the head.
     */
    public synchronized void enqueueTask(String signedData, String signature)
    {
        Receipt receipt = new Receipt();
        receipt.signedData = signedData;
        receipt.signature = signature;
        boolean isEmpty = mTaskQueue.isEmpty();
        mTaskQueue.add(receipt);

        // An empty queue also covers the case where the last task finished with the flag still
        // true and nothing left to start.
        if (isEmpty || !mIsQueueProcessing) {
            kickTask();
        }
    }

    /**
     * Peeks rather than polls, so the receipt remains at the head until onCompleteTask decides
     * whether to drop it; on an empty queue nothing starts and the flag is unchanged.
     */
    private void kickTask()
    {
        Receipt credit = mTaskQueue.peek();
        if (credit != null) {
            new PurchaseTask().execute(credit);
            mIsQueueProcessing = true;
        }
    }

    private void pollTask()
    {
        mTaskQueue.poll();
        MLog.i(TAG, "purchase task queue size is " + mTaskQueue.size());
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
     * mReceipt, set in the background step, is what onPostExecute later reads and clears.
     */
    public class PurchaseTask extends AsyncTask<Receipt, Integer, String>{
        private ProgressDialog mProgress;
        private Receipt mReceipt = null;

        private void showProgressDialog()
        {
            dismissProgressDialog();
        }

        /**
         * Clears the reference after dismissing, so repeated calls are harmless.
         */
        private void dismissProgressDialog()
        {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }

        @Override
        protected void onPreExecute()
        {
            Activity activity = mActivityStateListener.getCurrentActivity();
            MLog.i(TAG, "sending purchase data...");
            if (activity != null) {
                showProgressDialog();
            }
        }

        @Override
        protected String doInBackground(Receipt... params)
        {
            mReceipt = params[0];
            MLog.d(TAG, "purchase data:" +  mReceipt.signedData);

            String postBody = createPostBody(mReceipt);
            MLog.d(TAG, "Http request body is " + postBody);

            HttpResponse response = null;
            try {
                response = doSendRequest(postBody);
            } catch (ClientProtocolException e) {
                MLog.e(TAG,"doSendRequest error", e);
                return null;
            } catch (IOException e) {
                MLog.e(TAG,"doSendRequest error", e);
                return null;
            }

            String body = null;
            if (response == null || response.getStatusLine().getStatusCode() != 200) {
                // Collects the status line and every header for the log, so a failed call can be
                // diagnosed without the body.
                StringBuffer sb = new StringBuffer();
                if (response != null) {
                    for (Header h : response.getAllHeaders()) {
                        sb.append(h.getName() + ":" + h.getValue() + "\n");
                    }
                }
                MLog.e(TAG,"sendPurchseRequest network error:\n" + (response != null ? response.getStatusLine() : null) + "\n" + sb);
            } else {
                MLog.d(TAG,"sendPurchseRequest networking is ok.");
                HttpEntity entity = response.getEntity();
                try {
                    body = EntityUtils.toString(entity, HTTP.UTF_8);
                } catch (Exception e) {
                    MLog.e(TAG,"internal error",e);
                    return null;
                }
                MLog.d(TAG, "Http response is " + body);
            }

            return body;
        }

        /**
         * Builds one JSON object with method "google_checkout", app_id, user_id, signed_data and
         * signature; a JSONException is logged and the fields put so far are returned.
         */
        private String createPostBody(Receipt receipt)
        {
            Platform platform = Platform.getInstance();
            String appId = platform.getAppId();
            Session session = Session.getInstance();
            String userId = session.getUserId();
            String method = "google_checkout";

            JSONObject json = new JSONObject();
            try {
                json.put("method", method);
                json.put("app_id", appId);
                json.put("user_id", userId);
                json.put("signed_data", receipt.signedData);
                json.put("signature", receipt.signature);
            } catch (JSONException e) {
                MLog.e(TAG, "json serialize error:", e);
            }

            return json.toString();
        }

        /**
         * Makes a one-off client whose registry maps http to 80 and https to 443. The POST line
         * carries only the API path; host, port and scheme come from the IAB API URL. A URL
         * without a port gives -1, which HttpHost treats as the scheme's default.
         */
        private HttpResponse doSendRequest(String postStr) throws ClientProtocolException, IOException
        {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            Uri.Builder uriBuilder = new Uri.Builder();
            String path = "/_api_currency_purchase";
            uriBuilder.path(path);

            String mime = "application/json";
            // The client exists before the URL is read, so a missing server config returns null
            // from here.
            DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
            HttpPost httpPost = new HttpPost(uriBuilder.build().toString());
            httpPost.setHeader("Content-Type", mime);

            String base = null;
            try {
                base = ServerConfig.getInstance().getIabApiUrl();
            } catch (SDKException e) {
                MLog.e(TAG, "SDK is not initialize yet", e);
                return null;
            }
            MLog.d(TAG, "IAB API URL is " + base);
            Uri uri = Uri.parse(base);

            HttpHost iabApiHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            // Has to run after the host is known and before execute, so any credentials are in
            // place for the first request.
            setupBasicAuthCredentialsForDevelopment(iabApiHost, httpClient, httpPost);

            StringEntity stringEntity = new StringEntity(postStr, HTTP.UTF_8);
            httpPost.setEntity(stringEntity);
            MLog.d(TAG, "HTTP Post is " + httpPost);

            try {
                HttpResponse response = httpClient.execute(iabApiHost, httpPost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The body is buffered into memory before the finally block shuts the
                    // connection manager down; otherwise doInBackground could not read it
                    // afterwards.
                    response.setEntity(new BufferedHttpEntity(entity));
                }
                return response;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * This only runs when a development config exists. The first entry whose host equals the
         * API host wins. A malformed entry throws JSONException, which ends the loop and is
         * logged, so later entries are never tried.
         */
        private void setupBasicAuthCredentialsForDevelopment(HttpHost host, DefaultHttpClient httpClient, HttpPost httpPost)
        {
            JSONObject config = Ralnevan.loadDevelopmentConfig();
            if (config == null) {
                return;
            }

            try {
                // getJSONArray throws when "basicAuth" is absent, which is logged and leaves the
                // client without credentials.
                JSONArray basicAuthSettings = config.getJSONArray("basicAuth");
                for (int i=0; i<basicAuthSettings.length(); i++) {
                    JSONObject basicAuth = basicAuthSettings.getJSONObject(i);
                    MLog.v(TAG, "Auth Candidate:" + basicAuth.optString("host"));
                    String basicAuthHost = basicAuth.getString("host");
                    String realm = basicAuth.getString("realm");
                    String id = basicAuth.getString("id");
                    String pass = basicAuth.getString("password");
                    if (basicAuthHost.equals(host.getHostName())) {
                        httpClient.getCredentialsProvider().setCredentials(
                            new AuthScope(host.getHostName(), host.getPort(), realm),
                            new UsernamePasswordCredentials(id, pass));
                        break;
                    }
                }
            } catch (JSONException e) {
                MLog.e(TAG, "basicAuth config error:", e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progresses)
        {
            MLog.v(TAG, "PurchaseTask progress:" + progresses[0]);
        }

        @Override
        protected void onPostExecute(String body)
        {
            dismissProgressDialog();

            if (body == null) {
                onNetworkError();
                return;
            }

            JSONObject json = null;
            try
            {
                json = new JSONObject(body);
            }
            catch (JSONException e) {
                MLog.e(TAG, "Http response is not right json:" + body);
                onNetworkError();
                return;
            }

            int status = json.optInt("status", 500);
            switch (status)
            {
            case 0:
                MLog.i(TAG, "This purchase data was processed successfully.");
                onSuccess(true);
                // onSuccess has already started the next task; the clear still uses this task's
                // receipt, so the order does not matter for correctness.
                clearOrphanedData(mReceipt.signedData);
                break;
            case 200:
                MLog.i(TAG, "This purchase data was already processed.");
                onSuccess(false);
                clearOrphanedData(mReceipt.signedData);
                break;
            case 100:
                MLog.e(TAG, "This purchase request was failed:" + mReceipt.signedData);
                onPurchaseError(status);
                break;
            case 103:
                MLog.e(TAG, "This purchase signature was invalid:" + mReceipt.signedData);
                onPurchaseError(status);
                clearOrphanedData(mReceipt.signedData);
                MLog.e(TAG, "Illegal data was removed.");
                break;
            default:
                MLog.e(TAG, "Unknown purchase api response:" + json.toString());
                onPurchaseError(status);
                break;
            }
        }

        /**
         * The success flag drops the head, and the kick flag starts whatever is now at the head. A
         * false kick, used only for network errors, also clears the processing flag so the next
         * enqueueTask restarts the kept head.
         */
        private void onCompleteTask(boolean success, boolean kick)
        {
            if (success) {
                pollTask();
                MLog.i(TAG, "remove completed task from queue.");
            } else {
                MLog.i(TAG, "remain uncompleted task to queue.");
            }

            if (kick) {
                kickTask();
                MLog.i(TAG, "kick next purchase task.");
            } else {
                mIsQueueProcessing = false;
                MLog.i(TAG, "don't kick next purchase task.");
            }
        }

        /**
         * sentNow is true only for status 0, so the balance refresh and notice happen only when
         * the server processed the receipt just now and at least one entry is PURCHASED.
         * Confirmations go out for both 0 and 200.
         */
        private void onSuccess(boolean sentNow)
        {
            MLog.i(TAG, "Purchase finished successfully.");

            if (sentNow) {
                ArrayList<VerifiedPurchase> purchases = Security.decodePurchase(mReceipt.signedData);
                if (purchases == null || purchases.isEmpty()) {
                    MLog.w(TAG, "But no purchase in the data.");
                } else {
                    boolean isPurchased = false;
                    for (VerifiedPurchase vp : purchases) {
                        // Only PURCHASED changes the outcome; canceled, refunded and any other
                        // state only log, or nothing.
                        switch (vp.purchaseState) {
                        case PURCHASED:
                            MLog.d(TAG, "The purchase is processed successfully.");
                            isPurchased = true;
                            break;
                        case CANCELED:
                            MLog.d(TAG, "The purchase is canceled.");
                            break;
                        case REFUNDED:
                            MLog.d(TAG, "The purchase is refunded.");
                            break;
                        }
                    }
                    if (isPurchased) {
                        // setup Balance update and notification for the currency purchase.
                        onChargingSuccess();
                    }
                }
            }

            MLog.d(TAG, "send PurchaseComplete to Google");
            sendConfirmNotificationsToGoogle(mReceipt.signedData);

            onCompleteTask(true, true);
        }

        /**
         * Decodes the receipt again and gathers the notification ids of all its entries, so one
         * intent confirms every entry of a multi-purchase receipt.
         */
        private void sendConfirmNotificationsToGoogle(String signedData)
        {
            MLog.d(TAG, "sendConfirmNotifications:");
            // Only entries that carry a notification id are confirmed. All of them go to
            // RalnevanBillingService together in one intent.
            ArrayList<VerifiedPurchase> purchases = Security.decodePurchase(signedData);
            if (purchases == null || purchases.isEmpty()) {
                MLog.w(TAG, "But no purchase in the data.");
                return;
            }

            ArrayList<String> notifyIdList = new ArrayList<String>();
            for (VerifiedPurchase vp : purchases) {
                if (vp != null && vp.notificationId != null) {
                    notifyIdList.add(vp.notificationId);
                    MLog.d(TAG, "verified purchase:" + vp.notificationId);
                }
            }

            if (notifyIdList.isEmpty()) {
                MLog.w(TAG, "no valid purchase in signedData:" + mReceipt.signedData);
                return;
            }
            String[] notifyIds = notifyIdList.toArray(new String[notifyIdList.size()]);

            // Uses the application context, so the service start does not depend on the activity's
            // lifetime, but an activity must still be current to get it.
            Activity activity = mActivityStateListener.getCurrentActivity();
            Context context = activity.getApplicationContext();
            Intent i = new Intent("com.ralnevan.android.iab.CONFIRM_NOTIFICATION");
            // The explicit class keeps the intent inside the app's own billing service, and the
            // extra is passed as a String array under "notification_id".
            i.setClass(context, RalnevanBillingService.class);
            i.putExtra("notification_id", notifyIds);
            context.startService(i);
        }

        /**
         * The receipt stays at the head and in preferences, and no task is started, so the queue
         * waits until the next enqueueTask.
         */
        private void onNetworkError()
        {
            MLog.e(TAG, "network error:" +  mReceipt.signedData);
            onCompleteTask(false, false);
        }

        /**
         * Any server-side rejection drops the receipt from the queue and moves on; whether it
         * stays stored for resend is decided in onPostExecute.
         */
        private void onPurchaseError(int code)
        {
            MLog.e(TAG, "purchase error:" +  code + ":" + mReceipt.signedData);
            onCompleteTask(true, true);
        }

        @Override
        protected void onCancelled() {
            MLog.v(TAG, "PurchaseTask cancelled.");
            dismissProgressDialog();
        }
    }

    /**
     * mCurrentActivity records the last activity passed to onFrontActivityChanged;
     * getCurrentActivity still returns ActivityStorage's current one and only warns when the two
     * differ.
     */
    public class MyActivityStateListener implements ActivityStateListener {
        Activity mCurrentActivity = null;

        public Activity getCurrentActivity()
        {
            Activity ret = ActivityStorage.getInstance().getCurrent();
            if (ret != mCurrentActivity) {
                MLog.w(TAG, "The current activity is ambiguous...");
            }
            return ret;
        }

        public void onCreate(Activity activity) {
            // IGNORE
        }

        public void onStart(Activity activity) {
            // IGNORE
        }

        public void onResume(Activity activity) {
            // IGNORE
        }

        public void onPause(Activity activity) {
            // IGNORE
        }

        public void onStop(Activity activity) {
            // IGNORE
        }

        public void onRestart(Activity activity) {
            // IGNORE
        }

        /**
         * Releases the observer and binding only when the destroyed activity is the one last
         * registered as front.
         */
        public void onDestroy(Activity activity) {
            if (mCurrentActivity == activity) {
                MLog.i(TAG, "Unregistering Google IAB services.");
                ResponseHandler.unregister(mPurchaseObserver);
                mBillingService.unbind();
            }
        }

        /**
         * register skips the work when the activity is already registered; the record is updated
         * afterwards either way.
         */
        public void onFrontActivityChanged(Activity activity) {
            MLog.i(TAG, "Re-registering Google IAB services. "+ this + " : " + GoogleInAppBillingController.this);
            register(activity);
            mCurrentActivity = activity;
        }

        @Override
        public void onShowFirst(Activity activity) {
            // use onFrontActivityChanged()
        }

        @Override
        public void onDestroyAll(Activity activity) {
            MLog.i(TAG, "Unregistering Google IAB services.");
            ResponseHandler.unregister(mPurchaseObserver);
            mBillingService.unbind();
        }

        @Override
        public void onHideAll(Activity activity) {
            // IGNORE
        }

        @Override
        public void onStopAll(Activity activity) {
            // IGNORE
        }

        @Override
        public void onRestartFirst(Activity activity) {
            // IGNORE
        }
    }
}
