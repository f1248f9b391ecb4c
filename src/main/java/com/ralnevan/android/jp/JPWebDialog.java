package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.Platform;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * This class is not for public use.
 */
public class JPWebDialog extends JPBaseDialog {
    private static final String TAG = JPWebDialog.class.getSimpleName();

    /**
     * Passed to createDialog on every onCreate. This is a single static array, so every
     * JPWebDialog shares it.
     */
    private static float[] DIALOG_SIZE = new float[] { 280, 440 };

    private WebView mWebView;
    private JPDialogWebViewClient mWebViewClient;

    public JPWebDialog(Context context) throws SDKException {
        super(context);
        // The context must be an Activity, or the cast throws ClassCastException. The owner
        // activity has to be set before createWebView, because that method builds the WebView from
        // getOwnerActivity().
        this.setOwnerActivity((Activity)context);
        createWebView();
    }

    /**
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mWebView already exists here, since the constructor builds it before the dialog is first
        // shown.
        createDialog(mWebView, DIALOG_SIZE);

        // onCreate runs on the first show(), which comes after
        // JPWebDialogController.createWebDialog calls setCancelable(false). This call therefore
        // wins, and the shown dialog is cancelable.
        setCancelable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MLog.i("OnDismissListener", "onDismiss");
                try {
                    // Each dismissal reaches the controller's listeners as onDismiss. If the
                    // controller cannot be obtained, the dismissal is only logged.
                    WebDialogController.getInstance().handleOnDismiss();
                } catch (SDKException e) {
                    MLog.e(TAG, "could not invoke WebDialogController.handleOnDismiss()",
                            e);
                }
            }
        });
    }

    private void createWebView() throws SDKException {
        // Requires setOwnerActivity to have run first; see the constructor.
        mWebView = new JPUIWebView(getOwnerActivity());

        mWebViewClient = new JPDialogWebViewClient(mWebView);

        mWebView.setWebViewClient(mWebViewClient);

    }

    /**
     * Load URL
     * 
     * @param url The URL you want to load.
     * @param option Timeout, visibility and NgCommand waiting settings; may be null.
     */
    public void loadUrl(String url, LoadUrlOption option) {
        // With a null option, the earlier timeout, visibility and NgCommand-waiting settings stay
        // as they were, and only the URL is loaded.
        if (option != null) {
            if (option.checkTimeout) {
                setTimeout(JPWebDialogController.CONNECTION_TIMEOUT);
            } else {
                // 0 is passed whenever the caller does not ask for timeout checking.
                setTimeout(0);
            }
            if (option.showWebView) {
                // The dialog is shown before the load starts, so the page loads inside a visible
                // dialog.
                showDialog();
            }
            setWaitingForNgCommand(option.waitingForNgCommand);
        }
        mWebViewClient.loadUrl(url);
    }

    /**
     * Show dialog
     */
    public void showDialog() {
        show();
    }

    protected void setWaitingForNgCommand(boolean waitingForNgCommand) {
        if (mWebViewClient != null) {
            mWebViewClient.setWaitingForNgCommand(waitingForNgCommand);
        }
    }

    protected boolean isWaitingForNgCommand() {
        // Reports false when there is no client.
        return mWebViewClient != null ? mWebViewClient.isWaitingForNgCommand() : false;
    }

    public void setTimeout(int timeoutLimit) {
        if (mWebViewClient != null) {
            mWebViewClient.setTimeout(timeoutLimit);
            // Each call replaces the handler. A timeout is reported as HTTP 500 with a fixed
            // description, through the same onError path as WebView errors.
            mWebViewClient.setTimeoutHandler(new JPWebViewClient.TimeoutHandler() {
                @Override
                public void onTimeout() {
                    String curUrl = "";
                    if (mWebView != null) {
                        // getUrl may return null, which is then logged as "null".
                        curUrl = mWebView.getUrl();
                    }

                    MLog.e(TAG, "WebView is timeout!");
                    MLog.v(TAG, " in " + curUrl);

                    com.ralnevan.android.Error err = new com.ralnevan.android.Error();
                    err.setCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    err.setDescription("Error.  Request timeout.");
                    if (mWebViewClient != null) {
                        mWebViewClient.onError(err);
                    }
                }
            });
        }
    }

