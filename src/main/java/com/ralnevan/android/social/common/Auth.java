package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;

/**
 * This class provides wrapper to verify user tokens from external services.
 */
public final class Auth {

    /**
     * Authorize the user token.
     * Upon completion, onSuccess will be called with the user ID of the authorized user.
     * On error, onError will be called.
     * @param token User token to be authorized
     * @param delegate OnAuthorizeTokenComplete interface implementation
     */
    public static void authorizeToken( String token, OnAuthorizeTokenComplete delegate ) {
        // JP and KR both go to the JP implementation, with the token passed unchanged. On any
        // other platform the call does nothing, and the delegate is never called back.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPAuth.authorizeToken(token, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPAuth.authorizeToken(token, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of authorizeToken.
     */
    public interface OnAuthorizeTokenComplete {
        /**
         * onSuccess is called with the user ID of the user owning the given token.
         */
        void onSuccess( String userId );

        /**
         * onError is called if there's problem with authorizeToken
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }
}
