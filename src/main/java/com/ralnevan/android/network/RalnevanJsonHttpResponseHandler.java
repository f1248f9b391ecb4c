/*
 * Turns a response body into a JSON value and routes it to typed callbacks: error-shaped objects
 * to onError, other objects and arrays to their onSuccess overloads. Subclasses must implement
 * onError(Error, JSONObject) and override the onSuccess overload for the shape they expect,
 * because the default overloads report the data as invalid. Transport failures and unparseable
 * bodies go through onFailure, which also ends in onError. onFinish is forwarded only to a wrapped
 * object that implements the finish interface.
 */
package com.ralnevan.android.network;

import com.ralnevan.android.Error;
import com.ralnevan.android.network.util.IFinishableReponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class RalnevanJsonHttpResponseHandler extends AsyncHttpResponseHandler {
    public static final String TAG = "RalnevanJsonHttpResponseHandler";
    /**
     * Set only by the one-argument constructor; onFinish is the only place that reads it.
     */
    private Object handler;
    
    public RalnevanJsonHttpResponseHandler(Object handler) {
        this.handler = handler;
    }
    
    public RalnevanJsonHttpResponseHandler() {
    }
    
    @Override
    public void onSuccess(String responseBody) {
        MLog.d(TAG, "onSuccess");
        
        try {
            // A body whose top-level value is neither an object nor an array, such as a bare
            // number, string or null, produces no callback at all.
            Object jsonResponse = parseResponse(responseBody);
            if (jsonResponse instanceof JSONObject) {
                JSONObject response = (JSONObject) jsonResponse;
                if (isError(response)) {
                    // Both Error objects and error statuses are handled here.
                    int code;
                    String message;
                    if (response.has("error")) {
                        // "error" code with "error_msg"
                        code = response.getInt("error");
                        message = response.getString("error_msg");
                        onError(new Error(code, message), response);
                    } else if (response.has("Error")) {
                        // "Error" object with "Code" and "Message"
                        JSONObject errorObj = response.getJSONObject("Error");
                        // The code is read as a string and parsed, so
                        // {"Error":{"Code":"42","Message":"m"}} gives Error(42,"m").
                        code = Integer.parseInt(errorObj.getString("Code"));
                        message = errorObj.getString("Message");
                        onError(new Error(code, message), response);
                    } else {
                        // Unknown Error response
                        onError(new Error(0, response.toString()), response);
                    }
                } else {
                    onSuccess((JSONObject) jsonResponse);
                }                
            } else if (jsonResponse instanceof JSONArray) {
                onSuccess((JSONArray) jsonResponse);
            }
        } catch (JSONException e) {
            MLog.e(TAG, "fail to parse the response to JSON Object from the server response: " + responseBody);
            onFailure(e, responseBody);
        }
    }
    
    public void onSuccess(JSONObject response) {
        MLog.e(TAG, "onSuccess - got unexpected object.");
        onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")), response);
    }
    
    public void onSuccess(JSONArray response) {
        MLog.e(TAG, "onSuccess - got unexpected array.");
        try {
            // The array is wrapped under "array" so that onError still gets an object; the catch
            // falls back to an empty object.
            onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")), new JSONObject().put("array", response));
        } catch (JSONException e) {
            onError(new Error(ErrorMap.INVALID_DATA, new RuntimeException("Unexpectedly received an object response")), new JSONObject());
        }
    }

    public abstract void onError(Error error, JSONObject response);
    
    public void onError(JSONObject response) {
        // A null response is only logged and no onError callback is made.
        if (response == null) {
            MLog.d(TAG, "response is null");
        } else {
            int errCode = 0;
            String errMsg = null;
            // Expects the JSON-RPC error object; when it is missing, the callback gets Error(0,
            // null).
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                int jsonRpcCode = error.optInt("code");
                errMsg = error.optString("message");
                errCode = convertErrorCode(jsonRpcCode);
            }
            // The response is not passed on, so implementations receive null here.
            onError(new Error(errCode, errMsg), null);
        }
    }
    
    /**
     * Worked cases: -32603 gives 500, -32601 gives 400, 0, including a missing "code" read by
     * optInt, gives 200, and 404 stays 404.
     */
    private int convertErrorCode(int jsonRpcCode) {
        // Positive codes are kept as they are.
        if (jsonRpcCode < 0) {
            // for internal server error (-32603), we treat it as HTTP_INTERNAL_SERVER_ERROR (500)
            // for all other json rpc error, we treat it as bad request(400), because those mostly
            // are caused by client error.
            if (jsonRpcCode == -32603) {
                jsonRpcCode = 500;
            } else {
                jsonRpcCode = 400;
            }
        } else if (jsonRpcCode == 0) {
            jsonRpcCode = 200;
        }

        return jsonRpcCode;
    }
    
    @Override
    public void onFailure(Throwable error, String responseBody) {
        MLog.e(TAG, "onFailure called with responseBody: " + responseBody, error);
        
        // A body means the server answered with an error status; no body means the request never
        // got a response.
        if (responseBody != null) {
            try {
                Object jsonResponse = parseResponse(responseBody);
                if (jsonResponse instanceof JSONObject) {
                    JSONObject response = (JSONObject) jsonResponse;
                    onError(new Error(ErrorMap.SERVER_ERROR), response);
                } else {
                    // A parsed array or scalar body is replaced by an empty object so that onError
                    // always gets an object.
                    onError(new Error(ErrorMap.SERVER_ERROR), new JSONObject());
                }
            } catch (JSONException e) {
                MLog.e(TAG, "fail to parse the response to JSON Object from the server response: " + responseBody);
                onError(new Error(ErrorMap.SERVER_ERROR, e), new JSONObject());
            }
        } else {
            onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error), new JSONObject());
        }
    }
    
    @Override
    public void onFinish() {
        if (handler instanceof IFinishableReponseHandler) {
            ((IFinishableReponseHandler) handler).onFinish();
        }
    }
    
    /**
     * "success": false marks an error. Failing that, "error" decides: a boolean by its value, a
     * numeric code as an error. Any other "error", such as a JSON-RPC error object, which the
     * JSON-RPC handler reads itself, leaves the result false. Failing that, the presence of "Error"
     * decides.
     */
    private boolean isError(JSONObject response) {
        // Checks if the parsed json has a success value
        boolean isError = false;
        // Any JSONException leaves the result false, so {"success":"maybe"} is treated as a
        // success.
        try {
            if (response.has("success")) {
                if (response.getBoolean("success") == false) {
                    isError = true;
                } else {
                    isError = false;
                }
            } else if (response.has("error")) {
                // optBoolean reads a boolean or "true"/"false" string directly and otherwise falls
                // back to whether the value is numeric: {"error":3} is an error,
                // {"error":{"code":-32600}} is not.
                isError = response.optBoolean("error", response.opt("error") instanceof Number);
            } else if (response.has("Error")) {
                isError = true;
            }
        } catch (JSONException e) {
        }
        
        return isError;
    }

    /**
     * Protected so subclasses can change parsing; JSONTokener reads only the first JSON value and
     * ignores any text after it.
     */
    protected Object parseResponse(String responseBody) throws JSONException {
        return new JSONTokener(responseBody).nextValue();
    }
}
