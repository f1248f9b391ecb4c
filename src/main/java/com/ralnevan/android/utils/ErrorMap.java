/*
 * Lists the SDK's error kinds, each with a numeric code and an English description. Numeric ranges
 * group related errors: low codes for server and account state, 400–404 for request errors, then
 * one 10000 block each for general client errors, common API, analytics, bank, cache and config,
 * UI, login, session conflicts and login throttling. Init fills a static map from code to message,
 * which getLocalizedDescription reads. Init must therefore run first.
 */
package com.ralnevan.android.utils;

import android.content.Context;

import java.util.HashMap;

public enum ErrorMap {
    /**
     * These four codes sit below the 400 range and cover server and account states.
     */
    SERVER_DOWN(109, "Server Down"),
    UPGRADE_REQUIRED(110, "Upgrade Required"),
    USER_BANNED(111, "User Banned"),
    AGREEMENT_NEEDED(112, "Agreement Needed"),

    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    PERMISSION_DENIED(403, "Permission Denied"),
    RECORD_NOT_FOUND(404, "Record Not Found"),
    /**
     * From here, the first digit of each five-digit code names its area, for example 40004 for the
     * bank purchase failure.
     */
    SERVER_ERROR(10001, "Server Error"),
    NETWORK_UNAVAILABLE(10002, "Network Unavailable"),
    MISSING_DATA(10003,"Missing Data"),
    INVALID_DATA(10004,"Invalid Data"),
    UNKNOWN_ERROR(10005, "Unknown Error"),
    PARSE_ERROR(10006, "Parse Error"),
    NO_AUTH_TOKEN(10007,"No Auth Token"),
    NO_CONSUMER_KEY(10008, "No Consumer Key"),
    RALNEVAN_NOT_INITIALIZED(10009, "Ralnevan Is Not Initialized"), 
    SERVER_UNEXPECTED_RESPONSE(10010, "Server returned unexpected response"),
    NO_ACTIVE_CAMPAIGNS(10011, "No active campaigns available"),
    
    COMMON_APIINVALID_SESSION(20001, "Common API Invalid Session"),
    COMMON_APIMETHOD_MISSING_ARGUMENT(20002,"Common API Method Missing Argument"),
    COMMON_APIMETHOD_INVALID_ARGUMENT(20003,"Common API Method Invalid Argument"),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(20004,"Common API Method Not Implemented"),
    COMMON_APIMETHOD_NOT_SUPPORTED(20005, "Common API Method Not Supported"),
    
    ANALYTICS_INVALID_RESPONSE(30001, "Analytics Invalid Response"),
    ANALYTICS_SERVER_REJECTED_EVENT(30002, "Analytics Server Rejected Event"), 
    ANALYTICS_SERVER_EVENT_SIZE_TOO_LARGE(30003, "Analytics Server Event Size Too Large"), 
    ANALYTICS_SERVER_EVENT_PROPERTY_SIZE_TOO_LARGE(30004, "Analytics Server Event Property Size Too Large"), 
    ANALYTICS_SERVER_EVENT_CONTAINS_ARRAY(30005, "Analytics Server Event Contains Array"),
    
    BANK_ERROR_INVALID_STATE_TRANSITION(40001, "Bank Error Invalid State Transition"),
    BANK_ERROR_DEAD_TRANSACTION(40002,  "Bank Error Dead Transaction"),
    BANK_ERROR_GET_ITEM_FAIL(40003,     "Bank Error Get Item Fail"),
    BANK_ERROR_PURCHASE_FAIL(40004,     "Bank Error Purchase Fail"),
    BANK_ERROR_CREDIT_FAIL(40005,       "Bank Error Credit Fail"),
    BANK_ERROR_OPEN_TRANSACTION(40006,  "Bank Error Transaction Already Open"),
    BANK_ERROR_PROCESS_FAILURE(40007,   "Bank Error Process Failure"),
    BANK_ERROR_INVALID_CREDENTIALS(40008,   "Bank Error Invalid Credentials"),
    
    CACHE_DISK_FAILED(50001, "Cache Disk Failed"),
    INVALID_CONFIGURATION(50002, "Invalid Configuration"),

    UI_ACTIVITY_ALREADY_SHOWING(60001,  "UI Activity Already Showing"),
    USER_CANCELLED(60002, "User Cancelled"),
    
    LOGINREG_LOGIN_CANCELLED(70001, "Login Cancelled"),
    LOGINREG_NAME_TAKEN(70002, "Name Taken"),
    LOGINREG_REGISTRATION_CANCELLED(70003, "Registration Cancelled"),
    FACEBOOK_INVALID_SESSION(70004, "Facebook Invalid Session"),
    FACEBOOK_ERROR(70005, "Facebook Error"),
    FACEBOOK_CANCEL(70006, "Facebook Cancel"),
    LOGINREG_ALREADY_IN_FLIGHT(70007, "Login already in progress"),
    
    LOGGED_IN_WITH_A_DIFFERENT_USER(80001, "Logged in with a different user."),
    GAME_NOT_OPENED_IN_MARKET(80002, "Could not open game in market"),
    
    TOO_MANY_FAILED_LOGIN_ATTEMPTS(90001, "Too many failed attempts. Please try again later.");

    /**
     * Keyed by numeric code. Every constant's code is distinct, so Init never overwrites an entry.
     * The map is empty until Init runs.
     */
    private static HashMap<Integer, String> localizedMessages = new HashMap<Integer, String>();

    /**
     * resourceId stays 0, so the ternary always takes error.description and context.getString is
     * not reached. After Init, each code maps to its English description.
     */
    public static void Init(Context context) {
        for(ErrorMap error : ErrorMap.values()){
            int resourceId = 0;
            
            
            String localizedMessage = resourceId == 0 ? error.description : context.getString(resourceId);
            localizedMessages.put(error.code, localizedMessage);
        }
    }

    /**
     * Each constant receives its code and description once. Neither field has a setter.
     */
    ErrorMap(int code, String description) {
        this.code = code; 
        this.description = description;
    }
    
    private int code;
    private String description;
    public int getCode() {
        return this.code;
    }
    public String getDescription() {
        return this.description;
    }
    /**
     * Joins the description and the custom text with a colon. For example,
     * BAD_REQUEST.getCustomDescription("id") returns "Bad Request:id".
     */
    public String getCustomDescription(String custom) {
        return getDescription() + ":" + custom;
    }
    /**
     * Returns null if Init has not run.
     */
    public String getLocalizedDescription() {
        return localizedMessages.get(this.code);
    }
}
