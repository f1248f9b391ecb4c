package com.ralnevan.global.android.lang;

/**
 * Outcome of a call that can only succeed or fail. The tunnel sends the ordinal, so the order of
 * the constants is shared with the JavaScript side.
 */
public enum SimpleAPIStatus {
    success,
    error
}