    public void onPause() {
        if (mWebViewClient != null) {
            mWebViewClient.onPause();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The device-specific patch gets the event first; the dialog only handles it when the
        // patch does not consume it.
        return Platform.dispatchKeyEventDeviceDependPatch(event)
                ? true
                : super.dispatchKeyEvent(event);
    }

    /**
     * Non-static so that command and progress callbacks can act on the enclosing dialog.
     */
    public class JPDialogWebViewClient extends JPWebViewClient {
        /**
         * Constructs a new JPDialogWebViewClient instance.
         * 
         * @param webView the webView to be displayed.
         * @throws SDKException if the client cannot be created.
         */
        public JPDialogWebViewClient(WebView webView) throws SDKException {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * The callback method to handle the NgCore Command. JPWebDialog when loaded JS NgCore
         * Commands.
         */
        @Override
        protected void handleNgcoreCommand(final WebView webview, final String url,
                Bundle intentBundle) throws SDKException {
            // The base handling runs before the command is parsed and forwarded.
            super.handleNgcoreCommand(webview, url, intentBundle);
            Uri uri = Uri.parse(url);
            String cmd = uri.getPath();
            if (cmd.indexOf("/") == 0) {
                // Strips one leading slash, so a path of "/users_picked" becomes the command
                // "users_picked".
                cmd = cmd.substring(1, cmd.length());
            }
            String fragment = uri.getEncodedFragment();

            HashMap<String, String> fragmentParams_ = parseFragment(fragment);

            WebDialogController controller = WebDialogController.getInstance();
            // Listeners get the command before any dismissal below. For the two closing commands,
            // they therefore see onNgCommand and then onDismiss.
            controller.handleOnNgCommand(cmd, fragmentParams_);
            if (cmd.equals("users_picked") || cmd.equals("users_invited")) {
                // Only these two commands close the dialog. Every other command leaves it open.
                JPWebDialog.this.dismiss();
            }
        }

        /**
         * The callback method to handle the session response. Current use cases do not require to
         * handle this command
         * 
         * @throws SDKException
         */

        protected void handleSessionResponse(String command)
                throws SDKException {
            // Session responses use cases do not exist in WebDialog
            MLog.w(TAG, "Cannot handle session response command:");
            // Only logged; session responses have no effect on this dialog.
            MLog.v(TAG, "command=" + command);
        }

        /**
         * The callback method to handle the updateToken response. Current use cases do not require
         * to handle this command
         * 
         * @throws SDKException
         */

        protected void handleTokenUpdateResponse(String command)
                throws SDKException {
            // Token update use cases do not exist in WebDialog
            MLog.w(TAG, "Cannot handle token update command:");
            MLog.v(TAG, "command=" + command);
        }

        /**
         * The callback method to handle the Sso login response. Current use cases do not require to
         * handle this command
         * 
         * @throws SDKException
         */

        protected void handleSsoLoginResponse(String command)
                throws SDKException {
            // SsoLoginResponse use cases do not exist in WebDialog
            MLog.w(TAG, "Cannot handle SSO login command:");
            MLog.v(TAG, "command=" + command);
        }

        /**
         * The callback method to handle the login cancel response. Current use cases do not require
         * to handle this command
         * 
         * @throws SDKException
         */

        protected void handleLoginCancelResponse(String command)
                throws SDKException {
            // LoginCancelResponse use cases do not exist in WebDialog
            MLog.w(TAG, "Cannot handle login cancel command:");
            MLog.v(TAG, "command=" + command);
        }

        /**
         * The callback method to handle the NG Command Response.
         * 
         * @throws SDKException
         */

        protected void handleOutgoingResponse(String url)
                throws SDKException {
            super.handleOutgoingResponse(url);
        }

        /**
         * The callback method to handle the InAppBilling Response.
         * 
         * @throws SDKException
         */

        protected void handleInAppBillingResponse(String command)
                throws SDKException {
            // Billing and store purchase responses are forwarded to the controller singleton,
            // which parses the command.
            WebDialogController controller = WebDialogController.getInstance();
            controller.handleInAppBillingResponse(command);
        }

        /**
         * The callback method to handle the TStore Purchase Response.
         * 
         * @throws SDKException
         */

        protected void handleTStorePurchaseResponse(String command)
                throws SDKException {
            WebDialogController controller = WebDialogController.getInstance();
            controller.handleTStorePurchaseResponse(command);
        }

        /**
         * The callback method to handle the Olleh Purchase Response.
         * 
         * @throws SDKException
         */

        protected void handleOllehPurchaseResponse(String command)
                throws SDKException {
            WebDialogController controller = WebDialogController.getInstance();
            controller.handleOllehPurchaseResponse(command);
        }

        /**
         * The callback method when an error is received.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // WebView load errors are wrapped the same way as timeouts, so listeners see one error
            // type.
            com.ralnevan.android.Error err = new com.ralnevan.android.Error();
            err.setCode(errorCode);
            err.setDescription(description);
            onError(err);
        }

        /**
         * The callback method when an error is received.
         */
        public void onError(com.ralnevan.android.Error error) {
            try {
                WebDialogController controller = WebDialogController.getInstance();
                // If the controller cannot be obtained, the error is only logged and no listener
                // is told.
                controller.handleOnError(error);
            } catch (SDKException e) {
                MLog.e(TAG, "could not invoke WebDialogController.handleOnError()",
                        e);
            }
        }

        /**
         * The callback method to handle the Notification Update Response.
         * 
         * @throws SDKException
         */

        protected void handleNotificationNumUpdate(int numNotifications, int numFeaturedGames)
                throws SDKException {
            // Notification updates are ignored in WebDialog.
        }

        @Override
        protected void showProgressDialog() {
            // Progress is shown as the dialog's own activity indicator rather than a separate
            // progress dialog.
            JPWebDialog.this.setActivityIndicatorVisible(true);
        }

        @Override
        protected void disableProgressDialog() {
            JPWebDialog.this.setActivityIndicatorVisible(false);
        }

    }

}
