/*
 * Shows a web-view dialog for upgrading a user and reports its closing to a callback stored in
 * CallbackRegistry under the dialog's callback id. createWebView pairs a new JPUIWebView with an
 * UpgradeUserWebViewClient and gives both to the base dialog. The client lets the base class
 * handle each ngcore command first, then closes the dialog when the page requests an
 * upgrade_callback URL. Closing runs the dismiss listener set in the constructor, which calls the
 * callback's onDismiss and removes it from the registry.
 */
package com.ralnevan.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.UrlUtils;

public class UpgradeUserDialog extends PartialViewDialog {
    private static final String TAG = "UpgradeUserDialog";

    /**
     * callbackId must be an id returned by CallbackRegistry.push for an OnUpgradeDialogComplete.
     * The registry keys are decimal strings, so the id is converted with Integer.toString at each
     * lookup.
     */
    public UpgradeUserDialog (Context context, int callbackId) throws SDKException {
        super(context, callbackId);

        setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface){
                MLog.d(TAG, "WebView dialog onDismiss");
                // The cast requires that the object stored under this id implements
                // OnUpgradeDialogComplete.
                Ralnevan.OnUpgradeDialogComplete callback = (Ralnevan.OnUpgradeDialogComplete) CallbackRegistry.getInstance().get(Integer.toString(getCallbackId()));
                if (callback != null) {
                    callback.onDismiss();
                    MLog.d(TAG, "Now callback "+Integer.toString(getCallbackId())+" is poped");
                    // The callback is removed after it runs. A second dismiss then finds null and
                    // logs an error instead of notifying twice.
                    CallbackRegistry.getInstance().pop(Integer.toString(getCallbackId()));
                } else {
                    MLog.e(TAG, "Invalid callback!");
                }
            }
        });
    }

    @Override
    protected void createWebView() throws SDKException {
        JPUIWebView tmpWebView = new JPUIWebView(getOwnerActivity());
        UpgradeUserWebViewClient webviewClient = new UpgradeUserWebViewClient(tmpWebView);

        setPartialWebViewClient(webviewClient);
        setJPUIWebView(tmpWebView);
    }

    private class UpgradeUserWebViewClient extends PartialWebViewClient {
        public UpgradeUserWebViewClient (WebView webView) throws SDKException {
            super(webView);
        }

        @Override
        protected void handleNgcoreCommand(WebView view, String url, Bundle parsedParams) throws SDKException {
            // Base handling runs for every ngcore command, including upgrade_callback, before the
            // upgrade-specific check.
            super.handleNgcoreCommand(view, url, parsedParams);
            if (url.startsWith("ngcore:///upgrade_callback")) {
                Bundle params = UrlUtils.parseUrl(url);
                String result = params.getString("status");
                // Only an explicit "error" status is reported; every status closes the dialog.
                if (result.equals("error")) {
                    MLog.e(TAG, "Error. User upgrade failed.");
                }
                // Any status closes the dialog. cancel dismisses it, which runs the dismiss
                // listener set in the constructor and notifies the registered callback.
                UpgradeUserDialog.this.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MLog.d(TAG, "onReceivedError"+errorCode+":"+description+":"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
