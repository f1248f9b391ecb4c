/*
 * Runs the login flow in a dialog that owns two WebViews, one shown in the dialog and one kept off
 * screen. Callers pick a WebView through a LoadUrlOption, whose flags choose the slot, set or
 * clear the connection timeout, show the dialog, allow the spinner and set the client's
 * waiting-for-NG-command flag. The nested client keeps login paths inside the WebView and sends
 * other URLs to an external viewer through the proxy activity. It also forwards session, token,
 * cancel and error results to the LoginController singleton. The constructor must run before
 * onCreate, since onCreate reads the first WebView it builds.
 */
package com.ralnevan.android.jp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;

public class JPLoginDialog extends JPBaseDialog {
	private static final String TAG = "JPLoginDialog";
	/**
	 * Given to the dialog's WebView in slot 0 by createWebView.
	 */
	static final int	DIALOG_WEBVIEW_ID = 0x7F990001;
	/**
	 * Slot count for mWebViewSet; VISIBLE and INVISIBLE below are indexes into it.
	 */
	static final int WEBVIEW_NUM = 2;
	static final int VISIBLE = 0;
	static final int INVISIBLE = 1;
	/**
	 * Width and height passed to createDialog; the array is static, so replacing them with
	 * FILL_PARENT on one instance carries over to every later instance.
	 */
	private static float[] DIALOG_SIZE = { 280, 440 };
    private boolean isPortraitLayout;
    /**
     * Set from each option by toggleProgressDialog; the client's showProgressDialog shows the
     * spinner only while this is true.
     */
    private boolean isProgressDialogVisible;
    private ProgressDialog mProgress;
	/**
	 * Compared for equality in disableHardwareAcceleration, so only this exact API level is
	 * affected.
	 */
	private static final int VERSION_JELLY_BEAN = 16;

	/**
	 * Pairs a WebView with the client that drives it; the client is constructed around the same
	 * WebView.
	 */
	class WebViewSet {
		public WebView webView;
		public JPLoginWebViewClient webViewClient;
	};
	WebViewSet[] mWebViewSet;
	
