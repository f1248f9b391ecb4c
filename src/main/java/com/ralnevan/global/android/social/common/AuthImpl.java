/*
 * Passes token authorization and user-upgrade requests to the V1 Auth API and to the Ralnevan
 * upgrade dialog, converting results and errors to the V2 callback types. Loading the class
 * registers an instance with Auth.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Implementation of {@link com.ralnevan.global.android.social.common.Auth}.
 */
public final class AuthImpl extends CommonAPIBase implements IAuthImpl
{
	static {
		Auth.setAuthImpl(new AuthImpl());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void authorizeToken(String token, final Auth.IAuthorizeTokenCallback onComplete)
	{
		com.ralnevan.android.social.common.Auth.authorizeToken(
				token, new com.ralnevan.android.social.common.Auth.OnAuthorizeTokenComplete() {
					@Override
					public void onSuccess(String response) {
						onComplete.onComplete(SimpleAPIStatus.success, null, response);
					}

                    @Override
                    public void onError(com.ralnevan.android.Error error) {
                        onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
                    }
                });
	}

    @Override
    public void executeUserUpgrade(final Activity activity, final Auth.IExecuteUserUpgradeCallback callback) {
        // The dialog is opened from the activity's UI thread. runOnUiThread runs the task at once
        // if the caller is already on that thread, and queues it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthImpl.this.__executeUserUpgrade(activity, callback);
            }
        });
    }
    /**
     * Expects to run on the UI thread; executeUserUpgrade arranges that before it calls this
     * method.
     */
    public void __executeUserUpgrade(final Activity activity, final Auth.IExecuteUserUpgradeCallback callback) {
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.DEFAULT, new Ralnevan.OnUpgradeDialogComplete() {

            // Dismissal always reports success with no error, however the dialog was closed; this
            // code never reports a canceled status.
            @Override
            public void onDismiss() {
                callback.onComplete(CancelableAPIStatus.success, null);
            }
        });
    }

    @Override
    public void executeUserUpgradeWithParams(Activity activity, List<String> aliases, List<String> params, Auth.IExecuteUserUpgradeWithParamsCallback onComplete) {
        // Not supported; does nothing.
    }


}
