package com.ralnevan.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * This is the controller interface for Ralnevan.
 *
 * LoginController is designed to be singleton.
 */
public abstract class LoginController {
	private static final String TAG = "LoginController";
	
	private static LoginController sInstance = null;
	private static BroadcastReceiver sReceiver = null;
	public static LoginController getInstance() throws SDKException {
		if(sInstance == null){
			throw new SDKException("LoginController is not initialized yet.");
		}
		return sInstance;
	}
	public static void setInstance(LoginController callback) {
		sInstance = callback;
	}
	
	protected void setReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(
				ActivityStorage.getInstance().getCurrent().getApplicationContext());
		MLog.v(TAG, "Set receiver: " + manager);
		if (sReceiver != null) {
			manager.unregisterReceiver(sReceiver);
		}
		sReceiver = receiver;
		manager.registerReceiver(sReceiver, filter);
	}
	
	/**
	 * Called at Ralnevan.onResume.
	 */
	abstract public void onResume();
	
	/**
	 * Called at Ralnevan.onPause.
	 */
	abstract public void onPause();
	
	/**
	 * Called at Ralnevan.onRestart.
	 */
	abstract public void onRestart();

	/**
	 * Called when Login API is called.
	 * @param cancelable
	 * @throws SDKException 
	 */
	abstract public void showLoginDialog(boolean cancelable) throws SDKException;
	
	/**
	 * Set consumer key
	 * @param key
	 * @param secret
	 */
	abstract public void setConsumerInfo(String key, String secret);
	
	/**
	 * Start SDK Token refresh
	 * @throws SDKException
	 */
	abstract public void checkLoginStatus() throws SDKException;
	
	/**
	 * Set SDK Cookies
	 */
	abstract public void setSDKCookies();
	
	abstract public void loginWithUsernameAndPassword(String username, String password);
	
	abstract public void onLoginComplete(String message);
	
	abstract public void onLoginError(Error error);
	
	/** 
	 * Response handlers.
	 */
	abstract public void handleLaunchingResponse(String data);
	abstract public void handleServerLogout(String action);
	abstract public void handleSsoLoginResponse(String data) throws SDKException;
	abstract public void handleSessionResponse(String data) throws SDKException;
	abstract public void handleTokenUpdateResponse(String data);
	abstract public void handleLoginCancelResponse(String data) throws SDKException;
	abstract public void handleOutgoingResponse(String data);
	
	abstract public void onLoginCancel();
	
	abstract public void onLoginRequired();
	
	abstract public void logout(Ralnevan.OnLogoutComplete cb);
	
	/**
	 * Set stored uDS token and its type.
	 * @param token
	 * @param type
	 * @param expiresIn
	 */
	public abstract void setAuthToken(String token, String type, int expiresIn);

	public abstract void hideSplashScreen();
	public abstract void showSplashScreen(int version);
	public abstract boolean isAllowedHost(String URL);
	
}
