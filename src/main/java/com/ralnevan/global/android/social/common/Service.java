package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Login, the community and bank UI and the balance button. Calls are forwarded to the
 * {@link IServiceImpl} that {@link ServiceImpl} installs when it loads.
 */
public class Service {
	private static IServiceImpl _impl;

	static {
		// ServiceImpl registers itself through setServiceImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.ServiceImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * The corner of the screen the community button sits in. The tunnel sends it as its ordinal,
	 * so the order of the constants is part of the wire format.
	 */
	public enum Gravity {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/** Callback of {@link Service#showBalanceButton}. */
	public interface IShowBalanceButtonCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	/** Callback of {@link Service#executeLogout}. */
	public interface IExecuteLogoutCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	/** Callback of {@link Service#executeLogin}: success, cancel (dialog cancelled) or error. */
	public interface IExecuteLoginCallback {
		void onComplete(CancelableAPIStatus status, Error error);
	}

	/** Callback of {@link Service#executeLoginWithParams}, as {@link IExecuteLoginCallback}. */
	public interface IExecuteLoginWithParamsCallback {
		void onComplete(CancelableAPIStatus status, Error error);
	}

	/** Callback of {@link Service#getCurrentBalanceDetails}. */
	public interface IGetCurrentBalanceDetailsCallback {
		void onComplete(SimpleAPIStatus status, Error error, int imageWidth, String currencyName,
				String currencyIconUrl, String balanceImageUrl);
	}

	/** Callback of {@link Service#showPromotions}. */
	public interface IShowPromotionsCallback {
		void onComplete(DismissableAPIStatus status, Error error);
	}

	/** Callback of {@link IServiceImpl#getBalanceButton}. */
	public interface IGetBalanceButtonCallback {
		void onComplete(SimpleAPIStatus status, Error error, BalanceButton balanceButton);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setServiceImpl(IServiceImpl impl) {
		_impl = impl;
	}

	/** Checks the login status and shows the login dialog when the user must log in. */
	public static void executeLogin(Activity activity, IExecuteLoginCallback onComplete) {
		_impl.executeLogin(activity, onComplete);
	}

	/**
	 * As executeLogin; keys.get(i) names values.get(i), and LOGIN_OPTIONALITY = optional lets
	 * the user cancel the dialog.
	 */
	public static void executeLoginWithParams(Activity activity, List<String> keys, List<String> values,
			IExecuteLoginWithParamsCallback onComplete) {
		_impl.executeLoginWithParams(activity, keys, values, onComplete);
	}

	/** Logs the user out. */
	public static void executeLogout(Activity activity, IExecuteLogoutCallback onComplete) {
		_impl.executeLogout(activity, onComplete);
	}

	/** Opens the profile page of the user. */
	public static void openUserProfile(Activity activity, User user) {
		_impl.openUserProfile(activity, user);
	}

	/** Opens the community portal. */
	public static void showCommunityUI(Activity activity) {
		_impl.showCommunityUI(activity);
	}

	/** Shows the community button in the given corner, drawn in the given theme. */
	public static void showCommunityButton(Activity activity, Gravity gravity, String theme) {
		_impl.showCommunityButton(activity, gravity, theme);
	}

	/** Hides the community button. */
	public static void hideCommunityButton(Activity activity) {
		_impl.hideCommunityButton(activity);
	}

	/** Opens the bank (coin purchase) page. */
	public static void openBankDialog(Activity activity) {
		_impl.openBankDialog(activity);
	}

	/** Shows the balance button at the offsets, at most width by height, over the activity. */
	public static void showBalanceButton(Activity activity, int xOffset, int yOffset, int width, int height,
			IShowBalanceButtonCallback onComplete) {
		_impl.showBalanceButton(activity, xOffset, yOffset, width, height, onComplete);
	}

	/** Removes the balance button. */
	public static void hideBalanceButton(Activity activity) {
		_impl.hideBalanceButton(activity);
	}

	/** Reads the details the balance display needs, for an image of the given height. */
	public static void getCurrentBalanceDetails(int imageHeight, IGetCurrentBalanceDetailsCallback onComplete) {
		_impl.getCurrentBalanceDetails(imageHeight, onComplete);
	}

	/** Shows the promotions; keys.get(i) names values.get(i). */
	public static void showPromotions(Activity activity, List<String> keys, List<String> values,
			IShowPromotionsCallback onComplete) {
		_impl.showPromotions(activity, keys, values, onComplete);
	}
}
