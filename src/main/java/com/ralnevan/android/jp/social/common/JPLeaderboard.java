/*
 * Wraps the leaderboard and score calls of a JSON-RPC service as static methods that report back
 * through callback interfaces declared on Leaderboard. Each request method gets a client from
 * Network, fills a JSONObject with the "@app" appId plus its own keys, and sends it as
 * leaderboards.get, scores.get, scores.update or scores.delete together with a matching nested
 * handler. A JSONException or SDKException thrown while building or sending becomes an Error on
 * the caller's callback before the method returns. The handlers turn the server's reply into
 * LeaderboardResponse or LeaderboardTopScore objects, or pass connection and server errors on as
 * Error values, logging each outcome. The methods share no state beyond the TAG constant.
 */
package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPLeaderboard {
	/**
	 * Log tag for the nested handlers; as static nested classes they can read this private
	 * constant directly.
	 */
	private final static String TAG = "JPLeaderboard";


	/**
	 * Converts the requested fields to a JSON array of their keys, in the given order. A null
	 * array selects the twelve-field default set below, but an empty array is not treated like
	 * null: it yields an empty JSON array, so the request carries "fields": []. For example {ID,
	 * TITLE} becomes a two-element array holding ID.getKey() then TITLE.getKey().
	 */
	public static JSONArray fieldsToJsonArray(Leaderboard.Field[] fields){
				
		JSONArray fieldArray = new JSONArray();
															
	    if (null == fields){
					    	
	    	//No fields given, request the default set
	    	Leaderboard.Field tempFields[] = {	Leaderboard.Field.ID, 
													Leaderboard.Field.APP_ID, 
													Leaderboard.Field.TITLE, 
													Leaderboard.Field.FORMAT, 
													Leaderboard.Field.PRECISION, 
													Leaderboard.Field.ICON_URL, 
													Leaderboard.Field.ALLOW_LOWER_SCORE, 
													Leaderboard.Field.REVERSE, 
													Leaderboard.Field.DEFAULT_SCORE, 
													Leaderboard.Field.ARCHIVED,
													Leaderboard.Field.PUBLISHED, 
													Leaderboard.Field.UPDATED };
	    	// Reassigns only the local parameter; the caller's reference stays null.
	    	fields = tempFields;
	    }   
	    
		for(Leaderboard.Field f: fields){
			// Duplicates are not removed, so a field listed twice adds its key twice.
			fieldArray.put(f.getKey());
		}
		
		return fieldArray;
	}
		
	/**
	 * Copies each string into a new JSON array in list order. The list must be non-null, because
	 * the for-each loop over a null list throws NullPointerException.
	 */
	public static JSONArray arrayListOfStringsToJsonArray(ArrayList<String> lst){
		
		JSONArray ja = new JSONArray();
		for(String val: lst){
			ja.put(val);
		}
		return ja;
	}
		
		
	/**
	 * Requests one leaderboard by id through leaderboards.get; the reply goes to
	 * GetLeaderboardResponseHandler, which hands a single LeaderboardResponse to onComplete.
	 * onComplete must be non-null, since both catch blocks and the handler call it without a
	 * check.
	 */
	public static void getLeaderboard(final String leaderboardId, final Leaderboard.Field[] fields, final Leaderboard.OnGetLeaderboardComplete onComplete){

    	try
        {   
            // Each call asks Network for a client; this class keeps no reference to it after the
            // request is sent.
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();			
			
                		 
			// Every request in this class sends the literal string "@app" as appId; no app id is
			// read here.
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderboardId);
			// Passing null fields requests the default set built by fieldsToJsonArray.
			requestObject.put("fields", fieldsToJsonArray(fields));
				
			//Send the request
		    client.sendJsonRpcRequest("leaderboards.get", requestObject, new GetLeaderboardResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	// A JSONException at this point comes from building the request, so it maps to
        	// BAD_REQUEST and onComplete hears about it before this method returns.
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	// SDKException from creating the client or sending is reported as
        	// RALNEVAN_NOT_INITIALIZED.
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

    }

	
	
	
	/**
	 * Requests several leaderboards in one leaderboards.get call: the same "leaderboardId" key
	 * used by getLeaderboard carries a JSON array of ids instead of a single string. The reply is
	 * parsed by GetLeaderboardsResponseHandler, which accepts either a list under "entry" or a
	 * single leaderboard.
	 */
	public static void getLeaderboards(final ArrayList<String> leaderboardIds, final Leaderboard.Field[] fields, final Leaderboard.OnGetLeaderboardsComplete onComplete){		

    	try
        {   
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();			
			
			requestObject.put("appId", "@app");
			// The JSONArray constructor copies the list's current elements, so later changes to
			// leaderboardIds do not alter this request.
			requestObject.put("leaderboardId", new JSONArray(leaderboardIds));
			requestObject.put("fields", fieldsToJsonArray(fields));
				
			
			//Send the request
		    client.sendJsonRpcRequest("leaderboards.get", requestObject, new GetLeaderboardsResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	/**
	 * Same leaderboards.get call but with no leaderboardId key, so the request names no particular
	 * leaderboard; the reply goes through the same list-or-single parsing as getLeaderboards.
	 */
	public static void getAllLeaderboards(final Leaderboard.Field[] fields, final Leaderboard.OnGetAllLeaderboardsComplete onComplete){
		
    	try
        {              
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();			
	
			requestObject.put("fields", fieldsToJsonArray(fields));
			requestObject.put("appId", "@app");
				
			//Send the request
		    client.sendJsonRpcRequest("leaderboards.get", requestObject, new GetAllLeaderboardsResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	public static void getTopScoresList(final String leaderboardId, final Leaderboard.Field[] fields, final PagingOption options, final Leaderboard.OnGetTopScoresListComplete onComplete){
		
    	try
        {      
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();			
			
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderboardId);
			requestObject.put("userId", "@me");
			// The groupId is the only key that differs from getFriendsScoresList, and both replies
			// are parsed the same way.
			requestObject.put("groupId", "@all");
			requestObject.put("startIndex", options.start);
			requestObject.put("count", options.count);
			requestObject.put("fields", fieldsToJsonArray(fields));
						
			//Send the request
		    client.sendJsonRpcRequest("scores.get", requestObject, new GetTopScoresListResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	public static void getFriendsScoresList(final String leaderboardId, final Leaderboard.Field[] fields, final PagingOption options, final Leaderboard.OnGetFriendsScoresListComplete onComplete){
		
    	try
        {      
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();
			
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderboardId);
			requestObject.put("userId", "@me");
			requestObject.put("groupId", "@friends");
			requestObject.put("startIndex", options.start);
			requestObject.put("count", options.count);
			requestObject.put("fields", fieldsToJsonArray(fields));
						
			//Send the request
		    client.sendJsonRpcRequest("scores.get", requestObject, new GetFriendsScoresListResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	public static void getScore(final String leaderBoardId, final String userId, final Leaderboard.Field[] fields, final Leaderboard.OnGetScoreComplete onComplete){
		
    	try
        {      
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			//Build the request JSON
			JSONObject requestObject = new JSONObject();
			
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderBoardId);
			requestObject.put("userId", userId);
			requestObject.put("groupId", "@self");
			requestObject.put("fields", fieldsToJsonArray(fields));
						
			//Send the request
		    client.sendJsonRpcRequest("scores.get", requestObject, new GetScoreResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	public static void updateCurrentUserScore(final String leaderBoardId, final double score, final Leaderboard.OnUpdateCurrentUserScoreComplete onComplete){
		
    	try
        {      
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			JSONObject requestObject = new JSONObject();
			
			JSONObject scoreObject = new JSONObject();
			// org.json rejects NaN and infinite doubles with JSONException, so such a score ends
			// in onError with BAD_REQUEST and no request is sent.
			scoreObject.put("value", score);
			
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderBoardId);
			requestObject.put("userId", "@me");
			requestObject.put("groupId", "@self");
			requestObject.put("score", scoreObject);
						
			JSONArray fields = new JSONArray();
			fields.put("value");
			
			requestObject.put("fields", fields);
						
			//Send the request
		    client.sendJsonRpcRequest("scores.update", requestObject, new UpdateCurrentUserScoreResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }

	}
	
	/**
	 * Sends scores.delete for the current user's score on one leaderboard; the request carries no
	 * fields list, and success is reported with no value.
	 */
	public static void deleteCurrentUserScore(final String leaderBoardId, final Leaderboard.OnDeleteCurrentUserScoreComplete onComplete){
		
    	try
        {      
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
                  
			JSONObject requestObject = new JSONObject();
			requestObject.put("appId", "@app");
			requestObject.put("leaderboardId", leaderBoardId);
			requestObject.put("userId", "@me");
			requestObject.put("groupId", "@self");
						
			//Send the request
		    client.sendJsonRpcRequest("scores.delete", requestObject, new DeleteCurrentUserScoreResponseHandler(onComplete));
		    
        } catch(JSONException e){
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
        	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
		
	}
	
	
	/**
	 * Adapts the JSON callbacks of RalnevanJsonHttpResponseHandler to OnGetLeaderboardComplete.
	 * The same callback goes to the superclass and is also kept here under its specific type, so
	 * onSuccess can pass a LeaderboardResponse.
	 */
	protected static class GetLeaderboardResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		/**
		 * Typed callback for results and errors, assigned in the constructor.
		 */
		protected Leaderboard.OnGetLeaderboardComplete mResponseHandler = null;	
		
		/**
		 * Package-private, so only code in this package creates these handlers.
		 */
		GetLeaderboardResponseHandler(final Leaderboard.OnGetLeaderboardComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			// Logged under a different tag from TAG, so a log filter on TAG alone misses this
			// line.
			MLog.d("RalnevanJsonHttpResponseHandler", "getLeaderboard - response from server:" + response);
			
			//Build the leaderboard from the returned JSONObject
			LeaderboardResponse ld = new LeaderboardResponse(response);
			// The whole response is read as one leaderboard; unlike the list handlers there is no
			// "entry" check and no id check, so even an empty result reaches onSuccess.
			mResponseHandler.onSuccess(ld);
			
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			// Any Throwable here maps to NETWORK_UNAVAILABLE; the response text passed in is
			// ignored.
			MLog.e(TAG, "getLeaderboard - request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			// Server-reported errors pass through unchanged, keeping their code and description.
			MLog.e(TAG, "getLeaderboard - request failure" + ralnevanError.getCode()+ " - " + ralnevanError.getDescription());
			mResponseHandler.onError(ralnevanError);
		}
	}
	
	/**
	 * Parses the reply to getLeaderboards, which may hold a list of leaderboards under "entry" or
	 * a single leaderboard object, into an ArrayList for OnGetLeaderboardsComplete.
	 */
	protected static class GetLeaderboardsResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnGetLeaderboardsComplete mResponseHandler = null;	
		
		GetLeaderboardsResponseHandler(final Leaderboard.OnGetLeaderboardsComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			// Also logged under a tag other than TAG.
			MLog.d("RalnevanJsonHttpResponseHandler", "getLeaderboards - response from server:" + response);
	
			//Build the return leaderboard array list from the returned JSON
			ArrayList<LeaderboardResponse> leaderboards = new ArrayList<LeaderboardResponse>();
			
			// optJSONArray returns null when "entry" holds something other than an array, so such
			// a reply falls to the single-leaderboard branch. Only JSONException is caught; it
			// arises when an "entry" element is not an object, and then no partial list is
			// delivered.
			try{
				
				//This list call will handle one or more leaderboards
				if(response.has("entry") && response.optJSONArray("entry") != null){			
					//List of leaderboards
					JSONArray entryArray = response.getJSONArray("entry");
																		
					// Example: {"entry":[{...},{...}]} yields two LeaderboardResponse objects in
					// array order, while {"entry":[]} yields an empty list.
					for(int i=0; i<entryArray.length(); i++){
						leaderboards.add(new LeaderboardResponse(entryArray.getJSONObject(i)));
					}
				
				}else {
					
					//Only one leaderboard
					LeaderboardResponse oneLeaderboard = new LeaderboardResponse(response);
					
					//Check if a leaderboard was successfully found and add it to the list
					if(oneLeaderboard.getId().length() > 0 )
						leaderboards.add(oneLeaderboard);
				}
					
				// Both branches end here, so onSuccess gets a list, which is empty when the
				// single-leaderboard parse found no id.
				mResponseHandler.onSuccess(leaderboards);
				
			}catch (JSONException e) {
				
				// A malformed reply is reported as SERVER_UNEXPECTED_RESPONSE rather than
				// BAD_REQUEST, because the request itself was built without error.
				mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
			}
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "getLeaderboards - request failure due to not connecting to the server: " + error.getMessage());	
		    // Connection failures are mapped the same way in every handler of this class.
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "getLeaderboards - request failure" + ralnevanError.getCode()+ ralnevanError.getDescription() );
			mResponseHandler.onError(ralnevanError);
		}
	}

	
	/**
	 * Parses the reply to getAllLeaderboards with the same list-or-single logic as
	 * GetLeaderboardsResponseHandler, but reports to OnGetAllLeaderboardsComplete and logs under
	 * TAG.
	 */
	protected static class GetAllLeaderboardsResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnGetAllLeaderboardsComplete mResponseHandler = null;	
		
		GetAllLeaderboardsResponseHandler(final Leaderboard.OnGetAllLeaderboardsComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			MLog.d(TAG, "getAllLeaderboards - response from server:" + response);
	
			//Build the return leaderboard array list from the returned JSON
			ArrayList<LeaderboardResponse> leaderboards = new ArrayList<LeaderboardResponse>();
			
			try{	
								
				//The list call will handle one or more leaderboards
				if(response.has("entry") && response.optJSONArray("entry") != null){			
				
					JSONArray entryArray = response.getJSONArray("entry");
																		
					for(int i=0; i<entryArray.length(); i++){
						leaderboards.add(new LeaderboardResponse(entryArray.getJSONObject(i)));
					}
				
				}
				else {
					
					//Only one leaderboard
					LeaderboardResponse oneLeaderboard = new LeaderboardResponse(response);
					
					//Check if a leaderboard was successfully found and add it to the list
					if(oneLeaderboard.getId().length() > 0 )
						leaderboards.add(oneLeaderboard);
				}
					
			// An empty list here means the reply had neither an "entry" array nor a leaderboard
			// with a non-empty id.
			mResponseHandler.onSuccess(leaderboards);
				
			}catch (JSONException e) {
				
				mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
			}
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "getAllLeaderboards request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "getAllLeaderboards request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			mResponseHandler.onError(ralnevanError);
		}
	}
	
	/**
	 * Parses a scores.get reply for getTopScoresList into LeaderboardTopScore objects, accepting
	 * either an "entry" array or a single score object.
	 */
	protected static class GetTopScoresListResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnGetTopScoresListComplete mResponseHandler = null;	
		
		GetTopScoresListResponseHandler(final Leaderboard.OnGetTopScoresListComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
		
			MLog.d(TAG, "getTopScoresList - response from server:" + response);
			
			//Build the return list from the returned JSON
			ArrayList<LeaderboardTopScore> returnList = new ArrayList<LeaderboardTopScore>();
			
			try{
				
				//The list call will handle one or more scores
				if(response.has("entry") && response.optJSONArray("entry") != null){			
					//List of scores
					JSONArray entryArray = response.getJSONArray("entry");
																		
					for(int i=0; i<entryArray.length(); i++){
						returnList.add(new LeaderboardTopScore(entryArray.getJSONObject(i)));
					}
				
				}else {
					//Only 1 score
					LeaderboardTopScore score = new LeaderboardTopScore(response);
					// A lone score counts only when its user id is non-empty; a reply with no
					// "entry" array whose parsed user id is "" gives onSuccess an empty list.
					if(score.getUserId().length() > 0)
						returnList.add(score);
				}
				
				// Reached only if every "entry" element parsed as an object; otherwise the catch
				// below reports the error and no list is sent.
				mResponseHandler.onSuccess(returnList);
				
			}catch (JSONException e){
				
				mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
			}
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "getTopScoresList request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {

			MLog.e(TAG, "getTopScoresList request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			mResponseHandler.onError(ralnevanError);
		}
	}

	
	protected static class GetFriendsScoresListResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnGetFriendsScoresListComplete mResponseHandler = null;	
		
		GetFriendsScoresListResponseHandler(final Leaderboard.OnGetFriendsScoresListComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			MLog.d(TAG, "getFriendsScoresList - response from server:" + response);
	
			ArrayList<LeaderboardTopScore> returnList = new ArrayList<LeaderboardTopScore>();
			
		   try{
				// The list call will handle one or more scores
				if(response.has("entry") && response.optJSONArray("entry") != null){
					JSONArray entryArray = response.getJSONArray("entry");
					
					for(int i=0; i<entryArray.length(); i++){
						//List of scores
						returnList.add(new LeaderboardTopScore(entryArray.getJSONObject(i)));
					}
				}else {
					//Only 1 score
					LeaderboardTopScore score = new LeaderboardTopScore(response);
					// Same non-empty user id test as the top-scores handler decides whether a
					// single-score reply yields one item or none.
					if(score.getUserId().length() > 0)
						returnList.add(score);
				}
				
				mResponseHandler.onSuccess(returnList) ;
				
		   }catch (JSONException e) {

				// Any non-object element in "entry" discards the whole result in favor of this
				// error.
				mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
		   }
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "getFriendsScoresList request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "getFriendsScoresList request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			mResponseHandler.onError(ralnevanError);
		}
	}


	/**
	 * Handles getScore's reply by parsing the whole response into one LeaderboardTopScore; there
	 * is no "entry" branch and no user-id check, so callers may receive a score with an empty user
	 * id.
	 */
	protected static class GetScoreResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnGetScoreComplete mResponseHandler = null;	
		
		GetScoreResponseHandler(final Leaderboard.OnGetScoreComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			MLog.d(TAG, "getScore - response from server:" + response);		
					
			// No JSONException is caught here, unlike the list handlers.
			LeaderboardTopScore lbTopScore = new LeaderboardTopScore(response);
					
			mResponseHandler.onSuccess(lbTopScore);
			
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "getScore request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "getScore request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			mResponseHandler.onError(ralnevanError);
		}
	}
	
	/**
	 * Handles the scores.update reply the same way as GetScoreResponseHandler, parsing it into one
	 * LeaderboardTopScore for OnUpdateCurrentUserScoreComplete.
	 */
	protected static class UpdateCurrentUserScoreResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnUpdateCurrentUserScoreComplete mResponseHandler = null;	
		
		UpdateCurrentUserScoreResponseHandler(final Leaderboard.OnUpdateCurrentUserScoreComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			MLog.d(TAG, "updateCurrentUserScore - response from server:" + response);		
					
			// The update request asked only for "value", so the parsed score carries whatever that
			// reply contains.
			LeaderboardTopScore lbTopScore = new LeaderboardTopScore(response);
					
			mResponseHandler.onSuccess(lbTopScore);
			
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "updateCurrentUserScore request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "updateCurrentUserScore request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			mResponseHandler.onError(ralnevanError);
		}
	}
	
	/**
	 * Handles scores.delete, where success carries no data.
	 */
	protected static class DeleteCurrentUserScoreResponseHandler extends RalnevanJsonHttpResponseHandler {
		
		protected Leaderboard.OnDeleteCurrentUserScoreComplete mResponseHandler = null;	
		
		DeleteCurrentUserScoreResponseHandler(final Leaderboard.OnDeleteCurrentUserScoreComplete responseHandler){
			super(responseHandler);
		    mResponseHandler = responseHandler ;
		}
		
		//Success
		@Override 
		public void onSuccess(JSONObject response) {
			
			MLog.d(TAG, "deleteCurrentUserScore - response from server:" + response);	
					
			// The response body is only logged; any JSON the server returns is not checked before
			// success is reported.
			mResponseHandler.onSuccess();
			
		}
		
		//Failure - could not connect to the server
		@Override 
		public void onFailure(Throwable error, String response) {
			
			MLog.e(TAG, "deleteCurrentUserScore request failure due to not connecting to the server: " + error.getMessage());	
		    mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, error));
		}
		
		//Failure - error reported for the request
		@Override
		public void onError(com.ralnevan.android.Error ralnevanError, JSONObject response) {
			
			MLog.e(TAG, "deleteCurrentUserScore request failure" + ralnevanError.getCode()+ ralnevanError.getDescription());
			
			// Errors reported by the server reach the caller unchanged, as in the other handlers.
			mResponseHandler.onError(ralnevanError);
		}
	}
	
	
}
