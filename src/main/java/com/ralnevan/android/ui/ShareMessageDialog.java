/*
 * Shares a message through the partial WebView panel, replacing the base WebView and client with
 * share-specific ones. However the dialog is dismissed, it fires and removes the share callback
 * registered under its callback id.
 */
package com.ralnevan.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.jp.Service;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;

public class ShareMessageDialog extends PartialViewDialog {
    private static final String TAG = "ShareMessageDialog";

    public ShareMessageDialog(Context context, int callbackId) throws SDKException {
        super(context, callbackId);
        // Looks up the callback by the id string, calls onDismiss once, then pops it so a later
        // dismiss finds nothing; a missing entry is only logged.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MLog.d(TAG, "WebView dialog onDismiss");
                Service.OnShareMessageCompleteBase callback = (Service.OnShareMessageCompleteBase) CallbackRegistry.getInstance().get(
                        Integer.toString(getCallbackId()));
                if (callback != null) {
                    callback.onDismiss();
                    CallbackRegistry.getInstance().pop(Integer.toString(getCallbackId()));
                } else {
                    MLog.e(TAG, "Invalid callback!");
                }
            }
        });
    }

    /**
     * Runs inside the base constructor. The client is set first while the base WebView field is
     * still null, so that setter skips attaching, and setJPUIWebView then binds the client to the
     * new WebView.
     */
    @Override
    protected void createWebView() throws SDKException {
        // create the WebView
        JPUIWebView mWebView = new JPUIWebView(getOwnerActivity());

        // create the WebView client
        ShareMessageWebViewClient mWebViewClient = new ShareMessageWebViewClient(mWebView);
        setPartialWebViewClient(mWebViewClient);
        setJPUIWebView(mWebView);
    }

    private class ShareMessageWebViewClient extends PartialWebViewClient{
        public ShareMessageWebViewClient(WebView view) throws SDKException {
            super(view);
        }

        @Override
        protected void handleNgcoreCommand(WebView webView, String url,
                Bundle intentBundle) throws SDKException {
            super.handleNgcoreCommand(webView, url, intentBundle);
            if (url.startsWith("ngcore:///share_message_sent")) {
            }
        }
    }
}
