/*
 * Holds the consumer key and secret and the user's access token and secret; the OAuth getters read
 * the same two token fields, so one setter changes the value under both names.
 */
package com.ralnevan.android.utils;

/**
 * OAuth のコンシューマキー・シークレットとアクセストークンを保持するクラス.
 */
public class Credentials {

    private String mConsumerKey;

    private String mConsumerSecret;

    /**
     * The token and its secret start as empty strings rather than null, while the consumer key and
     * secret stay null until they are set.
     */
    private String mToken = "";

    private String mTokenSecret = "";

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        mConsumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        mConsumerSecret = consumerSecret;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        mTokenSecret = tokenSecret;
    }

    /** {@link #getToken()} と同じ値 (署名で使う名前) */
    public String getOAuthToken() {
        return mToken;
    }

    /** {@link #getTokenSecret()} と同じ値 (署名で使う名前) */
    public String getOAuthTokenSecret() {
        return mTokenSecret;
    }
}
