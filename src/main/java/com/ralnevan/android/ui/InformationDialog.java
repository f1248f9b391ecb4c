package com.ralnevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.JPBaseDialog;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.lang.SDKException;

public class InformationDialog extends JPBaseDialog {

    /**
     * Static, so every instance passes the same pair of values to createDialog.
     */
    private static float [] DIALOG_SIZE = { 250, 250 };
    private WebView mWebView;
    private InformationDialogWebViewClient mWebViewClient;


    /**
     * The context must be an Activity, or the cast throws ClassCastException. The owner activity
     * is set before createWebView because that method builds the view from getOwnerActivity().
     */
    public InformationDialog(Context context) throws SDKException {
        super(context);
        setOwnerActivity((Activity) context);
        createWebView();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog(mWebView, DIALOG_SIZE);
        setCancelable(true);
    }
    
    private void createWebView() throws SDKException {
        
        mWebView = new JPUIWebView(getOwnerActivity());        
        
        mWebViewClient = new InformationDialogWebViewClient(mWebView);
        
        mWebView.setWebViewClient(mWebViewClient);
    }
    
    /**
     * Goes through the client built in the constructor, so it works before onCreate.
     */
    public void loadUrl(String url) {
        mWebViewClient.loadUrl(url);
    }
    
    public class InformationDialogWebViewClient extends JPWebViewClient {

        /**
         * Constructor.
         * 
         * @param webView
         */
        public InformationDialogWebViewClient(WebView webView) throws SDKException {
            super(webView);
        }

        /**
         * Progress is shown with the dialog's own activity indicator rather than a separate
         * progress dialog.
         */
        @Override
        protected void showProgressDialog() {
            setActivityIndicatorVisible(true);
        }

        @Override
        protected void disableProgressDialog() {
            setActivityIndicatorVisible(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
       
        @Override
        protected void handleNgcoreCommand(WebView webview, String url, Bundle intentBundle) throws SDKException {
            
            super.handleNgcoreCommand(webview, url, intentBundle);
                
            // Only dismiss_window is acted on here, after the base class has handled the command.
            // cancel() also fires any cancel listener before dismissing.
            if (url.startsWith("ngcore:///dismiss_window")) {
                cancel(); 
            }
        }

        /**
         * This override and the empty ones below skip the base class handling of session, token,
         * login, billing, purchase and notification responses.
         */
        @Override
        protected void handleSessionResponse(String url) throws SDKException {}

        @Override
        protected void handleTokenUpdateResponse(String url) throws SDKException {}

        @Override
        protected void handleSsoLoginResponse(String url) throws SDKException {}

        @Override
        protected void handleLoginCancelResponse(String url) throws SDKException {}

        @Override
        protected void handleOutgoingResponse(String url) throws SDKException {
            super.handleOutgoingResponse(url);
        }

        @Override
        protected void handleInAppBillingResponse(String url) throws SDKException {}

        @Override
        protected void handleTStorePurchaseResponse(String url) throws SDKException {}

        @Override
        protected void handleOllehPurchaseResponse(String url) throws SDKException {}

        @Override
        protected void handleNotificationNumUpdate(int num, int featuredNewGameNum) throws SDKException {}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
        
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean dispatchKeyEvent = true;

        // When the device-specific patch consumes the event, nothing else runs and true is
        // returned.
        if(!Platform.dispatchKeyEventDeviceDependPatch(event))
        {
            // BACK key release navigates back in the web view history or closes the dialog
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mWebView != null) {
                // A BACK release returns true after going back or cancelling, so the default BACK
                // handling does not also run.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    cancel();
                }
            } else {
                dispatchKeyEvent = super.dispatchKeyEvent(event);
            }
        }

        return dispatchKeyEvent;

    }
}
