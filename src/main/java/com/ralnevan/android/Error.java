/*
 * Holds one SDK error as a numeric code and a description. It can be built from raw values, from
 * an ErrorMap entry, or from an ErrorMap entry plus a causing exception. The setters let either
 * part change afterwards.
 */
package com.ralnevan.android;

import com.ralnevan.android.utils.ErrorMap;

/**
 * SDK のエラー情報 (コードと説明) を保持するクラス.
 */
public class Error {

    private int mCode;

    private String mDescription;

    public Error() {
    }

    public Error(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public Error(ErrorMap error) {
        this(error.getCode(), error.getDescription());
    }

    /**
     * @param error エラー種別
     * @param cause 原因となった例外 (説明に付け加える)
     */
    public Error(ErrorMap error, Throwable cause) {
        // The cause's message is joined to the description with ": ", so "Network error" with a
        // cause message "timeout" becomes "Network error: timeout". A null cause, or a cause with
        // a null message, keeps the bare description.
        this(error.getCode(), cause == null || cause.getMessage() == null
                ? error.getDescription() : error.getDescription() + ": " + cause.getMessage());
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        // Prints as, for example, "Error(42): Network error".
        return "Error(" + mCode + "): " + mDescription;
    }
}
