package com.ralnevan.android;

import com.ralnevan.android.utils.Credentials;

/**
 * ユーザに関わるセッション情報を保持するクラス.
 */
public class Session {

	/**
	 * One shared instance. createInstance() replaces any previous one, and getInstance() returns
	 * null before the first call.
	 */
	private static Session msInstance;
	
	private Credentials mCredentials = new Credentials();
	
	private String mUserId;
	
	private String mUserIdHash;

	/**
	 * インスタンスを生成する.
	 * @return インスタンス
	 */
	public static Session createInstance() {
		msInstance = new Session();
		return msInstance;
	}

	/**
	 * インスタンスを取得する.
	 * @return インスタンス
	 */
	public static Session getInstance() {
		return msInstance;
	}

	/**
	 * インスタンス生成済みかを判定する.<br>
	 * @return 生成済みなら true.
	 */
	public static boolean isCreated() {
		return msInstance != null;
	}
	
	/**
	 * コンストラクタ.<br>
	 */
	protected Session() {
	}

	/**
	 * ユーザトークン設定.
	 * @param token ユーザ接続用のOAuthトークン
	 * @param tokenSecret ユーザ接続用のOAuthトークンシークレット
	 */
	public void setToken(String token, String tokenSecret) {
		mCredentials.setToken(token);
		mCredentials.setTokenSecret(tokenSecret);
	}

	/**
	 * コンシューマキー設定.<br>
	 * @param key コンシューマキー
	 * @param secret コンシューマシークレット
	 */
	public void setConsumer(String key, String secret) {
		mCredentials.setConsumerKey(key);
		mCredentials.setConsumerSecret(secret);
	}
	
	/**
	 * 認証情報取得.
	 * @return 認証情報
	 */
	public Credentials getCredentials() { return mCredentials; }

	/**
	 * ユーザID.<br>
	 * @return ユーザの一意キー
	 */
	public String getViewerId()   { return mUserId; }

	/**
	 * ユーザID.<br>
	 * getViewerId() と同じ値。
	 * @return ユーザの一意キー
	 */
	public String getUserId()   { return getViewerId(); }

	/**
	 * ユーザIDのハッシュ値.<br>
	 * @return ユーザIDのハッシュ値
	 */
	public String getUserIdHash() { return mUserIdHash; }
	/**
	 * ユーザIDをセット.<br>
	 * @param id ユーザの一意キー
	 */
	public void setViewerId(String id) { mUserId = id; }
	/**
	 * ユーザIDをセット.<br>
	 * @param id ユーザの一意キー
	 */
	public void setUserId(String id) { setViewerId(id); }
	/**
	 * ユーザIDのハッシュ値をセット.<br>
	 * @param userIdHash ユーザIDのハッシュ値
	 */
	public void setUserIdHash(String userIdHash) { mUserIdHash = userIdHash; }

	/**
	 * Clears the user token to empty strings, not null, and clears both ids. The consumer key and
	 * secret are kept, so the session can log in again.
	 */
	public void deleteUserSession() {
		setToken("", "");
		mUserId = null;
		mUserIdHash = null;
	}

}
