/*
 * Extends the base HTTP client so that each request is signed with OAuth before the base class
 * sends it. sendRequest either puts an Authorization header and an Accept-Language header on the
 * request or hands signing to the OAuth helper, and addHeaders adds the analytics session and
 * store visit headers to every outgoing request. sendJsonRpcRequest wraps a call in a JSON-RPC 2.0
 * envelope, POSTs it to the base URL, and unwraps the reply for the caller's handler. Only version
 * 1 signing is built from credentials; version 2 sends a stored bearer token.
 */
package com.ralnevan.android.network;

import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Session;
import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.android.network.util.JsonEntity;
import com.ralnevan.android.utils.Credentials;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.OAuth;
import com.ralnevan.android.utils.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RalnevanHttpClient extends HttpClient{
    private static final String TAG = "RalnevanHttpClient";
    
    public static final int OAUTH_V1 = 1;
    public static final int OAUTH_V2 = 2;
    private String analyticsSessionId;
    private int oauthVersion;
    private OAuth oauth;
    private String oauth2Token;
    private Credentials cred;
    private boolean useAuthorizationHeader = true;
    private String bankStoreVisitId;

    /**
     * Sets no credentials or OAuth helper; only the user agent, version and visit identifiers are
     * set.
     */
    protected RalnevanHttpClient(int version, String analyticsSessionId, String bankStoreVisitId, String appId, String appVersion, String sdkVersion) {
        setUserAgent(getUserAgent(appId, appVersion, sdkVersion));
        this.oauthVersion = version;     
        this.analyticsSessionId = analyticsSessionId;
        this.bankStoreVisitId = bankStoreVisitId;
    }
    
    public RalnevanHttpClient(Credentials cred,CookieStore cookieStore, int version, String analyticsSessionId, String bankStoreVisitId, String appId, String appVersion, String sdkVersion) throws InvalidCredentialsConfigurationException {
        // Validation runs first, so an invalid credentials object fails before any field or cookie
        // store is set.
        if (!validate(cred)) {
            throw new InvalidCredentialsConfigurationException();
        }
        this.cred = cred;
        this.oauth = new OAuth(cred);
        this.analyticsSessionId = analyticsSessionId;
        
        if (cookieStore != null) {
            setCookieStore(cookieStore);
        }
        // Version 2 is refused here only after the cookie store is already installed.
        if (version == OAUTH_V2) {
            throw (new RuntimeException("Not implemented yet."));
        }
        setUserAgent(getUserAgent(appId, appVersion, sdkVersion));
        this.oauthVersion = version;
        this.bankStoreVisitId = bankStoreVisitId;
    }
    
    protected RalnevanHttpClient(Credentials cred, int version, String analyticsSessionId, String bankStoreVisitId, String appId, String appVersion, String sdkVersion) throws InvalidCredentialsConfigurationException {
        this(cred, null, version, analyticsSessionId, bankStoreVisitId, appId, appVersion, sdkVersion);
    }

    protected String getUserAgent(String appId, String appVersion, String sdkVersion) {
        String userAgent;
        // US builds send "appId/appVersion Ralnevan/sdkVersion os/osVersion". All other builds send
        // the fixed "nativesdk-android/1.4.4".
        if (Platform.isUS()) {
            String sdkName = "Ralnevan";
            userAgent = appId + "/" + appVersion + " " + sdkName + "/" + sdkVersion + " " + Platform.getPlatformOS() + "/" + Platform.getPlatformOSVersion();
        }
        else{
        	String osType="android";
        	userAgent="nativesdk-" + osType+ "/1.4.4";
        }
        return userAgent;
    }
    
    /**
     * Accepts only when the consumer key and consumer secret are both non-null and non-empty; the
     * token fields never change the result, because a non-null key already satisfies the first
     * group.
     */
    private boolean validate(Credentials cred) {
        if (cred == null) { return false; }
        // weak checking to see if credentials object is valid
        return (cred.getConsumerKey() != null ||
           cred.getConsumerSecret() != null ||
           (cred.getOAuthToken() != null && cred.getOAuthToken().length() != 0) ||
           (cred.getOAuthTokenSecret() != null && cred.getOAuthTokenSecret().length() != 0)) &&
           cred.getConsumerKey() != null && cred.getConsumerKey().length() != 0 &&
           cred.getConsumerSecret() != null && cred.getConsumerSecret().length() != 0;
    }
    
    private String getOAuthorizationV2(HttpRequest httpRequest) {
        return oauth2Token;
    }
    
    private String getOAuthorization(HttpRequest httpRequest) {
        // A copy, so the signing-only pairs added below never end up in the request's own query
        // string.
        ArrayList <Pair<String, String> > params = new ArrayList<Pair<String, String> >(httpRequest.getQueryParams());
        
        if (!Platform.isUS()) {
            try {
                params.add(new Pair<String, String>("xoauth_requestor_id", Session.getInstance().getViewerId()));
                // The carrier name is URL-encoded before it goes into the signature parameters.
                params.add(new Pair<String, String>("xoauth_mobile_carrier", URLEncoder.encode(Platform.getInstance().getCarrier(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // Unexpected
            }            
        }
        
        // Form body pairs are part of the signature base, so they are decoded and added, with a
        // null value signed as "".
        if (httpRequest.getBody() != null && httpRequest.getBody() instanceof UrlEncodedFormEntity) {
            UrlEncodedFormEntity body = (UrlEncodedFormEntity) httpRequest.getBody();
            try {
                List<NameValuePair> bodyParams = URLEncodedUtils.parse(body);
                for (NameValuePair content : bodyParams) {
                    params.add(new Pair<String, String>(content.getName(), content.getValue() != null ? content.getValue() : ""));
                }
            } catch (IOException e) {
                throw new RuntimeException("Unable to read request body", e);
            }
        }
        // Signs the method from getMethod, where null means GET, and the URL without its query
        // string; the query and body pairs go in separately through params.
        return oauth.getAuthorizationHeader(httpRequest.getMethod(), getBaseURL() + httpRequest.getPath(), params, httpRequest.getBody());
    }
    
    public String getOAuthHeader(HttpRequest httpRequest) {
        String header;
        // The version 2 branch sends "bearer: " followed by the stored token, which is "null" when
        // setOAuth2Token was never called.
        if(oauthVersion == OAUTH_V2)
            header = "bearer: " + getOAuthorizationV2(httpRequest);
        else {
            if(oauthVersion != OAUTH_V1) {
                MLog.e (TAG,"Unimplemented oauth version used: " + oauthVersion + ". Default to v1");
                // Resets the field for good, so later calls also take version 1 without logging
                // again.
                oauthVersion = OAUTH_V1;
            }
            header  = getOAuthorization(httpRequest);
        }
        return header;
    }
    
    public void setOAuth2Token(String token) {
        oauth2Token = token;
    }
    
    @Override
    void addHeaders(HttpUriRequest req) {
        // Headers are added rather than set, so a header of the same name already on the request
        // is kept beside these.
        super.addHeaders(req);
        if (analyticsSessionId != null) {
            req.addHeader("X-Stat-Session", analyticsSessionId);
        }
        if (bankStoreVisitId != null) {
            MLog.d(TAG, "Sending X-Bank-StoreVisitId: " + bankStoreVisitId);
            req.addHeader("X-Bank-StoreVisitId", bankStoreVisitId);
        }
    }
    
    public boolean isUseAuthorizationHeader() {
        return useAuthorizationHeader;
    }
    
    public void setUseAuthorizationHeader(boolean useAuthorizationHeader) {
        this.useAuthorizationHeader = useAuthorizationHeader;
    }

    @Override
    public void sendRequest(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
        // A fresh OAuth helper is built from the stored credentials on every send, so no signing
        // state carries over between requests.
        this.oauth = new OAuth(cred);
        if(useAuthorizationHeader) {
            String AuthorizationHeaderString = getOAuthHeader(httpRequest);
            // Set on the HttpRequest, so getUriRequest copies it onto the Apache request along
            // with the caller's headers.
            httpRequest.setHeader("Authorization", AuthorizationHeaderString);
            MLog.d(TAG, "Authorization Header: " + AuthorizationHeaderString);
            String locale = Locale.getDefault().getLanguage();
            MLog.d(TAG, "RalnevanHttpClient - Using locale: " + locale);
            // An empty language code falls back to "en", so the header is always sent in this
            // branch; the other branch sends no Accept-Language.
            if (locale.length() == 0) {
                locale = "en";
                MLog.e(TAG, "RalnevanHttpClient - Unable to get default locale for this device, using en instead");
            }
            httpRequest.setHeader("Accept-Language", locale);

        } else {
            // Without the header, the OAuth helper is given the full URL and the request to place
            // its authorization data on the request itself.
            oauth.addAuthorizationParam(getBaseURL() + httpRequest.getPath(), httpRequest);
        }
        super.sendRequest(httpRequest, responseHandler);
    }

    public void sendJsonRpcRequest(String method, JSONObject params, RalnevanJsonHttpResponseHandler responseHandler) {
        JSONObject request = new JSONObject();
        try {
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            // The id is whole seconds since the epoch as a string: a time of 12345678 ms gives
            // "12345", so two calls within the same second share an id.
            request.put("id", Long.toString(new Date().getTime() / 1000L));
            request.put("params", params);
            // No path is set, so getUriRequest posts to the base URL alone.
            HttpRequest httpRequest = new HttpRequest();
            HttpEntity entity = new JsonEntity(request.toString());
            httpRequest.setBody(entity);
            httpRequest.setMethod(HttpRequest.POST);

            MLog.v(TAG, "requestBody - " + request.toString());

            // This wrapper receives only objects that the base handler did not judge errors; a
            // JSON-RPC error object falls through to here and is caught by the "error" branch.
            sendRequest(httpRequest, new RalnevanJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.has("result")) {
                        if (response.isNull("result")) {
                            // A JSON null result is passed on as a null object rather than as an
                            // error.
                            responseHandler.onSuccess((JSONObject) null);
                        } else {
                            JSONObject resultObject = response.optJSONObject("result");
                            if (resultObject != null) {
                                responseHandler.onSuccess(resultObject);
                            } else {
                                // A result that is not an object, such as a number or string, is
                                // passed on inside the whole envelope, and the caller reads
                                // "result" from it.
                                responseHandler.onSuccess(response);
                            }
                        }
                    } else if (response.has("error")) {
                        MLog.d("RalnevanJsonHttpResponseHandler", "The request returns some error:" + response.optString("error"));
                        // Passes the envelope to the overload that turns the JSON-RPC error code
                        // into an HTTP-style code.
                        responseHandler.onError(response);
                    } else {
                        responseHandler.onError(new Error(0, "no result"), null);
                    }
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    responseHandler.onError(error, response);
                }

                @Override
                public void onFinish() {
                    // Runs the base finish step first; with the no-argument constructor there is
                    // no wrapped handler, so it does nothing before the caller's onFinish.
                    super.onFinish();
                    responseHandler.onFinish();
                }
            });
        } catch (JSONException e) {
            // Failures while building the envelope or entity are reported as a bad request, and
            // nothing is sent.
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e), null);
        } catch (UnsupportedEncodingException e) {
            responseHandler.onError(new Error(ErrorMap.BAD_REQUEST, e), null);
        }
    }
}
