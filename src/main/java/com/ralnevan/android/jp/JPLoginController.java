/*
 * Drives SDK login through a WebView login dialog. It builds OAuth-signed URLs for the server's
 * check, auth and token endpoints and loads them in the dialog, mostly hidden, sometimes visible.
 * The server's callback URLs come back through the handle…Response methods, which store the user
 * id and tokens in the Session singleton and move the login sequence forward. A Timer re-fetches
 * the access token at 75% of its lifetime, and platform listeners hear of login completion, cancel
 * and errors. Shared state includes the sequence status, the waiting-for-login flag that gates the
 * listener calls, the SSO host lists, an info dialog that can stand in for the login dialog, a
 * pausable splash screen, and the SP_SDK_* cookies written into the WebView cookie manager before
 * most server loads.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Session;
import com.ralnevan.android.TrackingReceiver;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.analytics.EventBase;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.HttpClient;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.network.util.PersistentCookieStore;
import com.ralnevan.android.ui.InformationDialog;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.Crypt;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;
import com.ralnevan.android.utils.OAuth;
import com.ralnevan.android.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login controller that sends every server request through the current JPLoginDialog, except three
 * that use HTTP clients directly: the debug login, the initialize report and the
 * notification-token update.
 */
public class JPLoginController extends LoginController {
	private static final String TAG = "JPLoginController";
	/**
	 * Created on the thread that calls kickTokenUpdater; timer tasks post through it so the token
	 * request runs on that thread instead of the Timer thread. It is null, together with the
	 * timer, whenever no updater runs.
	 */
	Handler mTokenUpdaterHandler = null;
	Timer mTokenUpdateTimer = null;
	/**
	 * Every loadUrl and postUrl goes through this dialog; the activity listener replaces it
	 * whenever a different activity resumes.
	 */
	private JPLoginDialog mLoginDialog;
	private SplashScreen mSplashScreen = null;
	private InformationDialog mInfoDialog;
	/**
	 * When true, showLoginDialog shows the info dialog instead, and logged_in and already_login
	 * callbacks call onLoginRequired instead of finishing login. It is set from info_view in
	 * handleSessionResponse and cleared when the info dialog closes or on logout.
	 */
	private boolean mIsInformationDialogEnabled;
	/**
	 * Path appended to the web URL in showInformationDialog; parseInfoView sets it only when the
	 * server reports enabled > 0.
	 */
	private String mInfoDialogUrl;
	boolean mInRestartSequence = false;
	/**
	 * Set by parseFeedbacks when the server asks for a notification token update; cleared only
	 * after the registration id has been handed to _updateToken.
	 */
	private boolean mIsPendingUpdateToken;
	/**
	 * Kept so that a later pending update can unregister the previous receiver before registering
	 * a new one, leaving at most one waiting for a registration id.
	 */
	private BroadcastReceiver mReceiverForGCMResponse;
	/**
	 * False until the first onResume finishes, so that first resume skips updateAccessToken and
	 * later ones run it. The SSO receiver resets it so the resume after an SSO round trip does not
	 * also refresh the token.
	 */
	private boolean mShouldUpdateTokenOnResume;
	/**
	 * Set on each onResume from the dashboard activity's foreground state; shouldOpenPopup refuses
	 * the info popup while it is true, and handleSessionResponse clears it after every callback.
	 */
	private boolean mHasBackedFromDashboard;
	/**
	 * Set when a login flow starts: checkLoginStatus, showLoginDialog or the debug login.
	 * onTokenUpdated notifies listeners only while it is true and then clears it, so periodic
	 * token refreshes do not announce login again.
	 */
	private boolean mIsWaitingLoginComplete;
	/**
	 * Replaced by parseAllowedHosts on each allowed_hosts callback; isAllowedHost matches entries
	 * exactly or as a dot-separated suffix.
	 */
	private List<String> mAllowedHosts;
	/**
	 * Built once, on the first isAllowedHost call that can read the web host, and matched only
	 * exactly.
	 */
	private List<String> mInternalHosts;

	/**
	 * Moves NOT_IN_SEQUENCE, then STARTED in checkLoginStatus, then CALLBACK_RECEIVED in
	 * handleSessionResponse, then LOGIN_DONE once login completes; cancel and error return it to
	 * NOT_IN_SEQUENCE. Only handleSessionResponse reads it, to decide whether no_reload is
	 * honoured.
	 */
	private static enum LoginSequence {
		NOT_IN_SEQUENCE,
		STARTED,
		CALLBACK_RECEIVED,
		LOGIN_DONE
	}

	private LoginSequence mLoginStatus;

	/**
	 * Adapts the JSON-RPC callbacks to OnUpdateRemoteNotificationTokenComplete: a transport
	 * failure becomes a NETWORK_UNAVAILABLE error wrapping the throwable, and a server error is
	 * passed on unchanged.
	 */
	protected static class UpdateRemoteNotificationTokenResponseHandler extends RalnevanJsonHttpResponseHandler {
		protected OnUpdateRemoteNotificationTokenComplete mResponseHandler; 

		UpdateRemoteNotificationTokenResponseHandler(OnUpdateRemoteNotificationTokenComplete handler) {
			super(handler);
			mResponseHandler = handler;
		}

		@Override
		public void onSuccess(JSONObject content) {
			MLog.d(TAG, "updateRemoteNotificationToken response from server:" + content);
			mResponseHandler.onSuccess();
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			MLog.e(TAG, "updateRemoteNotificationToken - request failure due to not connecting to the server: " + e.getMessage());
			mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
		}

