package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Token authorization and user upgrade. Calls are forwarded to the {@link IAuthImpl} that
 * {@link AuthImpl} installs when it loads.
 */
public class Auth {
	private static IAuthImpl _impl;

	static {
		// AuthImpl registers itself through setAuthImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.AuthImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Auth#authorizeToken}; the server's answer, null on error. */
	public interface IAuthorizeTokenCallback {
		void onComplete(SimpleAPIStatus status, Error error, String response);
	}

	/** Callback of {@link Auth#executeUserUpgrade}. */
	public interface IExecuteUserUpgradeCallback {
		void onComplete(CancelableAPIStatus status, Error error);
	}

	/** Callback of {@link Auth#executeUserUpgradeWithParams}. */
	public interface IExecuteUserUpgradeWithParamsCallback {
		void onComplete(CancelableAPIStatus status, Error error);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setAuthImpl(IAuthImpl impl) {
		_impl = impl;
	}

	/** Authorizes the given token for the current user. */
	public static void authorizeToken(String token, IAuthorizeTokenCallback onComplete) {
		_impl.authorizeToken(token, onComplete);
	}

	/** Shows the user upgrade dialog; the callback comes when it is dismissed. */
	public static void executeUserUpgrade(Activity activity, IExecuteUserUpgradeCallback onComplete) {
		_impl.executeUserUpgrade(activity, onComplete);
	}

	/** The user upgrade with parameters (aliases.get(i) names params.get(i)). */
	public static void executeUserUpgradeWithParams(Activity activity, List<String> aliases, List<String> params,
			IExecuteUserUpgradeWithParamsCallback onComplete) {
		_impl.executeUserUpgradeWithParams(activity, aliases, params, onComplete);
	}
}
