package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.MLog;

/**
 * Static entry points for Unity. Every SDK failure here is caught and logged, so none of these
 * methods throws SDKException to the caller.
 */
public class UnityProxy {    
    private static final String TAG = "UnityProxy";

    /**
     * Sets up login dialog.
     * 
     * This is an android only utility method for unity to set up the login dialog on the current activity.
     * Only available for the JP and KR platforms.
     */
    public static void setupLoginDialog() {
        // Only JP and KR have the native login dialog. Other regions only log an error and get no
        // dialog.
        if (Platform.isJP() || Platform.isKR()) {
            try {
                ((JPLoginController)JPLoginController.getInstance()).setupLoginDialog(Ralnevan.getCurrentActivity());
            } catch (SDKException e) {
                MLog.e(TAG, "Could not setup login dialog", e);
            }
        } else {
            MLog.e(TAG, "Not implemented yet:setupLoginDialog");
        }
        // This verbose log runs on every path, including failures and unsupported regions.
        MLog.v(TAG, "setup login dialog called");
    }

    /**
     * Dismisses login dialog.
     * 
     * This is an android-only utility method for unity to explicitly dismiss the login system's native dialog.
     * Only available for the JP and KR platforms.
     */
    public static void dismissLoginDialog() {
        if (Platform.isJP() || Platform.isKR()) {
            try {
                ((JPLoginController)LoginController.getInstance()).dismissLoginDialog();
            } catch (SDKException e) {
                MLog.e(TAG, "Could not dismiss login dialog", e);
            }
            
        } else {
            MLog.e(TAG, "Not implemented yet:dismissLoginDialog");
        }
        MLog.v(TAG, "dismiss login dialog called");
    }

    /**
     * 
     * This is an Android-only API method for adding a Balance button via the BalanceController.
     * @param button: The button to add
     * 
     */
    public static void addBalanceButton(BalanceButton button) {
        // BalanceController reports "not ready" with a null instance (getInstance only logs its
        // IllegalStateException). In that case the button is dropped and only an error is logged.
        try {
            BalanceController.getInstance().addBalanceButton(button);
        } catch (IllegalStateException | NullPointerException exception) {
            MLog.e(TAG, "Ralnevan system is not ready.");
        }
    }

    /**
     * Initialize the Ralnevan SDK from a running activity.
     *
     * @param region - the current DeNA Region
     * @param serverMode - the current server mode.
     * @param consumerKey OAuth1.0a consumer key.
     * @param consumerSecret OAuth1.0a consumer secret.
     * @param appId DeNA developer service appId for current developer.
     * @param rootActivity Native Android Activity of the developer's app.
     */
    public static void initialize (final Ralnevan.Region region, final Ralnevan.ServerMode serverMode, final String consumerKey, final String consumerSecret, final String appId, final Activity rootActivity) {
        // The last argument is always false; the other arguments are passed through unchanged.
        Ralnevan.initialize(region, serverMode, consumerKey, consumerSecret, appId, rootActivity, false);
    }
}
