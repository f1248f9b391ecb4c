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

import java.util.ArrayList;

/**
 * Partial view for sending friend requests. Unlike the picker, it reports results only when the
 * dialog is dismissed.
 */
public class FriendRequestSenderDialog extends PartialViewDialog {

    private static final String TAG = "FriendRequestSenderDialog";

    /**
     * Starts as an empty list, so a dismissal before any request is sent reports an empty list
     * rather than null.
     */
    private ArrayList<String> mUserIds;

    /**
     * Dialog has On Dismiss Listener which notifies the registered callback
     * with the user IDs a request was sent to and then removes the callback
     * from the registry.
     */
    public FriendRequestSenderDialog(Context context, int callbackId) throws SDKException {
        super(context, callbackId);

        mUserIds = new ArrayList<String>();
        
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                MLog.d(TAG, "WebView dialog onDismiss");
                
                // Check to see that the callback was set
                Service.OnFriendRequestCompleteBase callback = (Service.OnFriendRequestCompleteBase) CallbackRegistry
                        .getInstance().get(Integer.toString(getCallbackId()));
                if (callback != null) {            
                    // Passes the IDs from the most recent friend_request_sent command, then
                    // removes the callback so it is not reused.
                    callback.onDismiss(mUserIds);    // Call the callback method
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
        FRSWebViewClient mWebViewClient;

        mWebView = new JPUIWebView(getOwnerActivity());
        mWebViewClient = new FRSWebViewClient(mWebView);
        setPartialWebViewClient(mWebViewClient);
        setJPUIWebView(mWebView);
    }

    /*
     * Web view client
     */
    private class FRSWebViewClient extends PartialWebViewClient {

        /**
         * Constructor.
         * 
         * @param webView
         */
        public FRSWebViewClient(WebView webView) throws SDKException {
            super(webView);
        }

        /**
         * Method for ngcore command handling (specific for Ralnevan Friend
         * Request Sender).
         * 
         * @param webview
         * @param url
         * @param intentBundle
         */
        @Override
        protected void handleNgcoreCommand(WebView webview, String url, Bundle intentBundle) throws SDKException {

            super.handleNgcoreCommand(webview, url, intentBundle);
            
            // Each matching command replaces the list instead of appending to it, so only the
            // latest set of IDs reaches onDismiss.
            if (url.startsWith("ngcore:///friend_request_sent")) {
                mUserIds = extractValuesFromUrl(url, "user_ids");
            }
        }          
        
    }

}
