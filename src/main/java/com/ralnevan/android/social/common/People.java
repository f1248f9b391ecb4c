package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;

import java.util.ArrayList;

/**
 * This class provides methods to get information about a set of players who may be friends of the
 * current user or any single player.
 * <p>
 * These asynchronous methods allow callbacks to be executed when the method is completed.
 */
public class People {

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getCurrentUser
     * and getUser.
     */
    public interface OnGetUserComplete {
        /**
         * onSuccess is called with a User object upon successfully calling
         * getCurrentUser/getUser
         */
        void onSuccess( User user );

        /**
         * onError is called if there's problem retreiving getCurrentUser/getUser
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error);
    }

    /**
     * Get the profile of the current user.
     * Upon successful completion, onSuccess will be called with the user object.  In case of an error,
     * onError will be called.
     *
     * @param fields Set of Fields to be retrieved
     * @param delegate OnGetUserComplete interface implementation
     */
    public static void getCurrentUser( User.Field[] fields, OnGetUserComplete delegate ) {
        // JP and KR both reach the JP implementation. On any other platform the profile is not
        // fetched, and OnGetUserComplete gets neither onSuccess nor onError.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getCurrentUser(fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getCurrentUser(fields, delegate);
        }
    }

    /**
     * Get the profile of any user.
     * Upon successful completion, onSuccess will be called with the user object.  In case of an error,
     * onError will be called.
     *
     * @param userId User ID of the user to look up
     * @param fields Set of Fields to be retrieved
     * @param delegate OnGetUserComplete interface implementation
     */
    public static void getUser( String userId, User.Field[] fields, OnGetUserComplete delegate ) {
        // Shares OnGetUserComplete with getCurrentUser, so one delegate can serve both. It cannot
        // tell from the callback which call produced the User.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getUser(userId, fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getUser(userId, fields, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getUsers,
     * getFriends, getFriendsWithGame.
     */
    public interface OnGetUsersComplete {
        /**
         * onSuccess is called with both the list of users and paging when getUsers,
         * getFriends, getFriendsWithGame completes
         */
        void onSuccess( ArrayList<User> users, PagingResult result );

        /**
         * onError is called if there's problem retreiving getUsers, getFriends, getFriendsWithGame
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Get the profiles of a set of users.
     * Upon successful completion, onSuccess will be called with an array of user objects as well as
     * a paging result object. In case of an error, onError will be called.
     *
     * @param userIds Array of user IDs to be looked up
     * @param fields Array of fields to be retrieved for the requested users
     * @param delegate OnGetUsersComplete interface implementation
     */
    public static void getUsers( ArrayList<String> userIds, User.Field[] fields, OnGetUsersComplete delegate ) {
        // Takes no PagingOption, unlike getFriends and getFriendsWithGame, yet answers through the
        // same OnGetUsersComplete, which carries a PagingResult.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getUsers(userIds, fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getUsers(userIds, fields, delegate);
        }
    }

    /**
     * Get the friends of a user.
     * Upon successful completion, onSuccess will be called with an array of the user's friends as well as
     * a paging result object. In case of an error, onError will be called.
     *
     * @param userId User ID of the user for which friends will be returned
     * @param fields Array of fields to be retrieved for each friend
     * @param paging PagingOption object
     * @param delegate OnGetUsersComplete interface implementation
     */
    public static void getFriends( String userId, User.Field [] fields, PagingOption paging, OnGetUsersComplete delegate ) {
        // The userId, fields and paging arguments are passed unchanged. On a platform other than
        // JP or KR the request is never made, and the delegate waits forever.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getFriends(userId, fields, paging, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getFriends(userId, fields, paging, delegate);
        }
    }

    /**
     * Get the friends of a user who play in the same application.
     * Upon successful completion, onSuccess will be called with an array of the user's friends as well as
     * a paging result object. In case of an error, onError will be called.
     *
     * @param userId User ID of the user for which friends will be returned
     * @param fields Array of fields to be retrieved for each friend
     * @param paging PagingOption object
     * @param delegate OnGetUsersComplete interface implementation
     */
    public static void getFriendsWithGame( String userId, User.Field[] fields, PagingOption paging, OnGetUsersComplete delegate ) {
        // Same routing as getFriends. Only the JP implementation decides the difference between
        // plain friends and friends who play the same application.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getFriendsWithGame(userId, fields, paging, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPPeople.getFriendsWithGame(userId, fields, paging, delegate);
        }
    }
}
