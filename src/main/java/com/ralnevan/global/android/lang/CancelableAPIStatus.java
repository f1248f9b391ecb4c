package com.ralnevan.global.android.lang;

/**
 * Outcome of a call the user can cancel. The tunnel sends the ordinal, so the order of the
 * constants is shared with the JavaScript side.
 */
public enum CancelableAPIStatus {
    success,
    error,
    cancel
}
