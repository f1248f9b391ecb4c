package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.social.PagingOption;

import java.util.ArrayList;

/**
 * This class provides functions to support social leaderboard features.
 */
public class Leaderboard {

    /**
     * Get a Leaderboard with the given leaderboard ID.
     * Upon completion, onSuccess will be called with the Leaderboard.
     * On error, onError will be called.
     *
     * @param leaderboardId ID of the leaderboard to get
     * @param fields Array of Fields to retrieve
     * @param delegate OnGetLeaderboardComplete interface implementation
     */
    public static void getLeaderboard( String leaderboardId, Field[] fields, OnGetLeaderboardComplete delegate ) {
        // All leaderboard calls follow one pattern: JP and KR both go to the JP implementation
        // with the arguments passed unchanged. When the platform is neither, the method returns
        // without calling the delegate.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getLeaderboard(leaderboardId, fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getLeaderboard(leaderboardId, fields, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getLeaderboard.
     */
    public interface OnGetLeaderboardComplete {
        /**
         * onSuccess is called with the Leaderboard upon successfully calling
         * getLeaderboard
         */
        void onSuccess( LeaderboardResponse leaderboard );

        /**
         * onError is called if there's problem retreiving getLeaderboard
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Get the Leaderboards with the given leaderboard IDs.
     * Upon completion, onSuccess will be called with a list of Leaderboards.
     * On error, onError will be called.
     *
     * @param leaderboardIds Array of IDs of leaderboards to get
     * @param fields Array of Fields to retrieve
     * @param delegate OnGetLeaderboardsComplete interface implementation
     */
    public static void getLeaderboards( ArrayList<String> leaderboardIds, Field[] fields, OnGetLeaderboardsComplete delegate ) {
        // The ID list goes through as given. Duplicates or an empty list are left to the JP
        // implementation.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getLeaderboards(leaderboardIds, fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getLeaderboards(leaderboardIds, fields, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getLeaderboards.
     */
    public interface OnGetLeaderboardsComplete {
        /**
         * onSuccess is called with a list of Leaderboards upon successfully calling
         * getLeaderboards
         */
        void onSuccess( ArrayList<LeaderboardResponse> leaderboards );

        /**
         * onError is called if there's problem retreiving getLeaderboards
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }
	
    /**
     * Get all the existing leaderboards.
     * Upon completion, onSuccess will be called with a list of leaderboards.
     * On error, onError will be called.
     *
     * @param fields Array of Fields to retrieve
     * @param delegate OnGetAllLeaderboardsComplete interface implementation
     */
    public static void getAllLeaderboards( Field[] fields, OnGetAllLeaderboardsComplete delegate ) {
        // Takes no IDs; only the fields array limits what comes back for each leaderboard.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getAllLeaderboards(fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getAllLeaderboards(fields, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getAllLeaderboards.
     */
    public interface OnGetAllLeaderboardsComplete {
        /**
         * onSuccess is called with a list of Leaderboards upon successfully calling
         * getAllLeaderboards
         */
        void onSuccess( ArrayList<LeaderboardResponse> leaderboards );

        /**
         * onError is called if there's problem retreiving getAllLeaderboards
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Get the top scores from a leaderboard.
     * Upon successful completion, onSuccess will be called with the list of the top scores.
     * If error occurs, onError will be called.
     *
     * @param leaderboardId ID of the leaderboard to get top scores for
     * @param fields Array of Fields to get the scores for
     * @param paging Paging object
     * @param delegate OnGetTopScoresListComplete interface implementation
     */
    public static void getTopScoresList( String leaderboardId, Field[] fields, PagingOption paging, OnGetTopScoresListComplete delegate ) {
        // paging is passed straight through, and no default is filled in here.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getTopScoresList(leaderboardId, fields, paging, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getTopScoresList(leaderboardId, fields, paging, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getTopScoresList.
     */
    public interface OnGetTopScoresListComplete {
        /**
         * onSuccess is called with list of scores upon successfully calling
         * getTopScoresList
         */
        void onSuccess( ArrayList<LeaderboardTopScore> scores );

        /**
         * onError is called if there's problem retreiving getTopScoresList
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Get the friends scores within a leaderboard.
     * Upon successful completion, onSuccess will be called with the list of the
     * friends scores.
     * In case of an error, the onError method will be called.
     * 
     * @param leaderboardId
     *          the ID of the leaderboard for which the friends' scores are queried
     *          for
     * @param fields
     *          an array of the Fields to be retrieved for the scores
     * @param paging
     *          a {@link PagingOption} instance
     * @param delegate
     *          an {@link OnGetFriendsScoresListComplete} delegate for user-defined actions
     */
    public static void getFriendsScoresList(String leaderboardId, Field[] fields,
            PagingOption paging, OnGetFriendsScoresListComplete delegate) {
        // This if/else has no braces, so each branch is exactly one statement. A second statement
        // added under either branch would run outside the platform check.
        if (Platform.isJP())
            com.ralnevan.android.jp.social.common.JPLeaderboard.getFriendsScoresList(
                    leaderboardId, fields, paging, delegate);
        else if (Platform.isKR())
            com.ralnevan.android.jp.social.common.JPLeaderboard.getFriendsScoresList(
                    leaderboardId, fields, paging, delegate);
    }

    /**
     * A callback interface for user-defined actions to be executed after the
     * completion of the getFriendsScoresList method.
     */
    public interface OnGetFriendsScoresListComplete {
        /**
         * On success, the delegate is executed with the list of a leaderboard's
         * friends scores as the result.
         *
         */
        void onSuccess(ArrayList<LeaderboardTopScore> result);

        /**
         * Error callback for "getFriendsScoresList" method.
         * The error response of the method is passed to
         * the callback.
         *
         */
        void onError(com.ralnevan.android.Error e);
    }


    /**
     * Get the score for a user from a leaderboard.
     * Upon completion, onSuccess will be called with the LeaderboardTopScore object.
     * On error, onError will be called.
     *
     * @param leaderboardId ID of the leaderboard to get the score for
     * @param userId User ID of the user to retrieve for the score
     * @param fields Array of Fields to get the score for
     * @param delegate OnGetScoreComplete interface implementation
     */
    public static void getScore( String leaderboardId, String userId, Field[] fields, OnGetScoreComplete delegate ) {
        // userId selects whose score is read. updateCurrentUserScore and deleteCurrentUserScore
        // take no user and act on the current user only.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getScore(leaderboardId, userId, fields, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.getScore(leaderboardId, userId, fields, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getScore.
     */
    public interface OnGetScoreComplete {
        /**
         * onSuccess is called with the LeaderboardTopScore object upon successfully
         * calling getScore
         */
        void onSuccess( LeaderboardTopScore score );

        /**
         * onError is called if there's problem retreiving getScore
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Update the score of the current user.
     * Upon completion, onSuccess will be called with the new LeaderboardTopScore object.
     * On error, onError will be called.
     *
     * This always updates the score of the current user (no userId parameter)
     *
     * @param leaderboardId ID of the leaderboard
     * @param score Score to set for the currently logged in user
     * @param delegate OnUpdateCurrentUserScoreComplete interface implementation
     */
    public static void updateCurrentUserScore( String leaderboardId, double score, OnUpdateCurrentUserScoreComplete delegate ) {
        // The score is a double and is passed without rounding. Any precision applied to it is the
        // leaderboard's PRECISION setting, not something done here.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.updateCurrentUserScore(leaderboardId, score, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.updateCurrentUserScore(leaderboardId, score, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of
     * updateCurrentUserScore.
     */
    public interface OnUpdateCurrentUserScoreComplete {
        /**
         * onSuccess is called with the returned new score as a LeaderboardTopScore upon
         * successfully calling updateCurrentUserScore
         */
        void onSuccess( LeaderboardTopScore score );

        /**
         * onError is called if there's problem with updateCurrentUserScore
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Delete the score belonging to the current user.
     * Upon completion, onSuccess will be called. In case any error occurs, onError will be called.
     *
     * @param leaderboardId ID of the leaderboard
     * @param delegate OnDeleteCurrentUserScoreComplete interface implementation
     */
    public static void deleteCurrentUserScore( String leaderboardId, OnDeleteCurrentUserScoreComplete delegate ) {
        // onSuccess takes no arguments, so a caller that needs the state after deletion must query
        // it again, for example with getScore.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.deleteCurrentUserScore(leaderboardId, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPLeaderboard.deleteCurrentUserScore(leaderboardId, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of
     * deleteCurrentUserScore.
     */
    public interface OnDeleteCurrentUserScoreComplete {
        /**
         * onSuccess is called upon successfully calling deleteCurrentUserScore
         */
        void onSuccess();

        /**
         * onError is called if there's problem with deleteCurrentUserScore
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * List of available fields for the queries to the leaderboard methods.
     */
    public enum Field {
        /// The identifier of the leaderboard
        ID("id"),
        /// The identifier of the application
        APP_ID("appId"),
        /// The title of the leaderboard
        TITLE("title"),
        /// The format of the scores in the leaderboard
        FORMAT("scoreFormat"),
        /// The precision of the scores in the leaderboard
        PRECISION("scorePrecision"),
        /// The URL of the leaderboard icon
        ICON_URL("iconUrl"),
        /// Whether a user's score may be updated with a lower score
        ALLOW_LOWER_SCORE("allowLowerScore"),
        /// Whether the ranking is reversed
        REVERSE("reverse"),
        /// The default score of the leaderboard
        DEFAULT_SCORE("defaultScore"),
        /// Whether the leaderboard is archived
        ARCHIVED("archived"),
        /// Whether the leaderboard is published
        PUBLISHED("published"),
        /// The time of the last update on the leaderboard
        UPDATED("updated"),
        /// The identifier of the owner of the score
        USER_ID("userId"),
        /// The value of the score
        VALUE("value"),
        /// A formatted string of the score
        DISPLAY_VALUE("displayValue"),
        /// The rank of the score within the leaderboard
        RANK("rank"); 

        /**
         * The key is the name used on the wire and can differ from the constant name. For example,
         * FORMAT gives "scoreFormat" and PRECISION gives "scorePrecision".
         */
        Field( String key ) {
            mKey = key;
        }
        
        /**
         * Returns the constructor argument as it is. ID gives "id" and RANK gives "rank".
         */
        public String getKey() {
            return mKey;
        }
        
        /**
         * Assigned only in the constructor and never changed after.
         */
        private String mKey;
    }    
}
