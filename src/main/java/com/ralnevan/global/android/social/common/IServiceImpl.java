package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.global.android.data.User;

import java.util.List;

/**
 * What {@link Service} forwards to; see Service for each method.
 */
public interface IServiceImpl {
	void executeLogin(Activity activity, Service.IExecuteLoginCallback onComplete);

	void executeLoginWithParams(Activity activity, List<String> keys, List<String> values,
			Service.IExecuteLoginWithParamsCallback onComplete);

	void executeLogout(Activity activity, Service.IExecuteLogoutCallback onComplete);

	void openUserProfile(Activity activity, User user);

	void showCommunityUI(Activity activity);

	void showCommunityButton(Activity activity, Service.Gravity gravity, String theme);

	void hideCommunityButton(Activity activity);

	void openBankDialog(Activity activity);

	void showBalanceButton(Activity activity, int xOffset, int yOffset, int width, int height,
			Service.IShowBalanceButtonCallback onComplete);

	void hideBalanceButton(Activity activity);

	void getCurrentBalanceDetails(int imageHeight, Service.IGetCurrentBalanceDetailsCallback onComplete);

	void showPromotions(Activity activity, List<String> keys, List<String> values,
			Service.IShowPromotionsCallback onComplete);

	/** Shows a short message on screen. */
	void showToast(String text);

	/** Builds a balance button of at most width by height. */
	void getBalanceButton(Activity activity, int width, int height, Service.IGetBalanceButtonCallback onComplete);

	/** Opens the platform's channel for inviting others. */
	void openOSViralChannel(Context context);
}
