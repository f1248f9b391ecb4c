package com.ralnevan.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

/**
 * Partial view that lets the user pick friends; results go to the callback registered under this
 * dialog's callback ID.
 */
public class FriendPickerDialog extends PartialViewDialog {
    
    private static final String TAG = "FriendPickerDialog";

    /**
     * Dialog has On Dismiss Listener which notifies the registered callback
     * and then removes it from the registry.
     */
    public FriendPickerDialog(Context context, int callbackId) throws SDKException {
        super(context, callbackId);

        setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {                                

                MLog.d(TAG, "WebView dialog onDismiss");
                
                // Check to see that the callback was set
                Service.OnFriendPickerComplete callback = (Service.OnFriendPickerComplete) CallbackRegistry.getInstance().get(Integer.toString(getCallbackId()));
                // The callback is looked up by the decimal string of the callback ID. If nothing
                // is registered, dismissal is only logged.
                if (callback != null) {            
                    callback.onDismiss();    // Call the callback method
                    // The callback is removed only after onDismiss returns. A later lookup under
                    // the same ID finds nothing.
                    CallbackRegistry.getInstance().pop(Integer.toString(getCallbackId()));   // Don't need the callback anymore
                } else {
                    MLog.e(TAG, "Invalid callback!");
                }
            }
        });
    }
        
    /*
     * Method to create web view that will contain web based UI
     */
    @Override
    protected void createWebView() throws SDKException {
        JPUIWebView mWebView;
        FPWebViewClient mWebViewClient;
        mWebView = new JPUIWebView(getOwnerActivity());
        mWebViewClient = new FPWebViewClient(mWebView);
        setPartialWebViewClient(mWebViewClient);
        setJPUIWebView(mWebView);       
    }
    
    /*
     * Web view client 
     */
    private class FPWebViewClient extends PartialViewDialog.PartialWebViewClient {
        
        /**
         * Constructor.
         * 
         * @param webView
         */
        public FPWebViewClient(WebView webView) throws SDKException {
            super(webView);
        }

        /**
         * Method for ngcore command handling (specific for Ralnevan Friend Picker).
         * 
         * @param webview
         * @param url
         * @param intentBundle
         */
        @Override
        protected void handleNgcoreCommand(WebView webview, String url, Bundle intentBundle) throws SDKException {       
            
            // The base class handles the command first. Picker results are reported only after it
            // returns without throwing.
            super.handleNgcoreCommand(webview, url, intentBundle);
            
            // Check to see that the callback was set
            Service.OnFriendPickerComplete callback = (Service.OnFriendPickerComplete) CallbackRegistry.getInstance().get(Integer.toString(getCallbackId()));
            // Without a registered callback, picked or invited IDs are dropped.
            if (callback == null) {
                MLog.e(TAG, "Invalid callback!");
                return;
            }
            ArrayList<String> userIds;
            // Commands match by prefix, so a query string may follow. Each command family reads
            // its own parameter, picked_user_ids or inv_list. Other commands are ignored here, and
            // neither branch removes the callback.
            if (url.startsWith("ngcore:///users_picked")) {
                userIds = extractValuesFromUrl(url, "picked_user_ids");
                callback.onPicked(userIds);
            }
            else if (url.startsWith("ngcore:///invitation_sent") || url.startsWith("ngcore:///users_invited")) {
                userIds = extractValuesFromUrl(url, "inv_list");
                callback.onInviteSent(userIds);
            }
        }          
    }
 
}
