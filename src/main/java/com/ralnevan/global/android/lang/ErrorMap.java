package com.ralnevan.global.android.lang;

/**
 * Error codes of this package's API, with English descriptions. The codes are those of
 * {@link com.ralnevan.android.utils.ErrorMap}.
 */
public enum ErrorMap {
    COMMON_APIMETHOD_INVALID_ARGUMENT(20003, "Common API Method Invalid Argument");

    private final int code;
    private final String description;

    ErrorMap(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
