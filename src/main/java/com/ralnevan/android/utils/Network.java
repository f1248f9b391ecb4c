/*
 * Builds a fresh RalnevanHttpClient for each call. It reads the API domain from ServerConfig,
 * credentials from Session, and app id, app version and SDK version from Platform. The client is
 * constructed with OAuth version 1, and the cookie store, analytics session id and bank store
 * visit id are passed as null. A credentials configuration error is logged and rethrown as
 * SDKException. Otherwise the client's base URL is set from the domain and the https flag before
 * it is returned.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Session;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.android.network.util.RalnevanRequestHelper;

import org.apache.http.client.CookieStore;

/**
 * Builds RalnevanHttpClient instances from the current ServerConfig, Session and Platform
 * singletons.
 */
public class Network {
    final private static String TAG = "NetworkUtils";

    /**
     * https is passed to RalnevanRequestHelper.getAPIUrl to form the base URL. Each call returns a
     * new client.
     */
    public static RalnevanHttpClient createRalnevanHttpClient(boolean https) throws SDKException {
        String bootServer = ServerConfig.getInstance().getApiDomain();
        Credentials cred = Session.getInstance().getCredentials();
        // The cookie store and both ids stay null and are passed to the constructor as null.
        CookieStore cookieStore = null;
        int oauthVersion = RalnevanHttpClient.OAUTH_V1;
        String analyticsSessionId = null;
        String bankStoreVisitId = null;
        String appId = Platform.getInstance().getAppId();
        String appVersion = Platform.getInstance().getAppVersionName();
        String sdkVersion = Platform.getInstance().getSdkVersion();

        RalnevanHttpClient client = null;
        try {
            client = new RalnevanHttpClient(cred, cookieStore, oauthVersion, 
                                          analyticsSessionId, bankStoreVisitId, 
                                          appId, appVersion, sdkVersion);
        } catch (InvalidCredentialsConfigurationException e) {
            MLog.e(TAG, "Credentials are invalid", e);
            // The original exception appears only in the log. The thrown SDKException carries the
            // message but not the cause.
            throw new SDKException("Credentials are invalid");
        }
        // The base URL is set only after construction succeeds. No client without a base URL is
        // returned.
        String baseUrl = RalnevanRequestHelper.getAPIUrl(bootServer, https);
        MLog.d(TAG, "API URL:" + baseUrl);
        client.setBaseURL(baseUrl);
        return client;
    }
}
