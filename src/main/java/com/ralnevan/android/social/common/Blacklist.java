package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

/**
 * This class provides functions to check if the user blacklisted another user or viceversa.
 */
public final class Blacklist {

    /**
     * Check a list of blacklisted users.
     * Upon successful completion, onSuccess will be called with an array of user IDs.
     *
     * @param userId userId of the current user
     * @param targetUserId user ID to check against
     * @param paging Paging object
     * @param delegate OnCheckBlacklistComplete interface implementation
     */
    public static void checkBlacklist(String userId, String targetUserId, PagingOption paging, OnCheckBlacklistComplete delegate) {
        // Both platforms reach the JP implementation with all four arguments unchanged, paging
        // included. On a platform that is neither JP nor KR the check is skipped, and the delegate
        // gets no callback.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPBlacklist.checkBlacklist(userId, targetUserId, paging, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPBlacklist.checkBlacklist(userId, targetUserId, paging, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of checkBlacklist.
     */
    public interface OnCheckBlacklistComplete {
        /**
         * onSuccess is called with a List of user IDs and PagingResult upon successfully calling
         * checkBlacklist
         */
        void onSuccess( ArrayList<String> userIds, PagingResult result );

        /**
         * onError is called if there's problem retreiving checkBlacklist
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }
}
