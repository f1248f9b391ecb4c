package com.ralnevan.global.android.social.common;

import android.app.Activity;

import java.util.List;

/**
 * What {@link Auth} forwards to; see Auth for each method.
 */
public interface IAuthImpl {
	void authorizeToken(String token, Auth.IAuthorizeTokenCallback onComplete);

	void executeUserUpgrade(Activity activity, Auth.IExecuteUserUpgradeCallback onComplete);

	void executeUserUpgradeWithParams(Activity activity, List<String> aliases, List<String> params,
			Auth.IExecuteUserUpgradeWithParamsCallback onComplete);
}
