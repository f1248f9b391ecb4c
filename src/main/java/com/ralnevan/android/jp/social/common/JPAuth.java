package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPAuth exchanges an access token for an oauth verifier in JP.
 */
public final class JPAuth {

	/* ***************************************************
	 *
	 * Logging Variables
	 *
	 */ 
	/* Default Tag */
	private static final String TAG = "JPAuth";
	
	/**
	 * Tries to exchange the provided access token for an oauth verifier.
	 * @param token oauth token [REQUIRED]
	 * @param onComplete The handler to process response
	 */
	public static void authorizeToken(String token, Auth.OnAuthorizeTokenComplete onComplete) {
		// make sure token is indeed set. Otherwise, make it as empty string
		if (token == null) {
			// A null token is not rejected; it is sent as "" and the server decides the result.
			token = "";
		}

		try {
			// create one object of RalnevanHttpClient;
			boolean useSsl = false;
			
			// Use SSL in production
			switch (ServerConfig.getInstance().getServerMode()) {
				// Production always uses SSL.
				case PRODUCTION:
					useSsl = true;
					break;
				case SANDBOX:
					// Sandbox uses SSL only for JP
					useSsl = Platform.isJP();
					break;
				// Any mode other than PRODUCTION and SANDBOX sends the token without SSL.
				default:
					useSsl = false;
					break;
			}
			
			// Unlike the other calls shown, the SSL flag here depends on the server mode.
			RalnevanHttpClient client = Network.createRalnevanHttpClient(useSsl);
			// create request parameters carrying the token
			JSONObject params = new JSONObject();
			params.put("token", token);

			// use the client to send a request to the server
			client.sendJsonRpcRequest("accesstoken.authorizeToken", params, new AuthorizeTokenResponseHandler(onComplete) );

		} catch (JSONException je) {
			// process bad request error
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, je));
		} catch (SDKException e) {
			// process Ralnevan not initialized
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}


	/**
	 * handle result from authorizeToken API
	 */
	protected static class AuthorizeTokenResponseHandler extends RalnevanJsonHttpResponseHandler {
		/* handler to process result of the async call */
		protected Auth.OnAuthorizeTokenComplete mResponseHandler;
		
		/**
		 * constructor.
		 * @param handler handler for processing result
		 */
		AuthorizeTokenResponseHandler(Auth.OnAuthorizeTokenComplete handler) {
			// call super class constructor
			super(handler);
			mResponseHandler = handler;
		}

		@Override
		public void onSuccess(JSONObject jsonObj) {
			MLog.d(TAG, "authorizeToken response from server:" + jsonObj);
			try {
				// getString throws when "verifier" is absent. That is reported as 401 "missing
				// verifier", not as a data error.
				String verifier = jsonObj.getString("verifier");
				mResponseHandler.onSuccess(verifier);
			} catch (JSONException e) {
				// case when there is no verifier -> invalid access token
				mResponseHandler.onError(new Error(401, "missing verifier"));
			}
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			MLog.e(TAG, "authorizeToken request failure due to not connecting to the server: " + throwable.getMessage());
			// Any transport throwable becomes NETWORK_UNAVAILABLE.
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}

		@Override
		public void onError(Error error, JSONObject jsonObj) {
			// either received error from server or not successful in processing JSON
			MLog.e(TAG, "authorizeToken request failure" + error.getCode() + " - " + error.getDescription());
			// Server errors are passed on unchanged, code included.
			mResponseHandler.onError(error);
		}
	}
}
