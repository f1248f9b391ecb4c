/*
 * Asks the server's "blacklist.get" JSON-RPC method which users a given user has blocked,
 * optionally narrowed to one target user, and returns their ids with paging data. checkBlacklist
 * checks and fills in its inputs, builds the request, and gives the client a
 * CheckBlacklistResponseHandler that holds the caller's callback and the paging option. The
 * handler later sends the asynchronous result or error to that callback. A bad userId or a failure
 * while building the request is reported at once through the same callback's onError.
 */
package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JPBlacklist {
	
	/* *******************************
	 * Logging variables
	 */
	private static final String TAG = "JPBlacklist";

	
	/**
	 * checkBlacklist
	 * @param userId the id to determine if one has been blocked
	 * @param targetUserId id of the user to check if blocked. null for all.
	 * @param options an optional paging argument for the returned list.
	 * @param onComplete a method to return the result or error object
	 */
	public static void checkBlacklist(String userId, String targetUserId, PagingOption options, Blacklist.OnCheckBlacklistComplete onComplete) {
		// A null or empty userId ends the call before any client is created: the callback gets a
		// 400 error and nothing is sent.
		if(userId == null || userId.length() == 0) {
			Error error = new Error();
			error.setCode(400);
			error.setDescription("userId should not be empty");
			onComplete.onError(error);
			return;
		}
		// A null target becomes "", so the length check below needs no null test; an empty target
		// leaves personId out of the request.
		if(targetUserId == null) {
			targetUserId = "";
		}
		// Without paging, a new PagingOption is used; its start and count go into the request and
		// the handler keeps it for the single-object reply.
		if(options == null) {
			options = new PagingOption();
		}
		
		try {
			RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
			JSONObject params = new JSONObject();
	
			params.put("userId", userId);
			params.put("groupId", "@all");
			if(targetUserId.length() != 0) {
				params.put("personId", targetUserId);
			}
			params.put("startIndex", options.start);
			params.put("count", options.count);
			client.sendJsonRpcRequest("blacklist.get", params, 
					new CheckBlacklistResponseHandler(onComplete, options));
		} catch (JSONException jsonException) {
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, jsonException));
		} catch (SDKException sdkException) {
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, sdkException));
		}
	}
	
	/**
	 * handle result from checkBlacklist API
	 */
	protected static class CheckBlacklistResponseHandler extends RalnevanJsonHttpResponseHandler{
		protected Blacklist.OnCheckBlacklistComplete mResponseHandler;
		/**
		 * Paging sent with the request, copied into the result when the server returns a single
		 * object instead of a list.
		 */
		protected PagingOption mPagingOption;
		
		CheckBlacklistResponseHandler(Blacklist.OnCheckBlacklistComplete handler, PagingOption option) {
			super(handler);
			mResponseHandler = handler;
			mPagingOption = option;
		}
		

		/* RalnevanJsonHttpResponseHandler override
		 */

		@Override
		public void onSuccess(JSONObject response){
			MLog.d("RalnevanJsonHttpResponseHandler", "checkBlacklist response from server:" + response);
			try {
				ArrayList<String> listedUsers = new ArrayList<String>(); 
				PagingResult result = new PagingResult();
				// The reply comes in two shapes: an "entry" array whose objects each hold
				// "targetId", or one object with "targetId" at the top. In the single case, start
				// and count are copied from the request and total is set to 1; for example, start
				// 5 and count 10 yield start 5, count 10, total 1.
				if (response.has("entry")) {
					JSONArray entries = response.getJSONArray("entry");
					for(int i = 0; i < entries.length(); i++) {
						JSONObject userId = entries.getJSONObject(i);
						String userStr = userId.getString("targetId");
						// Each id is passed through User.stripUserId before it goes to the caller.
						userStr = User.stripUserId(userStr);
						listedUsers.add(userStr);
					}
				} else {
					String userId = response.getString("targetId");
					userId = User.stripUserId(userId);
					listedUsers.add(userId);
					result.start = mPagingOption.start;
					result.count = mPagingOption.count;
					result.total = 1;
				}
				result.setFromResponseJson(response);
				mResponseHandler.onSuccess(listedUsers, result);
			} catch (JSONException e) {
				// A missing "targetId" or a malformed "entry" element ends up here and is reported
				// as an unexpected server response, not as a network error.
				MLog.e(TAG, "checkBlacklist - response from server had invalid data: " + response, e);
				mResponseHandler.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
			}
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			MLog.e("RalnevanJsonHttpResponseHandler", "get blacklist request failure due to not connecting to the server: " 
					+ throwable.getMessage());
			// Connection failures are mapped to NETWORK_UNAVAILABLE, while errors reported by the
			// server are passed on unchanged in onError.
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}
		
		@Override
		public void onError(Error error, JSONObject jsonObj){
			MLog.e("RalnevanJsonHttpResponseHandler", "get blacklist request failure" + error.getCode() + error.getDescription());
			mResponseHandler.onError(error);
		}
		/* end of RalnevanJsonHttpResponseHandler override
		 */
    }
}
