/*
 * Keeps one JPWebDialog at a time and connects it to the rest of the SDK. loadUrl rebuilds the
 * dialog for the current activity, sets SDK cookies and loads the page. The handle methods take
 * NgCore commands, errors and dismissals and pass them to every registered WebDialogListener. The
 * purchase handlers parse the command URL, start a store purchase and load a result page into the
 * same dialog. mWebDialog is shared by all these paths and is null after dismiss() or a failed
 * first creation, so callbacks check it before use; mCreateError carries a creation failure from
 * createWebDialog to loadUrl.
 */
package com.ralnevan.android.jp;

import android.os.Bundle;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class controls creating and presenting the web-dialog.
 * 
 * @see WebDialogController
 */
public class JPWebDialogController extends WebDialogController {
    private static final String TAG = "JPWebDialogController";
    /**
     * JPWebDialog hands this limit to its web client's setTimeout when a load's option has
     * checkTimeout set; otherwise it passes 0.
     */
    static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Replaced by each successful createWebDialog, set to null by dismiss() only when it was
     * showing, and left unchanged when creation throws.
     */
    private JPWebDialog mWebDialog;
    /**
     * Holds the SDKException from the latest createWebDialog call, or null when that call
     * succeeded; loadUrl rethrows it.
     */
    private SDKException mCreateError;
    /**
     * Changed only under this object's lock (addListener, removeListener); the dispatch methods
     * iterate a copy taken by cloneListeners, never this list itself.
     */
    private List<WebDialogListener> mListeners;

    /**
     * Constructs the JPWebDialogController and creates its web-dialog.
     * 
     * @throws SDKException if the web-dialog cannot be created.
     */
    public JPWebDialogController() throws SDKException {
        MLog.v(TAG, "constructor of JPWebDialogController called");
        mListeners = new ArrayList<WebDialogListener>();
        // A creation SDKException is caught inside createWebDialog and kept in mCreateError
        // instead of escaping the constructor.
        createWebDialog();
    }

    /**
     * Clones the current listeners. This is to be used in a thread-safe manner when the client may
     * be modifying the list when we call the listeners.
     * 
     * @return a clone of the list of listeners.
     */
    private synchronized List<WebDialogListener> cloneListeners() {
        // The copy is taken under the lock so that listeners can be added or removed, even from
        // inside a callback, without disturbing the loop; a listener removed during dispatch still
        // receives the current event.
        List<WebDialogListener> cloneList = new ArrayList<WebDialogListener>();
        cloneList.addAll(mListeners);
        return cloneList;
    }

    @Override
    public void loadUrl(String url, LoadUrlOption option) throws SDKException {
        // Every load builds a new dialog for the current activity and replaces the field. If
        // creation fails, the field keeps its previous dialog and the creation error is thrown.
        createWebDialog();
        if (mCreateError != null) {
            throw mCreateError;
        }
        // A null option becomes a default one so that JPWebDialog.loadUrl always applies the
        // timeout, visibility and waiting settings instead of skipping that block.
        if (option == null) {
            option = new LoadUrlOption();
        }

        // set cookies
        LoginController.getInstance().setSDKCookies();

        // Cookies are set just before this call so the first request of the page carries them.
        mWebDialog.loadUrl(url, option);

        MLog.v(TAG, "loading url:" + url);
    }

    /**
     * @see com.ralnevan.android.WebDialogController#show()
     */
    @Override
    public synchronized void show() throws SDKException {
        // Showing a dialog that is already on screen dismisses it first and then shows the same
        // instance again, which also fires the dialog's dismiss listener.
        if (mWebDialog != null && mWebDialog.isShowing()) {
            mWebDialog.dismiss();
        }
        // Once dismiss() has cleared the field, show() does nothing until the next loadUrl builds
        // a new dialog.
        if (mWebDialog == null) {
            return;
        }
        // show
        LoginController.getInstance().setSDKCookies();
        mWebDialog.showDialog();
    }

    @Override
    public synchronized void dismiss() {
        // A dialog that was never shown or is already hidden is kept, so a later show() can still
        // display it.
        if (mWebDialog != null && mWebDialog.isShowing()) {
            mWebDialog.dismiss();
            mWebDialog = null;
        }
    }