		@Override
		public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
			MLog.e(TAG, "updateRemoteNotificationToken - request failure" + error.getCode() + error.getDescription()); 
			mResponseHandler.onError(error);
		}
	}

	/**
	 * Default completion callback that only logs. Being a non-static inner class, each instance
	 * needs an enclosing JPLoginController, which the instance method
	 * _updateRemoteNotificationToken supplies when it creates one.
	 */
	public class OnUpdateRemoteNotificationTokenComplete {
		private final static String TAG = "RemoteNotificationOnUpdateTokenComplete";

		public void onSuccess() {
			MLog.v(TAG, "Updated remote notification token.");
		}

		public void onError(com.ralnevan.android.Error error) {
			MLog.e(TAG, error.toString());
		}
	}

	/**
	 * Handed to createOAuthParams, where only ON_RESUME changes the request (on_resume=1); every
	 * other value yields the same parameters.
	 */
	private enum State {
		DEFAULT,
		ON_LOGIN,
		ON_LAUNCH,
		ON_RESUME,
		ON_INIT
	}

	/**
	 * Same key that onResume reads from the launching intent and then removes.
	 */
	static final String EXTRA_KEY = "RALNEVAN_API_CALL";

	/**
	 * Order matters here: the dialog must exist before reportInitializeWithHttpClient reads its
	 * WebView user agent, and the cookies must be written before that report copies them. Only
	 * setupLoginDialog can throw SDKException out of the constructor.
	 */
	public JPLoginController() throws SDKException {
		MLog.v(TAG, "constructor of JPLoginController called");
		// Captured so the listener starts with this activity and does not rebuild the dialogs when
		// the same activity first resumes.
		final Activity currentActivity = ActivityStorage.getInstance().getCurrent();
		setupLoginDialog(currentActivity);
		mIsPendingUpdateToken = false;
		mShouldUpdateTokenOnResume = false;
		mHasBackedFromDashboard = false;

		setSDKCookies();
		if (Platform.isJP()) {
			reportInitializeWithHttpClient();
		}
		mIsWaitingLoginComplete = false;
		mAllowedHosts = new ArrayList<String>();
		mInternalHosts = new ArrayList<String>();
		mLoginStatus =  LoginSequence.NOT_IN_SEQUENCE;
		// On each resume of a different activity, the dialogs are rebuilt against it; a failure is
		// only logged and the old dialogs stay in the fields.
		ActivityStorage.getInstance().addActivityStateListener(
				new ActivityStorage.NullActivityStateListener() {
					private Activity mCurrentActivity = currentActivity;
					@Override
					public void onResume(Activity activity) {
						if (mCurrentActivity != activity) {
							mCurrentActivity = activity;
							try {
								setupLoginDialog(activity);
							} catch (SDKException e) {
								MLog.e(TAG, "cannot setup LoginDialog.", e);
							}
						}
						// Only a PAUSED splash is resumed; a SHOWING or HIDDEN one is left alone.
						boolean splashScreenResuming =
								(mSplashScreen != null &&
								mSplashScreen.getState() == SplashScreen.PAUSED);
						if (splashScreenResuming) {
							mSplashScreen.resume();
						}
					}
				});
		// Receives the url_command broadcasts sent under RalnevanProxyActivity's action; commands
		// with no url_command or no path are dropped.
		IntentFilter filter = new IntentFilter();
		filter.addAction(RalnevanProxyActivity.getBroadcastAction());
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String urlCommand = intent.getStringExtra("url_command");
				if (urlCommand == null) {
					MLog.d(TAG, "Cannot get url_command");
					return;
				}
				Uri incomingUri = Uri.parse(urlCommand);
				String path = incomingUri.getPath();
				if (path == null) {
					MLog.d(TAG, "Cannot get path");
					return;
				}
				// Only the /sso_response path is acted on; any other path is ignored.
				if (path.equals("/sso_response")) {
					LoadUrlOption loadOpt = new LoadUrlOption();
					loadOpt.showWebView = true;
					loadOpt.showProgress = true;
					loadOpt.checkTimeout = false;
					loadOpt.waitingForNgCommand = false;
					// Cleared so the onResume that follows the SSO round trip does not start a
					// token refresh alongside the SSO login load.
					JPLoginController.this.mShouldUpdateTokenOnResume = false;

					// A redirect_uri sent with the command is used as given. Otherwise the URL is
					// built from the SSL web URL plus /_lg?sso=end, with provider and token
					// URL-encoded; for example provider "a b" adds "&provider=a+b".
					String redirectUri = incomingUri.getQueryParameter("redirect_uri");
					if (redirectUri == null) {
						try {
							// If ServerConfig cannot supply the URL, the command is dropped
							// without loading anything.
							redirectUri = ServerConfig.getInstance().getSslWebUrl() + "/_lg?sso=end";
						} catch (SDKException e) {
							e.printStackTrace();
							return;
						}

						String provider = incomingUri.getQueryParameter("provider");
						if (provider != null) {
							try {
								redirectUri += "&provider=" + URLEncoder.encode(provider, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								// Do nothing
							}
						}

						String token = incomingUri.getQueryParameter("token");
						if (token != null) {
							try {
								redirectUri += "&token=" + URLEncoder.encode(token, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								// Do nothing
							}
						}
					}
					// The chosen URL is loaded into the visible dialog only if it has an http or
					// https scheme and a host that isAllowedHost accepts.
					if (isAllowedUrlForSsoRedirect(redirectUri)) {
						loadUrl(redirectUri, loadOpt);
					} else {
						MLog.e(TAG, "Could not load the URL as SSO response." + redirectUri);
					}
				}
			}
		};
		setReceiver(br, filter);
	}

	/**
	 * Dialogs still showing are dismissed before being replaced so no window stays on the old
	 * context. The new login dialog starts non-cancelable until showLoginDialog applies the
	 * caller's choice. The new info dialog has none of the listeners showInformationDialog sets
	 * until it is shown again.
	 */
	public void setupLoginDialog(Context context) throws SDKException {
		MLog.d(TAG, "setting up LoginDialog for " + context);
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
		mLoginDialog = new JPLoginDialog(context);
		mLoginDialog.setCancelable(false);

		if (mInfoDialog != null && mInfoDialog.isShowing()) {
			mInfoDialog.dismiss();
		}
		mInfoDialog = new InformationDialog(context);
	}

	@Override
	public void setConsumerInfo (String key, String secret) {
		// The secret is masked in the log; only the key is printed.
		MLog.v(TAG, "on setConsumerInfo(" + key + ",***)");
		Session.getInstance().setConsumer(key, secret);
	}

	private void clearAuthToken() {
		MLog.v(TAG, "on clearAuthToken()");
		// Empty strings rather than null are stored, so the next signed request starts with an
		// empty token.
		Session.getInstance().setToken("","");
	}

	@Override
	public void setAuthToken(String token, String secret, int expiresIn) {
		MLog.v(TAG, "on setAuthToken(" + token + ",***)");
		Session.getInstance().setToken(token,secret);
		// Send the remote notification token if the server asked for it.
		_updateRemoteNotificationToken();

		// Reserve next token updating.
		kickTokenUpdater(expiresIn);
	}

	@Override
	public void checkLoginStatus() throws SDKException {
		MLog.v(TAG, "checking login status");

		clearAuthToken();
		setSDKCookies();

		mLoginStatus = LoginSequence.STARTED;
		mIsWaitingLoginComplete = true;

		// These stay empty if encoding fails, but UTF-8 is a charset every Java runtime must
		// support, so the catch is not reached in practice.
		String enc_sdk_type = "";
		String enc_package_name = "";

		try {
			enc_sdk_type = URLEncoder.encode(EventBase.getSdkType(), "UTF-8");
			Activity currentActivity = ActivityStorage.getInstance().getCurrent();
			// getCurrent() must return an activity here; its package name is sent to the server.
			enc_package_name = URLEncoder.encode(currentActivity.getComponentName().getPackageName(), "UTF-8");
		}catch (UnsupportedEncodingException e) {
			// do nothing...
		}

		String method = "GET";
		String url = ServerConfig.getInstance().getSslWebUrl() + "/_sdk_chk_and_auth";
		OAuth oauth = new OAuth();
		// ON_LAUNCH yields the same parameters as DEFAULT: on_launch and on_resume empty, plus
		// game_id.
		TreeMap<String, String> xoauth_params = createOAuthParams(State.ON_LAUNCH);

		// When Platform.isKR() is true, the package name and three device identifiers are added;
		// otherwise only the SP_SDK_* fields below are sent.
		if (Platform.isKR()) {
			xoauth_params.put("package_name", enc_package_name);
			String deviceId = Platform.getInstance().getDeviceId();
			String androidId = Platform.getInstance().getAndroidId();
			String macAddress = Platform.getInstance().getMacAddress();
			xoauth_params.put("device_id", deviceId);
			xoauth_params.put("android_id", androidId);
			xoauth_params.put("mac_address", macAddress);
		}
		// These names match cookies written by setSDKCookies, so the server receives the values
		// both ways.
		xoauth_params.put("SP_SDK_BUNDLE_IDENTIFIER",enc_package_name);
		xoauth_params.put("SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER", EventBase.getSdkMbgBundleIdentifier());
		xoauth_params.put("SP_SDK_TYPE",enc_sdk_type);
		xoauth_params.put("SP_SDK_NOTIFICATION_TOKEN_TYPE", "GCM");

		// Every parameter must already be in the map when completeRequest runs, and it gets the
		// same method and bare URL that the request uses.
		oauth.setCredentials(Session.getInstance().getCredentials());
		oauth.completeRequest(method, url, xoauth_params);
		url = url+"?"+oauth.getQueryStrings();
		LoadUrlOption loadOpt = new LoadUrlOption();
		// Both flags off so the check runs with no visible page or progress indicator.
		loadOpt.showWebView = false;
		loadOpt.showProgress = false;
		loadOpt.checkTimeout = false;
		loadOpt.waitingForNgCommand = false;
		loadUrl(url, loadOpt);
	}

	/**
	 * Drops the current token and loads a hidden signed GET to /_sdk_auth with the ngcore callback
	 * URI. Login completion calls it with ON_LOGIN and the refresh timer with DEFAULT.
	 */
	public void getAccessToken(State state) throws SDKException {
		MLog.v(TAG, "getting access token");

		clearAuthToken();

		String enc_package_name = "";

		try {
			Activity currentActivity = ActivityStorage.getInstance().getCurrent();
			enc_package_name = URLEncoder.encode(currentActivity.getComponentName().getPackageName(), "UTF-8");
		}catch (UnsupportedEncodingException e) {
			// do nothing...
		}
		// Cookies are refreshed after the token is cleared, just before the request is signed.
		setSDKCookies();
		String method = "GET";
		String url = ServerConfig.getInstance().getSslWebUrl() + "/_sdk_auth";
		OAuth oauth = new OAuth();
		TreeMap<String, String> xoauth_params = createOAuthParams(state);

		if (Platform.isKR()) {
			xoauth_params.put("package_name", enc_package_name);
		}

		xoauth_params.put("oauth_callback", "ngcore:///oauth_callback");
		oauth.setCredentials(Session.getInstance().getCredentials());
		oauth.completeRequest(method, url, xoauth_params);
		url = url+"?"+oauth.getQueryStrings();
		LoadUrlOption loadOpt = new LoadUrlOption();
		loadOpt.showWebView = false;
		loadOpt.showProgress = false;
		loadOpt.checkTimeout = false;
		loadOpt.waitingForNgCommand = false;
		loadUrl(url, loadOpt);
	}

	/**
	 * Unlike getAccessToken, this keeps the current token and sends no callback parameter; it
	 * loads /_sdk_chk2 and is used by onResume with ON_RESUME.
	 */
	public void updateAccessToken(State state) throws SDKException {
		MLog.v(TAG, "getting access token");
		setSDKCookies();
		String method = "GET";
		String url = ServerConfig.getInstance().getSslWebUrl() + "/_sdk_chk2";
		OAuth oauth = new OAuth();
		TreeMap<String, String> xoauth_params = createOAuthParams(state);
		oauth.setCredentials(Session.getInstance().getCredentials());
		oauth.completeRequest(method, url, xoauth_params);
		url = url+"?"+oauth.getQueryStrings();
		LoadUrlOption loadOpt = new LoadUrlOption();
		loadOpt.showWebView = false;
		loadOpt.showProgress = false;
		loadOpt.checkTimeout = false;
		loadOpt.waitingForNgCommand = false;
		loadUrl(url, loadOpt);
	}

	/**
	 * Example: ON_RESUME gives {game_id=<app id>, on_launch="", on_resume="1"}, with keys kept in
	 * sorted order by the TreeMap.
	 */
	private TreeMap<String, String> createOAuthParams(State state) {
		TreeMap<String, String> xoauth_params = new TreeMap<String, String>();
		xoauth_params.put("on_launch", "");
		xoauth_params.put("on_resume", state == State.ON_RESUME ? "1" : "");
		xoauth_params.put("game_id", Platform.getInstance().getAppId());
		return xoauth_params;
	}

	/**
	 * Set the cookie which indicates that this device is SDK.
	 */
	@Override
	public void setSDKCookies() {
		String appId  = Platform.getInstance().getAppId();
		int versionCode = Platform.getInstance().getAppVersion();

		final String baseUrl;
		final String cookieDomain;
		try {
			baseUrl = ServerConfig.getInstance().getWebUrl() + "/";
			cookieDomain = "." + ServerConfig.getInstance().getWebHost();
		} catch (SDKException e) {
			MLog.e(TAG, "ServerConfig is not initialized:", e);
			return;
		}

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(baseUrl, "SP_SDK_DEVICE_ID=" + EventBase.getDeviceIdHash() + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_TYPE=" + EventBase.getSdkType() + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_VERSION=" + Ralnevan.getSdkVersion() + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_GAME_ID=" + appId + ";domain=" + cookieDomain);

		Activity currentActivity = ActivityStorage.getInstance().getCurrent();
		String packageName = currentActivity.getComponentName().getPackageName();
		cookieManager.setCookie(baseUrl, "SP_SDK_ANDROID_PACKAGE=" + packageName + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_BUNDLE_IDENTIFIER=" + packageName + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER="+EventBase.getSdkMbgBundleIdentifier() + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_APP_IDENTIFIER=android:" + packageName + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_A_ID=" + EventBase.getAndroidId() + ";domain=" + cookieDomain);
		cookieManager.setCookie(baseUrl, "SP_SDK_VERSION_CODE=" + versionCode + ";domain=" + cookieDomain);
		// The boolean is written as the text true or false.
		cookieManager.setCookie(baseUrl, "SP_SDK_PLAYABLE_WITHOUT_LOGIN=" + Platform.getInstance().isPlayableWithoutLogin() + ";domain=" + cookieDomain);
		String install_referrer = TrackingReceiver.getInstallReferrer(ActivityStorage.getInstance().getCurrent());
		if (install_referrer != null) {
			// The install referrer cookie is written only when TrackingReceiver has one.
			cookieManager.setCookie(baseUrl, "SP_SDK_INSTALL_REFERRER=" + install_referrer + ";domain=" + cookieDomain);
		}
		MLog.v(TAG, baseUrl + "'s cookies:" + cookieManager.getCookie(baseUrl));
	}

	private void setInformationDialogEnabled(boolean isEnabled) {
		mIsInformationDialogEnabled = isEnabled;
	}

	/**
	 * Synchronized with showLoginDialog so the two dialogs are not switched at the same time. The
	 * page is the web URL plus the path stored by parseInfoView.
	 */
	public synchronized void showInformationDialog() throws SDKException {
		final String url = ServerConfig.getInstance().getWebUrl() + mInfoDialogUrl;

		// A dialog still showing is closed before the page is reloaded into it.
		if(mInfoDialog != null && mInfoDialog.isShowing()) {
			mInfoDialog.dismiss();
		}

		mInfoDialog.loadUrl(url);
		mInfoDialog.show();
		// Cancelling the info dialog continues login as if it had completed, using the user id
		// already in Session.
		mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					LoginController.getInstance().onLoginComplete(Session.getInstance().getUserId());
				} catch (SDKException e) {
					e.printStackTrace();
				}
			}
		});
		// Any close, cancel included, clears the flag so the next showLoginDialog shows the real
		// login page.
		mInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setInformationDialogEnabled(false);
			}
		});
		MLog.v(TAG, "popup url: " + url);
	}

	@Override
	public synchronized void showLoginDialog(boolean cancelable) throws SDKException {
		setSDKCookies();
		if (!mIsInformationDialogEnabled) {
			mIsWaitingLoginComplete = true;

			String url = ServerConfig.getInstance().getSslWebUrl() + "/_lg?user_upgradable=true";
			if (Platform.isJP()) {
				url += "&sso=begin";
			}
			LoadUrlOption loadOpt = new LoadUrlOption();
			loadOpt.showWebView = true;
			loadOpt.showProgress = true;
			loadOpt.checkTimeout = false;
			loadOpt.waitingForNgCommand = false;
			mLoginDialog.setCancelable(cancelable);
			loadUrl(url, loadOpt);
		} else {
			dismissLoginDialog();
			showInformationDialog();
		}
	}

	/**
	 * Safe to call before the dialog exists or while it is hidden.
	 */
	public synchronized void dismissLoginDialog() {
		if(mLoginDialog!=null){
			if (mLoginDialog.isShowing()) {
				mLoginDialog.dismiss();
			}
		}
	}

	@Override
	public void onLoginRequired() {
		Set<Ralnevan.PlatformListener> listeners = Platform.getInstance().clonePlatformListeners();
		if(listeners!=null){
			for (Ralnevan.PlatformListener listener : listeners) {
				listener.onLoginRequired();
			}
		}
	}

	private static void _updateToken(String registrationId, final OnUpdateRemoteNotificationTokenComplete onComplete) {
		String hashDeviceId = Crypt.sha1Hex(Platform.getInstance().getDeviceId());
		JPRemoteNotificationToken tokenObject = new JPRemoteNotificationToken(registrationId, hashDeviceId, Platform.getInstance().getCanonicalizedBundleIdentifier(),  "GCM");
		try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false);
			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			params.put("userId", "@me");
			params.put("token", tokenObject.toJsonObject());

			ralnevanHttpClient.sendJsonRpcRequest("remotenotification.updateToken", params, new UpdateRemoteNotificationTokenResponseHandler(onComplete));
		} catch (JSONException e) {
			onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}

	/**
	 * Acts only while the server has asked for an update. With a registration id already known, it
	 * sends it now and clears the flag; with an empty id, it registers a local receiver that sends
	 * once a REGISTRATION event brings one. The flag stays set until a send, so a later
	 * setAuthToken can try again.
	 */
	private void _updateRemoteNotificationToken() {
		String registrationId = C2DMBaseReceiver.getRegistrationId();
		// getRegistrationId must not return null, since its length is read in both branches and in
		// the log.
		if (mIsPendingUpdateToken) {
			if (registrationId.length() > 0) {
				// Try to update registration id to the server side if exists.
				_updateToken(registrationId, new OnUpdateRemoteNotificationTokenComplete());
				MLog.v(TAG, "Sending registration id to send to the server.");
				mIsPendingUpdateToken = false;
			} else {
				// Try to update registration id after GCM returns registration id.
				IntentFilter gcmFilter = new IntentFilter();
				gcmFilter.addAction(C2DMBaseReceiver.getBroadcastAction());
				// The previous receiver is unregistered first so at most one waits for the
				// registration event.
				if (mReceiverForGCMResponse != null) {
					LocalBroadcastManager.getInstance(ActivityStorage.getInstance().getCurrent().getApplicationContext()).unregisterReceiver(mReceiverForGCMResponse);
				}
				mReceiverForGCMResponse = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String regId = C2DMBaseReceiver.getRegistrationId();
						String gotPath = intent.getStringExtra("event_type");

						// All three conditions must hold. After sending, the receiver unregisters
						// itself and clears the flag, so a repeated broadcast does not send twice.
						if (gotPath.equals("REGISTRATION") && regId.length() > 0 && mIsPendingUpdateToken) {
							MLog.v(TAG, "Retry sending registration id to send to the server.");
							_updateToken(regId, new OnUpdateRemoteNotificationTokenComplete());
							Activity currentActivity = ActivityStorage.getInstance().getCurrent();
							LocalBroadcastManager.getInstance(currentActivity.getApplicationContext()).unregisterReceiver(mReceiverForGCMResponse);
							mIsPendingUpdateToken = false;
						}
					}
				};

				Activity currentActivity = ActivityStorage.getInstance().getCurrent();
				LocalBroadcastManager.getInstance(currentActivity.getApplicationContext()).registerReceiver(mReceiverForGCMResponse, gcmFilter);
			}
		}

		MLog.v(TAG, "registration_id length=" + registrationId.length() + " isPendingUpdateToken=" + mIsPendingUpdateToken);
	}

	// onLoginComplete() is called when showing login dialog and the user login process is completed.
	@Override
	public void onLoginComplete(String userId) {
		dismissLoginDialog();
		mLoginStatus = LoginSequence.LOGIN_DONE;
		try {
			getAccessToken(State.ON_LOGIN);
		} catch (SDKException e) {
			MLog.e(TAG, "getAccessToken error:", e);
		}
	}

	// onAlreadyLoggedIn() is called when there's no need to start the user login process because user is logged in.
	public void onAlreadyLoggedIn(String userId) {
		dismissLoginDialog();
		mLoginStatus = LoginSequence.LOGIN_DONE;
		try {
			getAccessToken(State.ON_LOGIN);
		} catch (SDKException e) {
			MLog.e(TAG, "getAccessToken error:", e);
		}
	}

	@Override
	public void onLoginCancel() {
		// Returning to NOT_IN_SEQUENCE means a later callback carrying no_reload is not skipped.
		mLoginStatus =  LoginSequence.NOT_IN_SEQUENCE;
		Set<Ralnevan.PlatformListener> listeners = Platform.getInstance().clonePlatformListeners();
		if(listeners!=null){
			for (Ralnevan.PlatformListener listener : listeners) {
				listener.onLoginCancel();
			}
		}
	}

	@Override
	public void onLoginError(com.ralnevan.android.Error error) {
		mLoginStatus =  LoginSequence.NOT_IN_SEQUENCE;
		Set<Ralnevan.PlatformListener> listeners = Platform.getInstance().clonePlatformListeners();
		if(listeners!=null){
			for (Ralnevan.PlatformListener listener : listeners) {
				listener.onLoginError(error);
			}
		}
	}

	/**
	 * An error counts as absent when the key is missing, empty or "null"; a JSON null reads as
	 * "null" through optString. Credentials go to onTokenUpdated with a fixed 3600-second
	 * lifetime, which means a refresh every 2700 seconds. A present error becomes a 500 "invalid
	 * sign" login error. Malformed JSON is only logged and no listener is told.
	 */
	public void parseCredentialsInfo(String credentialsJson) {
		try {
			JSONObject json = new JSONObject(credentialsJson);
			String error = json.optString("error", null);
			// The has() test comes first, so error, which is null when the key is missing, is only
			// dereferenced when the key exists.
			if(!json.has("error")||error.equals("")||error.equals("null")){
				MLog.v(TAG, "credentials json has no error");
				// Without a credentials object, nothing is stored and no listener is called.
				if(json.has("credentials")){
					JSONObject obj = json.getJSONObject("credentials");
					String token = obj.getString("oauth_token");
					String secret = obj.getString("oauth_token_secret");
					MLog.v(TAG, "successfully loading token " + token);
					onTokenUpdated(token, secret, 3600, "");
				}
			}else{
				MLog.e(TAG, "credentials json has some error:");
				MLog.v(TAG, "json is " + json);
				onLoginError(new com.ralnevan.android.Error(500,"invalid sign"));
			}
		} catch (JSONException e) {
			MLog.e(TAG, "parse error...");
			MLog.v(TAG, " credentialsJson is "+ credentialsJson);
		}
	}

	public void parseAppInfo(String appinfoJson) {
	}
	
	/**
	 * Despite its parameter name, the input is a JSON array. Any element of type
	 * remote_notification_token_update sets the pending flag, which is never cleared here. A parse
	 * error or a non-object element is caught and ends the scan, so later elements are not
	 * checked.
	 */
	private void parseFeedbacks(String urlGot) {
		try {
			JSONArray jArr = new JSONArray(urlGot);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jArrData = (JSONObject)jArr.get(i);
				if (jArrData.has("type") && jArrData.getString("type").equals("remote_notification_token_update")) {
					mIsPendingUpdateToken = true;
				}
			}
		} catch (Exception e) {
			MLog.e(TAG,"json serialize error:", e);
		}
	}
	
	/**
	 * Replaces the whole list with the comma-separated entries. Entries are neither trimmed nor
	 * lower-cased, so they must match the lower-cased host exactly as sent. When Platform.isKR()
	 * is true, one fixed host is appended.
	 */
	public void parseAllowedHosts(String allowed) {
		mAllowedHosts.clear();
		String[] hosts = allowed.split(",");
		for (String host: hosts) {
			mAllowedHosts.add(host);
		}
		if (Platform.isKR()) {
			mAllowedHosts.add("daum.net");
		}
		for(String tmp: mAllowedHosts) {
			MLog.v(TAG, "allowed_hosts:" + tmp);
		}
	}

	/**
	 * Example: {"enabled":1,"url":"/info"} returns true and stores "/info"; a missing url stores
	 * "". A missing or non-integer enabled, or bad JSON, is logged, returns false and leaves the
	 * stored path unchanged.
	 */
	public boolean parseInfoView(String infoJson) {
		boolean requireInfoView = false;
		try {
			JSONObject json = new JSONObject(infoJson);
			if(json.getInt("enabled")>0){
				requireInfoView = true;
			}else{
				requireInfoView = false;
			}
			if (requireInfoView) {
				mInfoDialogUrl = json.optString("url");
			}
		}catch ( Exception e) {
			MLog.e(TAG,"json parse error:", e);
		}
		return requireInfoView;
	}

	@Override
	public boolean isAllowedHost(String host) {
		if (mInternalHosts.isEmpty()) {
			final String webHost;
			try {
				webHost = ServerConfig.getInstance().getWebHost();
			} catch (SDKException e) {
				MLog.e(TAG, "Ralnevan is not initialized.", e);
				return false;
			}

			// The sixteen internal names are subdomain prefix, then domain prefix, then web host;
			// with web host example.com they include example.com, ssl.pf.example.com and
			// sp.kt.example.com.
			String[] domains = { "", "pf.", "kt.", "ff." };
			String[] subdomains = { "", "ssl.", "sp.", "ssl.sp." };

			for (int i = 0; i < domains.length; ++i) {
				for (int j = 0; j < subdomains.length; ++j) {
					mInternalHosts.add(subdomains[j] + domains[i] + webHost);
				}
			}
		}

		for (String target : mInternalHosts) {
			if (host.equals(target)) {
				MLog.v(TAG, host + " == " + target);
				return true;
			}
			MLog.v(TAG, host + " != " + target);
		}
		int hostLen = host.length();

		for (String target : mAllowedHosts) {
			int targetLen = target.length();
			// A target longer than the host cannot match.
			if (hostLen < targetLen) {
				MLog.v(TAG, host + " != " + target);
			} else if (hostLen == targetLen) {
				if (host.equals(target)) {
					MLog.v(TAG, host + " == " + target);
					return true;
				}
				MLog.v(TAG, host + " != " + target);
			} else if (host.endsWith("."+ target)) {
				MLog.v(TAG, host + " == " + target);
				return true;
			} else {
				MLog.v(TAG, host + " != " + target);
			}
		}
		return false;
	}

	/**
	 * Handles the session callback from the server: stores the user info,
	 * then continues the login sequence according to the received flags.
	 */
	@Override
	public void handleSessionResponse(String url) throws SDKException {

		// The callback's parameters, read by key from the resulting bundle, decide every step
		// below.
		Bundle urlBundle = UrlUtils.parseUrl(url);

		MLog.v(TAG, "urlBundle=" + urlBundle);

		// The previous status is saved before being overwritten, because only a callback that
		// arrives during a sequence may skip work through no_reload.
		LoginSequence prevLoginStatus = mLoginStatus;
		mLoginStatus = LoginSequence.CALLBACK_RECEIVED;

		// User id and hash are stored whenever present, before any branch runs, so even a
		// no_reload callback updates them.
		final String userId = urlBundle.getString("user_id");
		if (userId != null) {
			Session.getInstance().setUserId(userId);
		}
		final String userIdHash = urlBundle.getString("user_id_hash");
		if (userIdHash != null) {
			Session.getInstance().setUserIdHash(userIdHash);
		}
		// Feedbacks are parsed before the branches because the logged_in branch reaches
		// setAuthToken, which reads the pending-token flag set here.
		final String feedbacks = urlBundle.getString("feedbacks");
		if (feedbacks != null) {
			parseFeedbacks(feedbacks);
		}
		final String allowed_hosts = urlBundle.getString("allowed_hosts");
		if (allowed_hosts != null) {
			parseAllowedHosts(allowed_hosts);
		}
		// The popup is enabled only when the server enables it and shouldOpenPopup allows it;
		// without info_view the previous flag is kept.
		final String info_view = urlBundle.getString("info_view");
		if (info_view != null) {
			int info_view_enabled = 0;
			boolean enabled = parseInfoView(info_view);
			if (shouldOpenPopup() && enabled) {
				info_view_enabled = 1;
			}
			setInformationDialogEnabled(info_view_enabled > 0);
		}

		// Only the first matching flag is handled, in this order: no_reload, please_login,
		// login_complete, logged_in with credentialsInfo, already_login.
		if (prevLoginStatus != LoginSequence.NOT_IN_SEQUENCE && urlBundle.containsKey("no_reload")) {
			MLog.v(TAG, "There is no_reload param.  Nothing to do.");
		} else if (urlBundle.containsKey("please_login")) {
			MLog.v(TAG, "please_login received");

			// For other_user, the login page opens in the visible dialog; otherwise listeners are
			// told that login is required.
			if (urlBundle.containsKey("other_user")) {
				String loginUrl = ServerConfig.getInstance().getSslWebUrl() + "/_lg?user_upgradable=true";
				if (Platform.isJP()) {
					loginUrl += "&sso=begin";
				}
				LoadUrlOption loadOpt = new LoadUrlOption();
				loadOpt.showWebView = true;
				loadOpt.showProgress = true;
				loadOpt.checkTimeout = false;
				loadOpt.waitingForNgCommand = false;
				loadUrl(loginUrl, loadOpt);
			} else {
				onLoginRequired();
			}

		} else if(urlBundle.containsKey("login_complete")) {
			MLog.v(TAG, "login_complete: user_id=[" + userId + "]");

			onLoginComplete(userId);

		} else if(urlBundle.containsKey("logged_in") && urlBundle.containsKey("credentialsInfo")) {
			// With the info dialog enabled, listeners are told login is required, and the next
			// showLoginDialog then shows the info dialog because of this flag.
			if (mIsInformationDialogEnabled) {
				MLog.v(TAG, "to show the info view, invoking onLoginRequired().");
				onLoginRequired();
			} else {
				MLog.v(TAG, "updating credentials info...");
				final String credentialInfo = urlBundle.getString("credentialsInfo");
				final String appInfo = urlBundle.getString("appInfo");
				// The old token is cleared first, so if parsing fails no stale token stays in
				// Session.
				clearAuthToken();
				parseCredentialsInfo(credentialInfo);
				parseAppInfo(appInfo);
				dismissLoginDialog();
			}
		} else if(urlBundle.containsKey("already_login")) {
			if (mIsInformationDialogEnabled) {
				onLoginRequired();
			} else {
				MLog.v(TAG, "already_login: user_id=[" + userId + "]");
				dismissLoginDialog();
				MLog.v(TAG, "already_login received");
				onAlreadyLoggedIn(userId);
			}
		}
		// Runs after every branch, so a return from the dashboard affects only the next callback's
		// popup decision.
		mHasBackedFromDashboard = false;
	}

	/**
	 * The info popup is allowed only while neither the login dialog nor a partial view is showing
	 * and the app has not just come back from the dashboard.
	 */
	private boolean shouldOpenPopup() {
		boolean isLoginDialogShowing = (mLoginDialog != null && mLoginDialog.isShowing());
		boolean isPartialViewShowing = PartialViewController.getInstance().isPartialViewShowing();
		return (!isLoginDialogShowing && !isPartialViewShowing && !mHasBackedFromDashboard);
	}

	@Override
	public void handleTokenUpdateResponse(String url) {
		dismissLoginDialog();
		Bundle urlBundle = UrlUtils.parseUrl(url);
		final String userId = urlBundle.getString("user_id");
		if (userId != null) {
			Session.getInstance().setUserId(userId);
		}
		final String token = urlBundle.getString("oauth_token");
		final String tokenSecret = urlBundle.getString("oauth_token_secret");
		final int expiresIn = Integer.parseInt(urlBundle.getString("oauth_expires_in"));
		final String appInfo = urlBundle.getString("app_info");
		MLog.v(TAG,"at handleTokenUpdateResponse:token" + token + ":appInfo:" + appInfo);
		onTokenUpdated(token, tokenSecret, expiresIn, appInfo);
	}

	@Override
	public void handleSsoLoginResponse(String url) throws SDKException {
		handleSessionResponse(url);
	}

	@Override
	public void handleLoginCancelResponse(String url) throws SDKException {
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.cancel();
		}
	}

	@Override
	public void handleLaunchingResponse(String url) {
		Bundle urlBundle = UrlUtils.parseUrl(url);
		MLog.v(TAG, "urlBundle=" + urlBundle);
		if (urlBundle.containsKey("url")) {
			String url_str = urlBundle.getString("url");
			Uri uri = Uri.parse(url_str);
			Intent intentToLaunch = new Intent(Intent.ACTION_VIEW, uri);
			Activity currentActivity = ActivityStorage.getInstance().getCurrent();
			PackageManager packageManager = currentActivity.getPackageManager();
			List<ResolveInfo> installAppList = packageManager.queryIntentActivities(intentToLaunch, 0);
			MLog.d(TAG,"installAppList"+ installAppList);

			List<String> packageNameList = new ArrayList<String>();
			for (ResolveInfo resolveInfo : installAppList) {
				packageNameList.add(resolveInfo.activityInfo.packageName);
			}
			String[] packageNameToCheck = null;
			if (urlBundle.containsKey("packages")) {
				String packages = urlBundle.getString("packages");
				// An empty packages value counts as no list.
				if (packages != null && packages.length() > 0) {
					packageNameToCheck = packages.split(":");
				}
			}
			int can_launch = 0;
			if (packageNameToCheck != null) {
				for (int i = 0; i < packageNameToCheck.length; i++) {
					MLog.d(TAG,"packageName="+ packageNameToCheck[i]);
					if (packageNameList.contains(packageNameToCheck[i])) {
						can_launch = i+1;
						break;
					}
				}
			} else if(packageNameList.size() > 0) {
				can_launch = 1;
			}
			String canLaunchJs = "javascript:can_launch("+ can_launch + ");";
			LoadUrlOption loadOpt = new LoadUrlOption();
			loadOpt.showWebView = true;
			loadOpt.showProgress = true;
			loadOpt.checkTimeout = true;
			loadOpt.waitingForNgCommand = false;
			loadUrl(canLaunchJs, loadOpt);
		}
	}

	@Override
	public void handleOutgoingResponse(String url) {
		Bundle urlBundle = UrlUtils.parseUrl(url);
		MLog.v(TAG, "urlBundle=" + urlBundle);
		if (urlBundle.containsKey("url")) {
			Activity currentActivity = ActivityStorage.getInstance().getCurrent();

			String url_str = urlBundle.getString("url");
			Uri uri = Uri.parse(url_str);

			Intent intentToLaunch = new Intent(Intent.ACTION_VIEW, uri);
			String appId = Platform.getInstance().getAppId();
			String ralnevanScheme;
			if (Platform.isKR()) {
				ralnevanScheme = "ralnevan-kr";
			} else {
				ralnevanScheme = "ralnevan-jp";
			}
			// A scheme of the form "ralnevan-jp-<appId>" (or "ralnevan-kr-<appId>") points back at
			// this game. It is treated as the end of login and no activity is started.
			if (intentToLaunch.getScheme().equals(ralnevanScheme+"-" + appId)) {
				try {
					LoginController.getInstance().onLoginComplete(Session.getInstance().getUserId());
				} catch(SDKException e) {
					MLog.e(TAG, "Ralnevan is not initialized.");
				}
			} else {
				// Only the bare ralnevan scheme gets this app's package name appended, plus a fixed
				// class name on KR, before the intent is rebuilt.
				if (intentToLaunch.getScheme().equals(ralnevanScheme)) {
					// The additions start with "&" and are not encoded, so url_str must already
					// carry a query; for example "...?a=1" becomes "...?a=1&packageName=<this
					// app's package>".
					url_str += "&packageName="+ currentActivity.getPackageName();
					if (Platform.isKR()) {
						final String className = "jp.dena.ralnevan.android.RalnevanActivity";
						url_str += "&className="+ className;
					}
					uri = Uri.parse(url_str);
					intentToLaunch = new Intent(Intent.ACTION_VIEW, uri);
				}
				MLog.v(TAG,"handleNgcoreCommand out uri="+ uri);
				MLog.v(TAG,"handleNgcoreCommand out intent="+ intentToLaunch);

				PackageManager packageManager = currentActivity.getPackageManager();
				List<ResolveInfo> installAppList = packageManager.queryIntentActivities(intentToLaunch, 0);
				MLog.d(TAG,"installAppList"+ installAppList);

				List<String> packageNameList = new ArrayList<String>();
				for (ResolveInfo resolveInfo : installAppList) {
					packageNameList.add(resolveInfo.activityInfo.packageName);
					MLog.d(TAG," packageNameList.add("+ resolveInfo.activityInfo.packageName);
				}
				String[] packageNameToCheck = null;
				if (urlBundle.containsKey("packages")) {
					String packages = urlBundle.getString("packages");
					if (packages != null && packages.length() > 0) {
						packageNameToCheck = packages.split(":");
					}
				}
				if (packageNameToCheck != null) {
					for (int i = 0; i < packageNameToCheck.length; i++) {
						MLog.d(TAG,"startActivity packageName="+ packageNameToCheck[i]);
						if (packageNameList.contains(packageNameToCheck[i])) {
							MLog.d(TAG,"startActivity packageName found");
							// setPackage restricts the intent to that package, so the chooser
							// cannot pick another app.
							intentToLaunch.setPackage(packageNameToCheck[i]);
							RalnevanProxyActivity.startActivityViaProxy(currentActivity, intentToLaunch);
							return;
						}
					}
				} else if(packageNameList.size() > 0) {
					RalnevanProxyActivity.startActivityViaProxy(currentActivity, intentToLaunch);
				}
			}
		}
	}

	@Override
	public void handleServerLogout(String url) {
		deleteUserSession();
		eraseSdkCookie();
		setSDKCookies();
	}

	/**
	 * The token is always stored and the refresh timer always restarted. Listeners, the ad user-id
	 * report and the badge check run only while a login flow is awaited, and the flag is cleared
	 * afterwards so later refreshes stay silent.
	 */
	public void onTokenUpdated(String token, String secret, int expiresIn, String appInfo) {
		setAuthToken(token, secret, expiresIn);
		parseAppInfo(appInfo);
		if (mIsWaitingLoginComplete) {
			Platform.getInstance().sendUserIdForAd();
			Set<Ralnevan.PlatformListener> listeners = Platform.getInstance().clonePlatformListeners();
			if (listeners != null) {
				for (Ralnevan.PlatformListener listener : listeners) {
					listener.onLoginComplete(Session.getInstance().getUserId());
				}
			}
			try {
				// A RuntimeException from the badge check is swallowed so it cannot stop the flag
				// from being cleared.
				CommunityButtonController.getInstance().checkNotificationBadge();
			} catch (RuntimeException e) {
				MLog.d(TAG, "Could not update notification badge.");
			}
			mIsWaitingLoginComplete = false;
		}
	}

	@Override
	public void onPause() {
		mLoginDialog.onPause();
		stopTokenUpdater();
		boolean isPausingSplashScreen = (mSplashScreen != null) &&
				(mSplashScreen.getState() == SplashScreen.SHOWING);
		if (isPausingSplashScreen) {
			mSplashScreen.pause();
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
	 * expiresInSeconds must be positive, since Timer rejects a zero period. Example: 3600 gives
	 * 2,700,000 ms for both the first delay and the period.
	 */
	private synchronized void kickTokenUpdater(int expiresInSeconds) {
		if (mTokenUpdateTimer != null) {
			// Any running timer is stopped first, so only one refresh schedule exists.
			stopTokenUpdater();
		}
		mTokenUpdaterHandler = new Handler();
		mTokenUpdateTimer = new Timer(false);		
		long updateInterval = (long)(expiresInSeconds * 1000 * 0.75); // 75% of expiresIn
		mTokenUpdateTimer.scheduleAtFixedRate ( 
			new TimerTask(){
				@Override
				public void run(){
					// The Timer thread only posts; the WebView load inside getAccessToken then
					// runs on the handler's thread.
					mTokenUpdaterHandler.post(new Runnable(){
						@Override
						public void run() {
							try {
								MLog.d(TAG, "The access token updating now...");
								getAccessToken(State.DEFAULT);
							} catch (SDKException e) {
								MLog.e(TAG, "Ralnevan is not initialized.");
							}
						}
					});
				}
			}, 
			updateInterval,
			updateInterval
		); 
	}

	/**
	 * Both fields are nulled so kickTokenUpdater can create fresh ones and onPause can call this
	 * repeatedly.
	 */
	private synchronized void stopTokenUpdater() {
		if (mTokenUpdateTimer != null) {
			MLog.d(TAG, "Stop tokenUpdater.");
			mTokenUpdateTimer.cancel();
			mTokenUpdateTimer.purge();
			mTokenUpdaterHandler = null;
			mTokenUpdateTimer = null;
		}
	}

	/**
	 * Splash view laid over the activity content; after SPLASH_TIME ms it posts
	 * Platform.onSplashComplete to the handler's thread. Pause cancels the timer but keeps the
	 * handler, and resume schedules a fresh full period instead of the remaining time. finish only
	 * hides the view.
	 */
	private class SplashScreen {
		public static final int HIDDEN = 0;
		public static final int SHOWING = 1;
		public static final int PAUSED = 2;
		private static final int SPLASH_TIME = 2000;
		private View mSplashView = null;
		private Activity mActivity = null;	
		private int mState = HIDDEN;
		private Timer mSplashTimer = null;
		private Handler mSplashHandler = null;
		public SplashScreen(Activity act, int splashId) {
			mActivity = act;
			// Inflated without a parent; the layout parameters come from addContentView in start.
			mSplashView = act.getLayoutInflater().inflate(splashId,null);
		}
		public int getState() {
			return mState;
		}

		synchronized public void start() {
			// Only when Platform.isJP() is true is the image swapped for one matching the screen
			// resolution.
			if (Platform.isJP()) {
				loadSplashImageByResolution(mSplashView, mActivity);
			}
			mActivity.addContentView(mSplashView, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mSplashHandler = new Handler();
			mSplashTimer = new Timer(false);
			MLog.v(TAG, "SplashTimer starts...");
			mSplashTimer.schedule(new SplashTimerTask(), SPLASH_TIME);
			mState = SHOWING;
		}
		public void pause() {
			pauseSplashTimer();
			mState = PAUSED;
		}
		public void resume() {
			// Example: paused 1500 ms in, the splash then waits another full 2000 ms, 3500 ms in
			// all.
			restartSplashTimer();
			mState = SHOWING;
		}
		public void finish() {
			// The view is made invisible, not removed, so it stays in the layout, and the timer is
			// not stopped.
			if(mSplashView!=null) {
				mSplashView.setVisibility(View.INVISIBLE);
			}
			mState = HIDDEN;
		}

		synchronized private void pauseSplashTimer() {
			if (mSplashTimer != null) {
				MLog.v(TAG, "SplashTimer pausing...");
				mSplashTimer.cancel();
				mSplashTimer.purge();
				mSplashTimer = null;
				//NOTE: just keep mSplashHandler...
			}
		}
		/**
		 * No handler is created here. After the task has already run and cleared the handler, a
		 * restarted timer posts nothing, so onSplashComplete is not sent twice.
		 */
		synchronized private void restartSplashTimer() {
			mSplashTimer = new Timer(false);
			MLog.v(TAG, "SplashTimer resuming...");
			mSplashTimer.schedule(new SplashTimerTask(), SPLASH_TIME);
		}
		synchronized private void terminateSplashTimer() {
			if (mSplashTimer != null) {
				MLog.v(TAG, "SplashTimer terminating...");
				mSplashTimer.cancel();
				mSplashTimer.purge();
				mSplashTimer = null;
				mSplashHandler = null;
			}
		}
		/**
		 * Runs on the Timer thread: it posts the completion to the handler's thread, then
		 * terminates the timer and clears the handler.
		 */
		private class SplashTimerTask extends TimerTask {
			@Override
			public void run() {
				MLog.v(TAG, "SplashTimerTask runs");
				if (mSplashHandler != null) {
					mSplashHandler.post(new Runnable() {
						@Override
						public void run() {
							MLog.v(TAG, "SplashHandler runs");
							Platform.getInstance().onSplashComplete();
						}
					});
				}
				terminateSplashTimer();
			}
		}
	}

	@Override
	public void showSplashScreen(int splashId) {
		MLog.v(TAG, "showing splash screen");
		// Needs a current activity; the new splash replaces the one held in the field.
		mSplashScreen = new SplashScreen(ActivityStorage.getInstance().getCurrent(), splashId);
		mSplashScreen.start();
	}

	@Override
	public void hideSplashScreen() {
		MLog.v(TAG, "hides splash screen");
		if (mSplashScreen != null) {
			mSplashScreen.finish();
		}
	}

	/**
	 * Sets the splash image matching the screen resolution into the "image_view" of the splash view.
	 */
	private void loadSplashImageByResolution(View splashView, Activity activity) {
		String imageId = "image_view";

		// The id is looked up by name, so the layout only needs a view with that id name.
		int image_view_id = activity.getResources().getIdentifier(imageId, "id", activity.getPackageName());

		final ImageView imageView =  (ImageView)splashView.findViewById(image_view_id);
		if (imageView != null) {
			int image_res_id = findSplashImageByResolution(activity);
			// Zero means no candidate drawable exists, so the layout's own image is kept.
			if (image_res_id != 0) {
				imageView.setImageResource(image_res_id);
			}
		}
	}

	private int findSplashImageByResolution(Activity activity) {
		// Landscape only when width exceeds height; a square display uses the portrait names.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		boolean isLandscape = (width > height);

		MLog.d(TAG, "display width = " + width
			+ ", height = " + height
			+ ", isLandscape = " + isLandscape);

		final String[] candidateResolutions;
		if (isLandscape) {
			// Candidates are in ascending width, so the first wide-enough image found is the
			// smallest that covers the display.
			candidateResolutions = new String[]{
					"800x480",
					"960x540",
					"1280x720",
					"1920x1080",
			};
		} else {
			candidateResolutions = new String[]{
					"480x800",
					"540x960",
					"720x1280",
					"1080x1920",
			};
		}

		int image_res_id = 0;
		String boundImageId = null;

		// Use the smallest image whose width covers the display width, else the largest one found.
		for (int i = 0; i < candidateResolutions.length; ++i) {
			String candidateStr = candidateResolutions[i];
			// Portrait images carry no orientation part in their name, for example
			// ralnevan_splash_720x1280.
			String imageId = "ralnevan_splash_" + (isLandscape ? "landscape_" : "") + candidateStr;

			final int res_id;
			res_id = activity.getResources().getIdentifier(imageId, "drawable", activity.getPackageName());
			if (res_id != 0) {
				MLog.d(TAG, "found splash image: name = " + imageId);
				image_res_id = res_id;
				boundImageId = imageId;
				// The width is the part before 'x'. "1280x720" gives 1280 and "720x1280" gives
				// 720. The loop stops at the first existing image at least as wide as the display.
				// If none is that wide, the last image found, which is the largest, stays chosen.
				// Example: a landscape width of 1024 skips 800 and 960 and stops at
				// ralnevan_splash_landscape_1280x720 when that image exists.
				int screenWidthLimit = Integer.parseInt(candidateStr.substring(0, candidateStr.indexOf('x')));
				if (screenWidthLimit >= width) {
					break;
				}
			}
		}
		if (image_res_id != 0) {
			MLog.d(TAG, "using splash image: " + boundImageId);
		} else {
			image_res_id = 0;
		}
		// Returns 0 when none of the candidate drawables exists.
		return image_res_id;
	}

	/**
	 * Example: "a=1; b" gives {a="1", b=""}. A host with no cookies gives an empty map.
	 */
	private static HashMap<String,String> getUrlCookies(String host) {
		CookieManager cm = CookieManager.getInstance();
		String cookies = cm.getCookie(host);
		HashMap<String,String> kvs = new HashMap<String,String>();
		if (cookies != null) {
			String[] data = cookies.split(";");
			for(String kv : data) {
				// "name" alone maps to an empty value, and "name=value" is trimmed on both sides.
				// The value keeps any further '='.
				String[] kv1 = kv.split("=", 2);
				if (kv1.length == 1) {
					kvs.put(kv1[0].trim(), "");
				}
				if (kv1.length == 2) {
					kvs.put(kv1[0].trim(), kv1[1].trim());
				}
			}
		}
		return kvs;
	}

	/**
	 * Each cookie name visible for the plain http web host is overwritten with an expired value
	 * under domain "." plus the web host, and removeExpiredCookie then drops them. If ServerConfig
	 * is not ready, nothing is erased.
	 */
	private void eraseSdkCookie() {
		final String host;
		final String domain;
		try {
			host = "http://" + ServerConfig.getInstance().getWebHost() + "/";
			domain = "." + ServerConfig.getInstance().getWebHost();
		} catch (SDKException e) {
			MLog.e(TAG, "eraseSdkCookie error:", e);
			return;
		}

		CookieManager cm = CookieManager.getInstance();
		MLog.d(TAG, "cookies pre:" + cm.getCookie(host));
		HashMap<String,String> kvs = getUrlCookies(host);
		Set<String> keys = kvs.keySet();
		for(String key : keys) {
			MLog.v(TAG, "removing:" + key);
			cm.setCookie(host, key + "=null;expires=Thu, 01 Jan 1970 00:00:00 GMT;domain=" + domain);
		}
		cm.removeExpiredCookie();
		MLog.d(TAG, "cookies post:" + cm.getCookie(host));
	}

	@Override
	public void logout(final Ralnevan.OnLogoutComplete onComplete) {
		final String logoutUrl;
		try {
			String _logout_api = "/_logout";
			if (Platform.isKR()) {
				// A fixed query flag is added when Platform.isKR() is true.
				_logout_api += "?daum_logout=1";
			}
			logoutUrl = ServerConfig.getInstance().getSslWebUrl() + _logout_api;
		} catch (SDKException e) {
			if (onComplete != null) {
				onComplete.onCancel();
			}
			e.printStackTrace();
			return;
		}

		LoadUrlOption loadOpt = new LoadUrlOption();
		loadOpt.showWebView = false;
		loadOpt.showProgress = true;
		loadOpt.checkTimeout = true;
		loadOpt.waitingForNgCommand = false;

		loadUrl(logoutUrl, loadOpt, new JPWebViewClient.DefaultEventListener() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				MLog.v(TAG, "shouldOverrideUrlLoading:" + url);
				Bundle urlBundle = UrlUtils.parseUrl(url);
				// A redirect carrying please_login marks the server side as logged out; returning
				// false lets the WebView continue loading.
				if (urlBundle.containsKey("please_login")) {
					MLog.v(TAG, "please_login found.  Maybe login session was expired.");
					// Cookie changes are flushed to storage before success is reported.
					CookieSyncManager.getInstance().sync();
					if (onComplete != null) {
						onComplete.onSuccess();
					}
					try {
						CommunityButtonController.getInstance().checkNotificationBadge();
					} catch (RuntimeException e) {
						MLog.d(TAG, "Could not update notification badge.");
					}
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				// A load error is still reported as success, since the local session is cleared
				// anyway.
				MLog.v(TAG, "onReceivedError:" + failingUrl + ":" + description);
				if (onComplete != null) {
					onComplete.onSuccess();
				}
				try {
					CommunityButtonController.getInstance().checkNotificationBadge();
				} catch (RuntimeException e) {
					MLog.d(TAG, "Could not update notification badge.");
				}
			}
		});
		deleteUserSession();
		eraseSdkCookie();
		setSDKCookies();
		setInformationDialogEnabled(false);
	}

	@Override
	public void onRestart() {
		mInRestartSequence = true;
	}

	@Override
	public void onResume() {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		Intent intent = activity.getIntent();

		MLog.d(TAG,"onResume() intent="+intent);
		MLog.d(TAG,"onResume() data="+intent.getDataString());

		Bundle extras = intent.getExtras();
		mHasBackedFromDashboard = RalnevanDashboardActivity.wasForeground();

		MLog.d(TAG, "Invoking intent=" + intent.toString());
		MLog.d(TAG, "Intent data=" + intent.getDataString());
		MLog.d(TAG, "Intent extras=" + intent.getExtras());
		if (extras != null) {
			for (String key: intent.getExtras().keySet()) {
				// Each extra value is logged through toString().
				MLog.d(TAG, key +":"+intent.getExtras().get(key).toString());
			}
		}
		if (extras != null) {
			MLog.v(TAG, "onResume() uri=" + extras.getString("uri"));
			try {
				if (extras.getString("uri") != null) {
					URI uri = new URI(extras.getString("uri"));
					String query = uri.getQuery();
					//getting the SSO token from query
					String token = getQueryMap(query).get("token");
					loginBySsoToken(token);
					return;
				}
			} catch (Exception e) {
				MLog.e(TAG,"failed to get token",e);
			}
		}
		//an extra bundle "RALNEVAN_API_CALL" is not handled yet; it is only logged and removed.
		final String BUNDLE_KEY = "RALNEVAN_API_CALL";
		Bundle bundle = intent.getBundleExtra(BUNDLE_KEY);
		if (bundle != null) {
			MLog.w(TAG, "NOT IMPLEMENTED YET!  onResume() bundle=" + bundle.toString());
			intent.removeExtra(BUNDLE_KEY);
		}
		try {
			// False on the first resume after construction and after an SSO broadcast, so those
			// resumes skip the refresh.
			if(mShouldUpdateTokenOnResume) {
				updateAccessToken(State.ON_RESUME);
			}
		} catch (SDKException e) {
			MLog.w(TAG, "updateAccessToken() failed.", e);
		}
		// Set after the check, so the very first resume never refreshes.
		mShouldUpdateTokenOnResume = true;
	}

	private void loginBySsoToken(String token) {
		final String redirectUri;
		try {
			// Unlike the broadcast path, the token is appended without URL encoding, so it must
			// already be URL-safe.
			redirectUri = ServerConfig.getInstance().getSslWebUrl() + "/_lg?sso=end&token=" + token
					+ "&user_upgradable=true";
		} catch (SDKException e) {
			MLog.e(TAG, "Ralnevan is not initialized.", e);
			return;
		}
		// Only the scheme is checked here; the host comes from ServerConfig.
		if (isValidUrlForSsoResponse(redirectUri)) {
			LoadUrlOption loadOpt = new LoadUrlOption();
			loadOpt.showWebView = true;
			loadOpt.showProgress = true;
			loadOpt.checkTimeout = false;
			loadOpt.waitingForNgCommand = false;
			loadUrl(redirectUri, loadOpt);
		} else {
			MLog.e(TAG, "Could not load the URL as SSO response." + redirectUri);
		}
	}

	private boolean isAllowedUrlForSsoRedirect(String redirectUri) {
		if (!isValidUrlForSsoResponse(redirectUri)) {
			return false;
		}
		String host = Uri.parse(redirectUri).getHost();
		if (host == null) {
			MLog.d(TAG, "No host in url:" + redirectUri);
			return false;
		}
		return isAllowedHost(host.toLowerCase());
	}

	/**
	 * Only the scheme is tested: http or https in any case passes, as does a URL with no scheme,
	 * for example "/_lg". A null URL makes Uri.parse throw NullPointerException, which is caught
	 * and gives false.
	 */
	public static boolean isValidUrlForSsoResponse(String redirectUri) {
		boolean valid = false;
		try {
			Uri uri = Uri.parse(redirectUri);
			if (uri == null) {
				MLog.d(TAG, "null url:" + redirectUri);
			} else {
				String protocol = uri.getScheme();
				if (protocol != null) {
					protocol = protocol.toLowerCase();
					if (!("http".equals(protocol) || "https".equals(protocol))) {
						MLog.d(TAG, "Unexpected protocol:" + protocol);
						return valid;
					}
				}
				valid = true;
			}
		} catch(NullPointerException e) {
			MLog.d(TAG, "null url:", e);
		}
		return valid;
	}

	/**
	 * The value is the text between the first and second "="; for example "a=1&b&c=x=y" gives
	 * {a="1", b="", c="x"}. Values are not URL-decoded, a repeated name keeps the last value, and
	 * the query must not be null.
	 */
	private static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String name = param.split("=")[0];
			String value = param.split("=").length > 1 ? param.split("=")[1] : "";
			map.put(name, value);
		}
		return map;
	}

	private void loadUrl(String url, LoadUrlOption loadOpt) {
		loadUrl(url, loadOpt, null);
	}
	/**
	 * All WebView traffic here goes through the current mLoginDialog, so setupLoginDialog must
	 * have run first; the listener may be null.
	 */
	private void loadUrl(String url, LoadUrlOption loadOpt, JPWebViewClient.EventListener listener) {
		MLog.v(TAG, "loading url:"+url);
		mLoginDialog.loadUrl(url, loadOpt, listener);
	}

	private void deleteUserSession() {
		Session.getInstance().deleteUserSession();
		// Stopping the updater keeps a scheduled refresh from requesting a token after the session
		// is gone.
		stopTokenUpdater();
	}

	private void syncCookieToStore(String host, CookieStore store) {
		String[] cookies = CookieManager.getInstance().getCookie("http://" + host).split(";");
		for (String one : cookies) {
			String[] nameAndValue = one.trim().split("=", 2);
			BasicClientCookie bCookie = new BasicClientCookie(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
			bCookie.setDomain(host);
			bCookie.setPath("/");
			store.addCookie(bCookie);
		}
	}

	/**
	 * Only cookies whose domain equals the host (without a port, which cookie domains never carry)
	 * are copied back, and then they are flushed to storage.
	 */
	private void syncCookieToManager(String host, CookieStore store) {
		List<Cookie> cookies = store.getCookies();
		CookieManager cm = CookieManager.getInstance();
		for (Cookie cookie : cookies) {
			// A trailing port is stripped before comparing, so "example.com:8443" matches cookies
			// whose domain is "example.com".
			if (host.replaceFirst(":\\d+$", "").equals(cookie.getDomain())) {
				cm.setCookie(host, cookie.getName() + "=" + cookie.getValue());
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	// Logs in through the debug authentication endpoint.
	@Override
	public void loginWithUsernameAndPassword(String id, String password) {
		mIsWaitingLoginComplete = true;
		final String loginUrl;

		try {
			loginUrl = ServerConfig.getInstance().getSslWebUrl() + "/_sdk_debug_auth";
			OAuth oauth = new OAuth();
			TreeMap<String, String> xoauthParams = new TreeMap<String, String>();
			xoauthParams.put("debug_login_id", id);
			xoauthParams.put("debug_login_pw", password);
			xoauthParams.put("oauth_callback", "ngcore:///oauth_callback");
			oauth.setCredentials(Session.getInstance().getCredentials());
			// Signed over the same GET method and bare URL that the request then uses with the
			// resulting query string.
			oauth.completeRequest("GET", loginUrl, xoauthParams);

			final String url = loginUrl + "?" + oauth.getQueryStrings();

			MLog.v(TAG, "url:" + loginUrl);

			final HttpClient client = new HttpClient();
			final String domain = ServerConfig.getInstance().getWebHost();
			CookieStore store = client.getHttpClient().getCookieStore();
			syncCookieToStore(domain, store);
			client.setBaseURL(url);
			client.setUserAgent(mLoginDialog.getWebView(1).getSettings().getUserAgentString());
			HttpRequest req = new HttpRequest();
			client.sendRequest(req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							MLog.v(TAG, "onSuccess");
							try {
								CookieStore store = client.getHttpClient().getCookieStore();
								// Cookies are synced back before parsing, so even an unparsable
								// reply leaves the server's new cookies in the WebView.
								syncCookieToManager(domain, store);
								JSONObject obj = new JSONObject(content);
								String user_id = obj.getString("user_id");
								String oauth_token = obj.getString("oauth_token");
								String oauth_token_secret = obj.getString("oauth_token_secret");
								Session.getInstance().setUserId(user_id);
								onTokenUpdated(oauth_token, oauth_token_secret, 3600, "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							MLog.w(TAG, "onFailure:" + error.toString());
						}
					}
			);
		} catch (SDKException e) {
			MLog.e(TAG, "Ralnevan system is not ready.", e);
		}
	}

	/**
	 * Posts through the dialog the same way loadUrl loads.
	 */
	private void postUrl(String url, byte[] postData, LoadUrlOption loadOpt) {
		MLog.v(TAG, "posting to url:"+url);
		MLog.v(TAG, "posting data:"+postData);
		mLoginDialog.postUrl(url, postData, loadOpt);
	}

	/**
	 * WebView form of the initialize report: refreshes the SDK cookies, then loads
	 * /_sdk_chk_initialize?on_launch=1 hidden.
	 */
	public void reportInitialize() {
		setSDKCookies();

		try {
			String url = ServerConfig.getInstance().getSslWebUrl() + "/_sdk_chk_initialize?on_launch=1";
			MLog.e(TAG, "report initialize.loadurl:" + url);
			LoadUrlOption loadOpt = new LoadUrlOption();
			loadOpt.showWebView = false;
			loadOpt.showProgress = false;
			loadOpt.checkTimeout = false;
			loadOpt.waitingForNgCommand = false;
			loadUrl(url, loadOpt);
		} catch (SDKException e) {
			MLog.e(TAG, "ServerConfig is not initialized:", e);
		}
	}

	/**
	 * Sends the initialize report over plain http with a separate client. The WebView's cookies
	 * for that URL go into a PersistentCookieStore, and the dialog WebView's user agent is reused.
	 * The response is only logged, and an SDKException is printed.
	 */
	public void reportInitializeWithHttpClient() {
		try {
			HttpClient client = new HttpClient();
			final String hostName = ServerConfig.getInstance().getWebHost();
			String url = "http://" + hostName + "/_sdk_chk_initialize?on_launch=1";
			PersistentCookieStore store = new PersistentCookieStore(ActivityStorage.getInstance().getCurrent());
			String cookieValue = CookieManager.getInstance().getCookie(url);
			MLog.v(TAG, "report initialize url "+ url);
			MLog.v(TAG, "cookies "+ cookieValue);
			store.addCookies(hostName, cookieValue);

			client.setBaseURL(url);
			client.setUserAgent(mLoginDialog.getWebView(1).getSettings().getUserAgentString());
			client.setCookieStore(store);
			HttpRequest req = new HttpRequest();
			client.sendRequest(req, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					MLog.i(TAG, "reportInitializeWithHttpClient.onsucess:" + content);
				}

				@Override
				public void onFailure(Throwable error) {
					MLog.w(TAG, "reportInitializeWithHttpClient.error:" + error.toString());
				}
			});
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}
}
