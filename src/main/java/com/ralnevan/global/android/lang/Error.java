/*
 * Carries an error code and description between native callers and the JavaScript tunnel; toJson
 * serializes it, and tunnel JSON refills it key by key.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error information (code and description) handed to this package's callbacks.
 */
public class Error implements TunnelTransmittable {
    private int mCode;
    private String mDescription;

    /**
     * Leaves code 0 and description null until updateWithJsonObjectFromTunnel fills them.
     */
    public Error() {
    }

    public Error(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    /**
     * Copies the enum's code and description, so COMMON_APIMETHOD_INVALID_ARGUMENT gives code
     * 20003.
     */
    public Error(ErrorMap error) {
        this(error.getCode(), error.getDescription());
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * @return {"code": code, "description": description}; a null description is left out
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", mCode);
            json.put("description", mDescription);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return json;
    }

    @Override
    public String toJsonStringForTunnel() {
        return TunnelTransmittableUtil.generateStringForTunnel("Error", toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject json) {
        if (json.has("code")) {
            // optInt yields 0 when the value is not numeric, so a present but malformed code
            // becomes 0.
            mCode = json.optInt("code");
        }
        if (json.has("description")) {
            mDescription = json.optString("description");
        }
    }

    @Override
    public String toString() {
        // For example, the invalid-argument error prints Error(20003): Common API Method Invalid
        // Argument, and a null description prints as null.
        return "Error(" + mCode + "): " + mDescription;
    }
}
