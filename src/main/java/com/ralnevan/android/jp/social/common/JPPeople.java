/*
 * Builds JSON-RPC "people.get" requests for the current user, one user, a list of users or a
 * user's friends, and turns the replies into User objects for People callbacks. Each public method
 * checks its arguments first. Bad input is reported through onComplete.onError with HTTP 400, and
 * nothing is sent. Otherwise the method builds params, merging the requested fields with a
 * required set in complyWithRequiredFields, and passes a response handler to sendJsonRpcRequest.
 * GetUserResponseHandler serves the single-user calls and GetUsersResponseHandler the list calls.
 * Results and errors come back through the callback, not as return values.
 */
package com.ralnevan.android.jp.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPPeople {
    /**
     * Log tag, also read by the nested GetUserResponseHandler.
     */
    static final private String TAG = "JPPeople";

    public static void getCurrentUser(User.Field[] fields, final People.OnGetUserComplete onComplete) {

        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("userId", "@me");
            params.put("fields",
                    User.fieldsToJsonArray(JPPeople.complyWithRequiredFields(fields)));

            client.sendJsonRpcRequest("people.get", params, new GetUserResponseHandler(onComplete));
        } catch (JSONException e) {
            // A JSONException while building params is reported as BAD_REQUEST, so the request is
            // never sent; the other methods here do the same.
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            // SDKException is mapped to RALNEVAN_NOT_INITIALIZED and delivered through the callback,
            // not to the caller.
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    public static void getUser(String userId, User.Field[] fields, final People.OnGetUserComplete onComplete) {
        // A null id and a malformed id both fail with HTTP 400 before any client is created; only
        // the description text differs.
        if (userId == null) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("UserID is empty");
            onComplete.onError(error);
            return;
        }
        // Only canonical decimal longs pass, so "0012" or " 12" are rejected here (see
        // isValidUserIdFormat).
        if (!isValidUserIdFormat(userId)) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("Illegal userId format");
            onComplete.onError(error);
            return;
        }
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("fields",
                    User.fieldsToJsonArray(JPPeople.complyWithRequiredFields(fields)));
            params.put("userId", userId);

            client.sendJsonRpcRequest("people.get", params, new GetUserResponseHandler(onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Sends the ids as a JSON array under "userId" and replies to GetUsersResponseHandler. The
     * callback gets a list of users plus a PagingResult.
     */
    public static void getUsers(ArrayList<String> userIds, User.Field[] fields, final People.OnGetUsersComplete onComplete) {

        // A null list and an empty list are both treated as a bad request.
        if (userIds == null || userIds.isEmpty()) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("UserIDs are empty");
            onComplete.onError(error);
            return;
        }

        // check each element.
        final int MAX_REQUEST_USER = 25;
        JSONArray userIdsArray = new JSONArray();
        int index = 0;
        Iterator<String> ite = userIds.iterator();
        // The loop stops after MAX_REQUEST_USER ids, so later ids are neither validated nor sent.
        // With 30 ids, elements 0 to 24 go out and 25 to 29 are dropped without an error.
        while (ite.hasNext() && index < MAX_REQUEST_USER) {
            String userId = ite.next();
            // The first bad id aborts the whole call, and the message gives its index, e.g.
            // element[3] for the fourth id. A null element fails too, because parsing null throws
            // NumberFormatException.
            if (!isValidUserIdFormat(userId)) {
                Error error = new Error();
                error.setCode(HttpStatus.SC_BAD_REQUEST);
                error.setDescription("the \"userIds\" is invalid. (element[" + index + "] is not valid data)");
                onComplete.onError(error);
                return;
            }
            userIdsArray.put(userId);
            index++;
        }

        try {

            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("userId", userIdsArray);
            params.put("fields",
                    User.fieldsToJsonArray(JPPeople.complyWithRequiredFields(fields)));

            client.sendJsonRpcRequest("people.get", params, new GetUsersResponseHandler(onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    public static void getFriends(String userId, User.Field[] fields, PagingOption options, final People.OnGetUsersComplete onComplete) {
        if (userId == null) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("UserID is empty");
            onComplete.onError(error);
            return;
        }
        if (!isValidUserIdFormat(userId)) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("Illegal userId format");
            onComplete.onError(error);
            return;
        }

        // A missing PagingOption is replaced by a new one. A start of 0 is sent as startIndex 1,
        // and that change is written back into the caller's PagingOption when one was passed.
        if (options == null) {
            options = new PagingOption();
        }
        if (options.start == 0) {
            options.start = 1;
        }
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);
            JSONObject params = new JSONObject();
            params.put("startIndex", options.start);
            params.put("count", options.count);
            params.put("fields",
                    User.fieldsToJsonArray(JPPeople.complyWithRequiredFields(fields)));
            params.put("userId", userId);
            params.put("groupId", "@friends");

            client.sendJsonRpcRequest("people.get", params, new GetUsersResponseHandler(onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Identical to getFriends apart from the three filter keys added to params.
     */
    public static void getFriendsWithGame(String userId, User.Field[] fields, PagingOption options, final People.OnGetUsersComplete onComplete) {
        if (userId == null) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("UserID is empty");
            onComplete.onError(error);
            return;
        }
        if (!isValidUserIdFormat(userId)) {
            Error error = new Error();
            error.setCode(HttpStatus.SC_BAD_REQUEST);
            error.setDescription("Illegal userId format");
            onComplete.onError(error);
            return;
        }

        if (options == null) {
            options = new PagingOption();
        }
        if (options.start == 0) {
            options.start = 1;
        }
        try {
            RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

            JSONObject params = new JSONObject();
            params.put("startIndex", options.start);
            params.put("count", options.count);
            params.put("fields",
                    User.fieldsToJsonArray(JPPeople.complyWithRequiredFields(fields)));
            params.put("userId", userId);
            params.put("groupId", "@friends");
            // filterBy, filterOp and filterValue together ask for friends whose hasApp equals 1.
            params.put("filterBy", "hasApp");
            params.put("filterOp", "equals");
            params.put("filterValue", 1);

            client.sendJsonRpcRequest("people.get", params, new GetUsersResponseHandler(onComplete));
        } catch (JSONException e) {
            onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
        } catch (SDKException e) {
            onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /**
     * Returns the caller's fields followed by each required field that is not yet present. For
     * example, [NICKNAME, DISPLAY_NAME] becomes [NICKNAME, DISPLAY_NAME, ID, HAS_APP,
     * THUMBNAIL_URL, IS_VERIFIED, IS_FAMOUS].
     */
    protected static User.Field[] complyWithRequiredFields(User.Field[] fields) {
        ArrayList<User.Field> retval = new ArrayList<User.Field>();

        // Only null falls back to DISPLAY_NAME; an empty array yields just the six required
        // fields.
        if (fields == null) {
            fields = new User.Field[]{User.Field.DISPLAY_NAME};
        }
        // The caller's fields are copied in order, duplicates included; only the required fields
        // are checked against the list.
        for (User.Field field : fields) {
            retval.add(field);
        }
        for (User.Field field : new User.Field[]{User.Field.ID, User.Field.NICKNAME, User.Field.HAS_APP, User.Field.THUMBNAIL_URL, User.Field.IS_VERIFIED, User.Field.IS_FAMOUS}) {
            if (!retval.contains(field)) {
                retval.add(field);
            }
        }

        return retval.toArray(new User.Field[retval.size()]);
    }

    /**
     * Accepts a string only if it parses as a long and prints back identically. "-3" passes, while
     * "0012" (prints "12"), "+5" (prints "5"), "", null and anything beyond the long range fail.
     */
    protected static boolean isValidUserIdFormat(String userId) {
        boolean valid = false;
        try {
            long num = Long.parseLong(userId);
            String formatedNum = String.valueOf(num);
            // The round-trip comparison is what rejects leading zeros and signs that
            // Long.parseLong would accept.
            valid = formatedNum.equals(userId);
        } catch (NumberFormatException e) {
            MLog.d(TAG, "catch NumberFormatException");
        }
        return valid;
    }

    /**
     * Turns a people.get reply into a list of users plus paging totals for
     * People.OnGetUsersComplete.
     */
    protected static class GetUsersResponseHandler extends RalnevanJsonHttpResponseHandler {
        GetUsersResponseHandler(People.OnGetUsersComplete handler) {
            super(handler);
            // A typed copy of the callback is kept so onSuccess can pass a user list and a
            // PagingResult.
            mResponseHandler = handler;
        }

        protected People.OnGetUsersComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            ArrayList<User> users = new ArrayList<User>();
            PagingResult result = new PagingResult();

            MLog.d("RalnevanJsonHttpResponseHandler", "getUsers response from server:"
                    + response);
            try {
                // An "entry" array is read as many users and a top-level "id" as one user. A reply
                // with neither yields an empty list, which is still delivered as success.
                if (response.has("entry")) { // collection response
                    JSONArray entries = response.getJSONArray("entry");

                    int len = entries.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        users.add(User.createFromJson(entry));
                    }
                } else if (response.has("id")) { // single user response
                    users.add(User.createFromJson(response));
                }
                // Without "totalResults" the total is the number of users parsed, e.g. 3 entries
                // give total 3.
                if (response.has("totalResults")) {
                    result.setFromResponseJson(response);
                } else {
                    result.total = users.size();
                }
            } catch (JSONException e) {
                // On a parse error the callback gets SERVER_UNEXPECTED_RESPONSE, and the return
                // keeps onSuccess from also running with partial data.
                Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
                mResponseHandler.onError(error);
                return;
            }
            mResponseHandler.onSuccess(users, result);
        }

        @Override
        public void onFailure(Throwable th, String content) {
            // No usable reply was received, so the failure is reported as NETWORK_UNAVAILABLE
            // whatever the Throwable was.
            MLog.e("RalnevanJsonHttpResponseHandler", "getUsers request failure due to not connecting to the server: " + th.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            // An error built from the server's reply is passed on unchanged.
            MLog.e("RalnevanJsonHttpResponseHandler", "getUsers request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }

    /**
     * Turns a people.get reply for one user into a User for People.OnGetUserComplete.
     */
    protected static class GetUserResponseHandler extends RalnevanJsonHttpResponseHandler {
        GetUserResponseHandler(People.OnGetUserComplete handler) {
            super(handler);
            mResponseHandler = handler;
        }

        protected People.OnGetUserComplete mResponseHandler;

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d(TAG, "getUser response from server:"
                    + response);
            User user = User.createFromJson(response);
            // A reply parsed into a user with a null or empty id is reported as HTTP 404 instead
            // of success.
            if (user.getId() == null || user.getId().length() == 0)
            {
                Error error = new Error(HttpStatus.SC_NOT_FOUND, "The specified user was not found");
                mResponseHandler.onError(error);
            }
            else {
                mResponseHandler.onSuccess(user);
            }
        }

        @Override
        public void onFailure(Throwable th, String content) {
            MLog.e(TAG, "getUser request failure due to not connecting to the server: " + th.getMessage());
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e(TAG, "getUser request failure" + error.getCode() + error.getDescription());
            mResponseHandler.onError(error);
        }
    }
}
