package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;

/**
 * This class provides functions to check for profanity within provided strings.
 */
public final class Profanity {

    /**
     * Check whether a string contains profanity.
     * Upon successful completion, onSuccess will be called with the boolean result indicating
     * whether the string has profanity.
     * @param message message to check
     * @param delegate OnCheckProfanityComplete interface implementation
     */
    public static void checkProfanity( String message, OnCheckProfanityComplete delegate) {
        // JP and KR both go to the JP implementation with the message unchanged. On any other
        // platform no check runs and the delegate is never called.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPProfanity.checkProfanity(message, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPProfanity.checkProfanity(message, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of checkProfanity.
     */
    public interface OnCheckProfanityComplete {
        /**
         * onSuccess is called with a boolean that indicates if profanity was found
         */
        void onSuccess( boolean profanityFound );

        /**
         * onError is called if there's problem with checkProfanity
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }
}
