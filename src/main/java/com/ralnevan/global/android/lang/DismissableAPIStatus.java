package com.ralnevan.global.android.lang;

/**
 * Outcome of a UI the user dismisses. The tunnel sends the ordinal, so the order of the constants
 * is shared with the JavaScript side.
 */
public enum DismissableAPIStatus {
    dismiss,
    error
}
