package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.common.Appdata;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API to store and retrieve appdata in JP
 */
public final class JPAppdata {
	/* TAG for logging */
	private static final String TAG = "JPAppdata";

	/**
	 * Lets the user request application data
	 * @param keys 				array of keys of appdata to be requested. [REQUIRED]
	 * @param onComplete 		an object that processes response or error to this request
	 */
	public static void getEntries(ArrayList<String> keys, Appdata.OnGetEntriesComplete onComplete) {
		// If keys are null, empty array is set in request parameters.
		ArrayList<String> keysToUse = (keys == null) ? new ArrayList<String>() : keys;
		
		try {
			JSONArray keyArray = new JSONArray();
			// Keys are sent in list order, and duplicates are kept.
			for (String iter : keysToUse) {
				keyArray.put(iter);
			}
			
			//create client
			RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
			
			//make params
			JSONObject params = new JSONObject();
			params.put("keys", keyArray);
			// All three appdata calls send the same fixed appId, userId and groupId strings.
			params.put("appId", "@app");
			params.put("userId", "@me");
			params.put("groupId", "@self");
			
			//send request
		    client.sendJsonRpcRequest("appdata.get", params, new GetEntriesResponseHandler(onComplete));
		    
		} catch(JSONException e) {
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch(SDKException e) {
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	} //getEntries

	/**
	 * Lets the user update application data.
	 * @param entries 			pairs of appdata key and appdata data. [REQUIRED]
	 * @param onComplete 		an object that processes response or error to this request
	 */
	public static void updateEntries(HashMap<String, String> entries, Appdata.OnUpdateEntriesComplete onComplete) {
		
		//check params
		if (entries == null || entries.isEmpty()) {
			MLog.w(TAG, "Entries for update is not specified.");
			// A null or empty map counts as success with a null result and sends no request, so
			// callers must accept a null key list.
			onComplete.onSuccess(null);
			return;
		}
		
		try {			
			//create client
			RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
			
			//make params 
			JSONObject req = new JSONObject();
			JSONArray keyArray = new JSONArray();
			JSONObject data = new JSONObject();
			
			// Keys and values come from the same pass, so "fields" lists exactly the keys sent in
			// "data". HashMap order is unspecified, so key order can differ from call to call. A
			// null value still lists its key in "fields", but org.json put with null drops it from
			// "data".
			for(Map.Entry<String, String> entry : entries.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				keyArray.put(key);
				data.put(key, value);
			}
			
			req.put("fields", keyArray);
			req.put("data", data);
			req.put("appId", "@app");
			req.put("userId", "@me");
			req.put("groupId", "@self");
			
			//send request
			client.sendJsonRpcRequest("appdata.update", req, 
					new UpdateEntriesResponseHandler(onComplete, entries));
		} catch(JSONException e) {
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch(SDKException e) {
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}

	/**
	 * Lets the user delete application data.
	 * At least one of the keys should be specified.
	 * @param keys 				array of keys of appdata to be cleared. [REQUIRED]
	 * @param onComplete 		an object that processes response or error to this request	
	 */
	public static void deleteEntries(ArrayList<String> keys, Appdata.OnDeleteEntriesComplete onComplete) {
		
		//check params
		if (keys == null || keys.isEmpty()) {
			MLog.w(TAG, "Keys for delete is not specified.");
			// As with update, a null or empty key list succeeds with a null result and sends no
			// request.
			onComplete.onSuccess(null);
			return;
		}
		
		try {
			//create client
			RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
			
			//make params
			JSONObject req = new JSONObject();
			// The JSONArray is built from the key list at this point, so later changes to keys do
			// not alter the request.
			JSONArray keyArray = new JSONArray(keys);
			
			req.put("keys", keyArray);
			req.put("appId", "@app");
			req.put("userId", "@me");
			req.put("groupId", "@self");
			
			//send request
			client.sendJsonRpcRequest("appdata.delete", req,
					new DeleteEntriesResponseHandler(onComplete, keys));
		} catch(JSONException e) {
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch(SDKException e) {
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}
	
	/**
	 * A JSON HTTP response handler for getEntries call.
	 * It converts user style handler to http handler.
	 */
	protected static class GetEntriesResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		/* *****************
		 * Member Variables
		 */

		/** A user style callback handler */
		protected Appdata.OnGetEntriesComplete mResponseHandler;

		/**
		 * The constructor
		 * Keep original response handler for callback.
		 */
		GetEntriesResponseHandler(Appdata.OnGetEntriesComplete handler) {
			// call super class's constructor, assign own response handler
			super(handler);
			mResponseHandler = handler;
		}

		/* ***********************
		 * RalnevanJsonHttpResponseHandler
		 */
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				MLog.d(TAG, "getEntries - response from server:" + response);
				
				// getJSONObject throws when "entry" is missing or is not an object; that is
				// reported below as INVALID_DATA.
				JSONObject entries = response.getJSONObject("entry");
				HashMap<String, String> results = new HashMap<String, String>();
				
				//flatten the per-user entries into a single key/value map
				for (Iterator<String> iter = entries.keys(); iter.hasNext();) {
					// The reply nests entries under a per-user key and this loop flattens them. If
					// two users share a key, the one iterated last wins, and that order is
					// unspecified.
					String userKey = iter.next(); 
					JSONObject entry = entries.getJSONObject(userKey);
					for (Iterator<String> jter = entry.keys(); jter.hasNext();) {
						String key = jter.next();
						String value = entry.getString(key);
						results.put(key, value);
					}
				}
				mResponseHandler.onSuccess(results);
			} catch (JSONException e) {
				MLog.e(TAG, "getEntries - response from server had invalid data: " + response, e);
				mResponseHandler.onError(new Error(ErrorMap.INVALID_DATA, e));
			}
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			MLog.e(TAG,
							"getEntries - request failure due to not connecting to the server: " +
								throwable.getMessage());
			// Any transport throwable becomes NETWORK_UNAVAILABLE, and str is ignored.
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}

		@Override
		public void onError(Error error, JSONObject jsonObj) {
			MLog.e(TAG, "getEntries - request failure" + error.getCode() + " - "
							+ error.getDescription());
			// Server errors are passed on unchanged.
			mResponseHandler.onError(error);
		}
		
		/* ***********************
		 * End of RalnevanJsonHttpResponseHandler
		 */
	}
	
	/**
	 * A JSON HTTP response handler for updateEntries call.
	 * It converts user style handler to http handler.
	 */
	protected static class UpdateEntriesResponseHandler extends RalnevanJsonHttpResponseHandler {
		/* *****************
		 * Member Variables
		 */

		/** A user style callback handler */
		protected Appdata.OnUpdateEntriesComplete mResponseHandler;
		protected Map<String, String> mEntries;

		/**
		 * The constructor
		 * Keep original response handler for callback.
		 * Keep the updated entries to report their keys in onSuccess().
		 * @param handler The callback handler to return to the user
		 * @param entries The entries sent in the update request
		 */
		UpdateEntriesResponseHandler(Appdata.OnUpdateEntriesComplete handler, Map<String, String> entries) {
			// call super class's constructor, assign own response handler
			super(handler);
			mResponseHandler = handler;
			mEntries = entries;
		}

		/* ***********************
		 * RalnevanJsonHttpResponseHandler
		 */
		
		@Override
		public void onSuccess(JSONObject response) {
			MLog.d(TAG, "updateEntries response from server:" + response);
			// The keys reported are the ones sent, not keys parsed from the reply. mEntries is the
			// caller's map, not a copy, so changes made before the reply show up here.
			mResponseHandler.onSuccess(new ArrayList<String>(mEntries.keySet()));
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			MLog.e(TAG,
							"updateEntries request failure due to not connecting to the server: " +
								throwable.getMessage());
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}

		@Override
		public void onError(Error error, JSONObject jsonObj) {
			MLog.e(TAG, "updateEntries request failure" + error.getCode() + " - "
							+ error.getDescription());
			mResponseHandler.onError(error);
		}
		
		/* ***********************
		 * End of RalnevanJsonHttpResponseHandler
		 */
	}
	
	/**
	 * Handler for deleteEntries; on success it reports the keys that were requested for deletion.
	 */
	protected static class DeleteEntriesResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		/* *****************
		 * Member Variables
		 */

		/** A user style callback handler */
		protected Appdata.OnDeleteEntriesComplete mResponseHandler;
		protected List<String> mKeys;

		/**
		 * The constructor
		 * Keep original response handler for callback.
		 * Keep the deleted keys to report them in onSuccess().
		 * @param handler The callback handler to return to the user
		 * @param keys The keys sent in the delete request
		 */
		DeleteEntriesResponseHandler(Appdata.OnDeleteEntriesComplete handler, List<String> keys) {
			// call super class's constructor, assign own response handler
			super(handler);
			mResponseHandler = handler;
			mKeys = keys;
		}

		/* ***********************
		 * RalnevanJsonHttpResponseHandler
		 */
		
		@Override
		public void onSuccess(JSONObject response) {
			MLog.d(TAG, "deleteEntries response from server:" + response);
			
			ArrayList<String> results = new ArrayList<String>();
			// The requested keys are copied into a new list; nothing is read from the reply.
			for (String iter : mKeys) {
				results.add(iter);
			}
			mResponseHandler.onSuccess(results);
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			MLog.e(TAG,
							"deleteEntries request failure due to not connecting to the server: " +
								throwable.getMessage());
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}

		@Override
		public void onError(Error error, JSONObject jsonObj) {
			MLog.e(TAG, "deleteEntries request failure" + error.getCode() + " - "
							+ error.getDescription());
			mResponseHandler.onError(error);
		}
		
		/* ***********************
		 * End of RalnevanJsonHttpResponseHandler
		 */
	}
}