    /**
     * params is the command URL's parsed fragment and may be null; the same map instance is given
     * to every listener.
     */
    public void handleOnNgCommand(String cmd, HashMap<String, String> params) {
        MLog.v(TAG, "at handleOnNgCommand:" + cmd);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                MLog.v(TAG, "  " + entry.getKey() + ":" + entry.getValue());
            }
        }

        if (mListeners != null) {
            List<WebDialogListener> listenerList = cloneListeners();
            for (WebDialogListener listener : listenerList) {
                listener.onNgCommand(cmd, params);
            }
        }
    }

    /**
     * e must not be null, since its description is read before any listener runs.
     */
    public void handleOnError(com.ralnevan.android.Error e) {
        MLog.v(TAG, "at handleOnError:" + e.getDescription());

        if (mListeners != null) {
            List<WebDialogListener> listenerList = cloneListeners();
            for (WebDialogListener listener : listenerList) {
                listener.onError(e);
            }
        }

    }

    public void handleOnDismiss() {
        MLog.v(TAG, "at handleOnDismiss");

        if (mListeners != null) {
            List<WebDialogListener> listenerList = cloneListeners();
            for (WebDialogListener listener : listenerList) {
                listener.onDismiss();
            }
        }

    }

    public synchronized void addListener(WebDialogListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(WebDialogListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A dialog still on screen is dismissed before the field is overwritten, so no visible window
     * is left without a reference. Cancel is turned off on each new dialog.
     */
    private void createWebDialog() {
        try {
            mCreateError = null;
            if (mWebDialog != null && mWebDialog.isShowing()) {
                mWebDialog.dismiss();
            }
            // The dialog is bound to whatever ActivityStorage reports as current at this moment;
            // JPWebDialog casts that context to Activity.
            mWebDialog = new JPWebDialog(ActivityStorage.getInstance().getCurrent());
            mWebDialog.setCancelable(false);
        } catch (SDKException e) {
            mCreateError = e;
            MLog.e(TAG, "createWebDialog error:", e);
        }
    }

    @Override
    public void handleInAppBillingResponse(String command) {
        // The command is parsed as a URL into a Bundle; without an order_id key nothing happens.
        Bundle urlBundle = UrlUtils.parseUrl(command);
        MLog.d(TAG, "urlBundle=" + urlBundle);
        if (urlBundle.containsKey("order_id")) {
            final String orderId = urlBundle.getString("order_id");
            final String productId = urlBundle.getString("product_id");
            final String googleItemId = urlBundle.getString("type");
            final String googleItemPrice = urlBundle.getString("unit_price");

            boolean feasibleToUseGoogleIabV3;
            // isUsingIabV3 ignores the command, so the branch depends only on
            // GoogleInAppBillingV3Controller.isDefaultVersion().
            feasibleToUseGoogleIabV3 = isUsingIabV3(command);

            if (feasibleToUseGoogleIabV3) {
                // With V3 a page loads only after purchaseItem reports back: success, error and
                // already-processed each pick a page path that is appended to the server web URL,
                // while a cancel leaves the dialog as it is.
                GoogleInAppBillingV3Controller.getInstance().purchaseItem(orderId, productId,
                        googleItemId, googleItemPrice,
                        new GoogleInAppBillingV3Controller.OnPurchaseComplete() {

                            @Override
                            public void onSuccess(int resultCode, String orderId) {
                                showPage(GoogleInAppBillingV3Controller.getSuccessPage());
                            }

                            @Override
                            public void onCancel(int resultCode, String orderId) {
                                // nothing to do
                            }

                            @Override
                            public void onError(int resultCode, String errorMessage) {
                                showPage(GoogleInAppBillingV3Controller.getErrorPage());
                            }

                            @Override
                            public void onAlreadyProcessed(int resultCode, String orderId) {
                                showPage(GoogleInAppBillingV3Controller.getAlreadyProcessedPage());
                            }

                            // Loads through JPWebDialog.loadUrl rather than this controller's
                            // loadUrl, so no new dialog is built and mCreateError is not checked;
                            // cookies are therefore set here. showWebView true shows the dialog,
                            // and checkTimeout false passes timeout 0.
                            private void showPage(String page) {
                                // dismiss() may have cleared the field while the purchase was
                                // running; in that case the result page is dropped.
                                if (null == mWebDialog) {
                                    return;
                                }
                                try {
                                    final LoginController loginController = LoginController
                                            .getInstance();
                                    loginController.setSDKCookies();
                                    final String url = ServerConfig.getInstance().getWebUrl()
                                            + page;
                                    final LoadUrlOption option = new LoadUrlOption();
                                    option.showWebView = true;
                                    option.checkTimeout = false;
                                    mWebDialog.loadUrl(url, option);
                                } catch (SDKException e) {
                                    MLog.w(TAG, "cannot show coin purchase complete page.",
                                            e);
                                }
                            }
                        });

            } else {
                // onDismiss does nothing because the web dialog stays open during this flow.
                Service.OnDialogComplete onDialogComplete = new Service.OnDialogComplete() {

                    @Override
                    public void onDismiss() {
                        // Do nothing. WebDialog is still alive.
                    }
                };
                GoogleInAppBillingController.getInstance().purchaseItem(orderId, productId,
                        googleItemId, googleItemPrice, onDialogComplete);
                // In this branch the done page loads right after purchaseItem returns, without
                // waiting for the purchase result.
                try {
                    final LoginController loginController = LoginController
                            .getInstance();
                    loginController.setSDKCookies();
                    final String url = ServerConfig.getInstance().getWebUrl() +
                            "/_coin_iab_done";
                    final LoadUrlOption option = new LoadUrlOption();
                    option.showWebView = true;
                    option.checkTimeout = false;
                    mWebDialog.loadUrl(url, option);
                } catch (SDKException e) {
                    MLog.w(TAG, "cannot show coin purchase complete page.", e);
                }
            }

        }
    }

    @Override
    public void handleTStorePurchaseResponse(String command) {
        Bundle urlBundle = UrlUtils.parseUrl(command);
        MLog.d(TAG, "urlBundle=" + urlBundle);
        // Only commands carrying t_id start a T Store purchase; any other key that is absent is
        // read as null.
        if (urlBundle.containsKey("t_id")) {
            final String app_id = urlBundle.getString("app_id");
            final String product_id = urlBundle.getString("product_id");
            final String transaction_id = urlBundle.getString("t_id");
            final String price = urlBundle.getString("price");
            final String bp_ip = urlBundle.getString("bp_ip");
            // bp_port must be a decimal integer; if it is missing or non-numeric, Integer.parseInt
            // throws NumberFormatException before any purchase starts.
            final int bp_port = Integer.parseInt(urlBundle.getString("bp_port"));

            KRTStoreController.OnPurchaseComplete onPurchaseComplete = new KRTStoreController.OnPurchaseComplete() {

                @Override
                public void onSuccess(int status) {
                    if (null == mWebDialog) {
                        return;
                    }
                    try {
                        final LoginController loginController = LoginController
                                .getInstance();
                        loginController.setSDKCookies();
                        String url = ServerConfig.getInstance().getWebUrl() + "/_coin_done";
                        // The status is appended as a query, so status 0 gives the web URL plus
                        // "/_coin_done?type=1&status=0".
                        url += "?type=1&status=" + String.valueOf(status);
                        final LoadUrlOption option = new LoadUrlOption();
                        option.showWebView = true;
                        option.checkTimeout = false;
                        mWebDialog.loadUrl(url, option);

                    } catch (SDKException e) {
                        MLog.w(TAG, "cannot show coin purchase complete page.", e);
                    }
                }

                @Override
                public void onError(com.ralnevan.android.Error error) {
                    MLog.w(TAG, "Cannot complete T Store purchase:" + error);
                    // Dismissing the dialog directly leaves mWebDialog set, unlike this
                    // controller's dismiss(), so a later show() can display the same dialog again.
                    if (mWebDialog != null) {
                        mWebDialog.dismiss();
                    }
                }
            };

            KRTStoreController.getInstance().purchaseItem(
                    app_id,
                    product_id,
                    transaction_id,
                    price,
                    bp_ip,
                    bp_port,
                    onPurchaseComplete);
        }

    }

    @Override
    public void handleOllehPurchaseResponse(String command) {
        Bundle urlBundle = UrlUtils.parseUrl(command);
        MLog.d(TAG, "urlBundle=" + urlBundle);
        // Olleh purchases follow the T Store pattern, keyed on di_id; success loads the same
        // /_coin_done page with type=1 and the returned status.
        if (urlBundle.containsKey("di_id")) {
            final String user_id = urlBundle.getString("user_id");
            final String app_id = urlBundle.getString("app_id");
            final String olleh_app_id = urlBundle.getString("olleh_app_id");
            final String di_id = urlBundle.getString("di_id");

            KROllehController.OnPurchaseComplete onPurchaseComplete = new KROllehController.OnPurchaseComplete() {

                @Override
                public void onSuccess(int status) {
                    if (null == mWebDialog) {
                        return;
                    }
                    try {
                        final LoginController loginController = LoginController
                                .getInstance();
                        loginController.setSDKCookies();
                        String url = ServerConfig.getInstance().getWebUrl() + "/_coin_done";
                        url += "?type=1&status=" + String.valueOf(status);
                        final LoadUrlOption option = new LoadUrlOption();
                        option.showWebView = true;
                        option.checkTimeout = false;
                        mWebDialog.loadUrl(url, option);

                    } catch (SDKException e) {
                        MLog.w(TAG, "cannot show coin purchase complete page.", e);
                    }
                }

                @Override
                public void onError(com.ralnevan.android.Error error) {
                    MLog.w(TAG, "Cannot complete Olleh purchase:" + error);
                    if (mWebDialog != null) {
                        mWebDialog.dismiss();
                    }
                }

            };

            KROllehController.getInstance().purchaseItem(user_id, app_id, olleh_app_id, di_id,
                    onPurchaseComplete);
        }

    }

    @Override
    public void onPause() {
        // Forwarded to the dialog, which passes it on to its web client.
        if (mWebDialog != null) {
            mWebDialog.onPause();
        }
    }

    @SuppressWarnings("unused")
    public static boolean isUsingIabV3(String command) {
        // The command is never read; the result is true exactly when the V3 controller reports
        // itself as the default version.
        boolean feasibleToUseGoogleIabV3 = false;
        if (GoogleInAppBillingV3Controller.isDefaultVersion()) {
            feasibleToUseGoogleIabV3 = true;
        }
        return feasibleToUseGoogleIabV3;
    }

}
