/*
 * Supplies a LoginController in which every override has an empty body, except isAllowedHost,
 * which returns false. Every login, logout, token, session, splash and lifecycle call through this
 * controller therefore changes nothing and throws nothing, even where SDKException is declared.
 */
package com.ralnevan.android.us;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.lang.SDKException;

public class USLoginController extends LoginController {
    
    @Override
    public void checkLoginStatus() throws SDKException {
    }

    @Override
    public void showLoginDialog(boolean showLoginPopupOnAppStart) throws SDKException {
    }

    @Override
    public void loginWithUsernameAndPassword(String username, String password) {

    }

    @Override
    public void handleLoginCancelResponse(String url) {

    }

    @Override
    public void handleLaunchingResponse(String url) {
    }
    
    @Override
    public void onLoginComplete(String username) {
    }
    
    @Override
    public void onLoginCancel() {
    }
    
    @Override
    public void handleServerLogout(String url) {
    }
    
    /**
     * onLogout is never called, so a caller that waits on it is not notified.
     */
    @Override
    public void logout(Ralnevan.OnLogoutComplete onLogout) {
    }
    
    @Override
    public void handleOutgoingResponse(String url) {
    }
    
    @Override
    public void handleTokenUpdateResponse(String url) {
    }
    
    @Override
    public void showSplashScreen(int layoutId) {
    }
    
    @Override
    public void hideSplashScreen() {
    }
    
    /**
     * The key and secret are not stored anywhere by this class.
     */
    @Override
    public void setConsumerInfo(String key, String secret) {
    }
    
    @Override
    public void setSDKCookies() {
    }
    
    /**
     * The token, secret and refresh interval are discarded.
     */
    @Override
    public void setAuthToken(String token, String tokenSecret, int refreshInterval) {
    }
    
    @Override
    public void onLoginError(com.ralnevan.android.Error error) {
    }

    @Override
    public void handleSessionResponse(String url) throws SDKException {
    }

    @Override
    public void onLoginRequired() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void handleSsoLoginResponse(String url) {
    }

    /**
     * The host argument is ignored. Every host is rejected, so any check that relies on this
     * method fails.
     */
    @Override
    public boolean isAllowedHost(String host) {
        return false;
    }
}