	/**
	 * The context must be an Activity because it is cast to one. The owner is set before
	 * createWebView because the WebViews are built from getOwnerActivity().
	 */
	public JPLoginDialog(Context context) throws SDKException {
		super(context);
		setOwnerActivity((Activity)context);
		createWebView();
		
        mProgress = new ProgressDialog(context);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(Text.getText("読み込み中\nしばらくお待ちください"));
        // Not cancelable, so the spinner closes only through the client's disableProgressDialog.
        mProgress.setCancelable(false);
        
        isProgressDialogVisible = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Orientation is fixed once here by comparing width and height; a square display counts as
		// landscape. Every finished page later gets the matching layout call from it.
		Display display = ((android.view.WindowManager)getWindow().getWindowManager()).getDefaultDisplay();
        if (display.getWidth() < display.getHeight()){
        	this.isPortraitLayout = true;
        } else {
        	this.isPortraitLayout = false;
        }
		
		WebView webView = mWebViewSet[0].webView;
		// On the KR platform the dialog fills its parent instead of using the 280 by 440 size.
		if (Platform.isKR()) {
			DIALOG_SIZE[0] = ViewGroup.LayoutParams.FILL_PARENT;
			DIALOG_SIZE[1] = ViewGroup.LayoutParams.FILL_PARENT;
		}
		createDialog(webView, DIALOG_SIZE);
		// Re-applies the base class's isCancelable flag; the BACK key handling below follows the
		// same flag.
		setCancelable(isCancelable);
		
		disableHardwareAcceleration(webView);
		
		// Cancelling the dialog reports a login cancel; if LoginController.getInstance throws, the
		// cancel is only logged.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					LoginController.getInstance().onLoginCancel();
				} catch (SDKException e) {
					MLog.e(TAG, "LoginController is not initialized.", e);
				}
			}
		});
	}
	
	/**
     * Disable HardwareAcceleration for version of API 16(Jelly Bean).
     * @param view hardware accelerated view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableHardwareAcceleration(View view) {
        // Only API 16 exactly is switched to a software layer; other levels keep hardware
        // acceleration.
        if ((Build.VERSION.SDK_INT == VERSION_JELLY_BEAN)) {
        	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    }
	
	/**
	 * Builds both slots, each with its own client; slot 0 becomes the dialog's mWebView and gets
	 * the fixed ID. An SDKException from a client constructor aborts the dialog's construction.
	 */
	private void createWebView() throws SDKException {
		mWebViewSet = new WebViewSet[WEBVIEW_NUM];
		for (int i = 0; i < WEBVIEW_NUM; ++i) {
			WebViewSet webViewSet = new WebViewSet();
			webViewSet.webView = new JPUIWebView(getOwnerActivity());
			webViewSet.webViewClient = new JPLoginWebViewClient(webViewSet.webView);
			webViewSet.webView.setWebViewClient(webViewSet.webViewClient);
			mWebViewSet[i] = webViewSet;
		}
		mWebView = mWebViewSet[0].webView;
		mWebView.setId(DIALOG_WEBVIEW_ID);
	}

	/**
	 * Stops loading in every slot first, so a request still running in either WebView does not
	 * finish into the new flow. The URL then goes through the chosen slot's client so the event
	 * listener gets its callbacks. Does nothing while mWebViewSet is null.
	 */
	public void loadUrl(String url, LoadUrlOption option, JPWebViewClient.EventListener event)
    {
		if( mWebViewSet != null )
		{
			for( WebViewSet webViewSet : mWebViewSet )
			{
				if( webViewSet != null )
				{
					if( webViewSet.webViewClient != null )
					{
						webViewSet.webViewClient.stopLoading();
					}
				}
			}
			WebViewSet webViewSet = configWebViewSetWithOption(option);
			if (webViewSet == null) {
				MLog.w(TAG, "WebView for login is not initialized");
				return;
			}
			webViewSet.webViewClient.loadUrl(url, event);
		}
    }

	/**
	 * Posts directly on the chosen WebView: no slot is stopped and no event listener is attached.
	 */
	public void postUrl(String url, byte[] postData, LoadUrlOption option)
    {
		WebViewSet webViewSet = configWebViewSetWithOption(option);
		if (webViewSet == null) {
			MLog.w(TAG, "WebView for login is not initialized");
			return;
		}
		webViewSet.webView.postUrl(url, postData);
    }
	
	/**
	 * Picks the slot and applies the option to it. Example: showWebView true and checkTimeout
	 * false select slot 0, set timeout 0 and show the dialog if hidden. A null option selects the
	 * hidden slot and leaves its timeout, progress and waiting settings as they were.
	 */
	private WebViewSet configWebViewSetWithOption(LoadUrlOption option) {
		WebViewSet webViewSet = null;
		if (option != null && option.showWebView) {
			webViewSet = mWebViewSet[VISIBLE];
		} else {
			webViewSet = mWebViewSet[INVISIBLE];
		}
		if (webViewSet != null && option != null) {
	    	if (option.checkTimeout) {
	    		setTimeout(webViewSet, JPWebViewClient.CONNECTION_TIMEOUT);
	    	} else {
	    		setTimeout(webViewSet, 0);
	    	}
	    	if (option.showWebView) {
	    		if (!isShowing()) {
	    			showDialog(webViewSet);
	    		}
	    	} 
	    	toggleProgressDialog(webViewSet, option.showProgress);
	    	setWaitingForNgCommand(webViewSet, option.waitingForNgCommand);
		}
		return webViewSet;
	}

    protected void showDialog(WebViewSet webViewSet) {
    	if (webViewSet != null) {
			show();
			setCancelable(isCancelable);
    	}
    }

    /**
     * One flag serves the whole dialog, so the most recent option decides the spinner for both
     * slots.
     */
    protected void toggleProgressDialog(WebViewSet webViewSet, boolean isEnabled) {
		this.isProgressDialogVisible = isEnabled;
	}
    
    protected void setWaitingForNgCommand(WebViewSet webViewSet, boolean isWaiting) {
		if (webViewSet != null && webViewSet.webViewClient != null) {
			webViewSet.webViewClient.setWaitingForNgCommand(isWaiting);
		}
    }
    
    /**
     * A timeout of 0 only stores 0 and installs no handler. A positive timeout also installs a
     * handler that builds a 500 "Request timeout" error and passes it to the slot client's
     * onError, which hands it to LoginController.onLoginError.
     */
    protected void setTimeout(final WebViewSet webViewSet, int timeout) {
		if (webViewSet != null && webViewSet.webViewClient != null) {
			webViewSet.webViewClient.setTimeout(timeout);
			if (timeout > 0) {
				webViewSet.webViewClient.setTimeoutHandler(new JPWebViewClient.TimeoutHandler() {
					@Override
					public void onTimeout() {
						// Stays empty when the WebView is gone, so the log line is still written.
						String url = "";
						if (webViewSet.webView != null) {
							url = webViewSet.webView.getUrl();
						}
						MLog.e(TAG, "WebView is timeout!");
						MLog.v(TAG, " in " + url);
						com.ralnevan.android.Error error = new com.ralnevan.android.Error();
						error.setCode(500);
						error.setDescription("Error.  Request timeout.");
						if (webViewSet.webViewClient != null) {
							webViewSet.webViewClient.onError(error);
						}
					}
				});
			}
		}
    }
	
	/**
	 * Forwards the pause to each slot's client; slots or clients that are null are skipped.
	 */
	public void onPause() {
		if( mWebViewSet != null )
		{
			for( WebViewSet webViewSet : mWebViewSet )
			{
				if( webViewSet != null )
				{
					if( webViewSet.webViewClient != null )
					{
						webViewSet.webViewClient.onPause();
					}
				}
			}
		}
	}
	
	/**
	 * Order matters here. The search key is swallowed first, then the platform's device patch may
	 * consume the event. BACK is swallowed only on key down while the dialog is not cancelable.
	 * Everything else reaches normal dialog handling, which may cancel the dialog and fire the
	 * cancel listener.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		//Disable search key.
		if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			return true;
		}

		//Device-dependent key handling
		if(Platform.dispatchKeyEventDeviceDependPatch(event)){
			return true;
		} 
		
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				/*
				 * consume BACK if the dialog is non-cancelable.
				 */
				if(!isCancelable){
					return true;
				}	
			}
		}	
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Inner class: it reads the enclosing dialog's isPortraitLayout, isProgressDialogVisible and
	 * mProgress.
	 */
	public class JPLoginWebViewClient extends JPWebViewClient {
		
		public JPLoginWebViewClient(WebView webView) throws SDKException {
			super(webView);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	        // Runs after every finished page and calls the page script's layout function that
	        // matches the orientation measured in onCreate.
	        if ( isPortraitLayout ){
	        	view.loadUrl("javascript:layout_portrait();");
	        } else {
	        	view.loadUrl("javascript:layout_landscape();");
	        }
		}
		
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The base client decides first; if it handled the URL, this returns true without
			// looking at the path.
			if (!super.shouldOverrideUrlLoading(view, url)) {
				Uri uri = Uri.parse(url);
				String path = uri.getPath();
				// On KR only the /_from_sdk path leaves for the external viewer and every other
				// path stays. Elsewhere it is the reverse: the six listed paths stay and any other
				// path leaves. Example: /help stays on KR but opens externally elsewhere.
				if(Platform.isKR()){
                	if( "/_from_sdk".equals(path) ){
    					MLog.v(TAG, "show url in default browser:" + url);
    					Intent intent = new Intent( Intent.ACTION_VIEW, uri );
    					RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
    					return true;
    				}
                } else {
                	if (path.equals("/_lg")
                         	|| path.equals("/_logout")
                         	|| path.equals("/_sdk_auth")
                         	|| path.equals("/_sdk_chk2")
                         	|| path.equals("/_sdk_chk_initialize")
                         	|| path.equals("/_sdk_chk_and_auth") ){
                		// login-related paths stay in the WebView
                	} else {
						MLog.v(TAG, "show url in default browser:" + url);
						Intent intent = new Intent( Intent.ACTION_VIEW, uri );
						RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
						return true;
					}
				}
				return false;
			}
			return true;
		}
        
        /**
         * The session, token, SSO, cancel and outgoing handlers hand the command to the
         * LoginController singleton; an SDKException from getInstance propagates to the caller.
         */
        @Override
        protected void handleSessionResponse(String command) throws SDKException {
            LoginController.getInstance().handleSessionResponse(command);
        }

        @Override
        protected void handleTokenUpdateResponse(String command) throws SDKException {
            LoginController.getInstance().handleTokenUpdateResponse(command);
        }

        @Override
        protected void handleSsoLoginResponse(String command) throws SDKException {
            LoginController.getInstance().handleSsoLoginResponse(command);
        }

        @Override
        protected void handleLoginCancelResponse(String command) throws SDKException {
            LoginController.getInstance().handleLoginCancelResponse(command); 
        }

        @Override
        protected void handleOutgoingResponse(String command) throws SDKException {
            LoginController.getInstance().handleOutgoingResponse(command); 
        }

		/**
		 * The three purchase handlers only log their command, since purchases are not handled in
		 * the login dialog.
		 */
		@Override
		protected void handleInAppBillingResponse(String command) throws SDKException {
			MLog.w(TAG, "Cannot handle in-app billing command:");
			MLog.v(TAG, "command=" + command);
		}

		@Override
		protected void handleTStorePurchaseResponse(String command) throws SDKException {
			MLog.w(TAG, "Cannot handle T Store purchase command:");
			MLog.v(TAG, "command=" + command);
		}

		@Override
		protected void handleOllehPurchaseResponse(String command) throws SDKException {
			MLog.w(TAG, "Cannot handle Olleh purchase command:");
			MLog.v(TAG, "command=" + command);
		}

		@Override
		protected void handleNotificationNumUpdate(int numNotifications, int featuredNewGameNum) throws SDKException {
			//Do nothing.
		}
        
        /**
         * With an event listener set, the base client handles the error. Without one, the code and
         * description go straight to LoginController.onLoginError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mEventListener != null) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                com.ralnevan.android.Error error = new com.ralnevan.android.Error();
                error.setCode(errorCode);
                error.setDescription(description);
                onError(error);
            }
        }

        /**
         * Also the target of the timeout handler; a LoginController that is not initialized is
         * logged and the error is dropped.
         */
        public void onError(com.ralnevan.android.Error error) {
        	try {
        		LoginController.getInstance().onLoginError(error);
			} catch (SDKException e) {
				MLog.e(TAG, "LoginController is not initialized.", e);
			}
        }

        
        @Override
        protected void showProgressDialog() {
        	// Shows the spinner only if the most recent option asked for it, while
        	// disableProgressDialog below always dismisses.
        	if (isProgressDialogVisible) {
        		mProgress.show();
        	}
        }

        @Override
        protected void disableProgressDialog() {
        	mProgress.dismiss();
        }
	}

	/**
	 * Returns the off-screen WebView held in the INVISIBLE slot.
	 */
	public WebView getWebView(int webViewId)
	{
		return mWebViewSet[INVISIBLE].webView;
	}
}
