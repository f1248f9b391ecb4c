/*
 * Adapts V2 leaderboard requests to the V1 Leaderboard API and converts the V1 responses into V2
 * GameLeaderboard and Score objects. Each method forwards only ids, paging values or a score value
 * from its V2 arguments. It then reports either success with a null error and the converted
 * result, or error with a converted error and null data. Loading the class registers an instance
 * with Leaderboard. Friends' scores are served by a static method with its own callback interface,
 * not through that registered instance.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link Leaderboard}.
 */
public class LeaderboardImpl implements ILeaderboardImpl {
    /**
     * Callback for the static getFriendsScores, with the same shape as the other score callbacks:
     * a status, an error, and a list that is null on error.
     */
    public interface IGetFriendsScoresCallback {
        void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<Score> scores);
    }

    static {
        Leaderboard.setLeaderboardImpl(new LeaderboardImpl());
    }

    /**
     * Copies four fields one by one, and the V1 getValue becomes the V2 score value. Any V1 field
     * not named here is not carried over.
     */
    private static Score createScoreFromV1(LeaderboardTopScore v1Score) {
        Score v2Score = new Score();
        v2Score.setDisplayValue(v1Score.getDisplayValue());
        v2Score.setRank(v1Score.getRank());
        v2Score.setScoreValue(v1Score.getValue());
        v2Score.setUserId(v1Score.getUserId());
        return v2Score;
    }
    /**
     * Keeps order and size, one Score per entry, and an empty V1 list yields an empty V2 list. A
     * null V1 list throws NullPointerException when it is sized.
     */
    private static List<Score> createScoresFromV1(ArrayList<LeaderboardTopScore> v1Scores) {
        List<Score> v2Scores = new ArrayList<Score>(v1Scores.size());
        for (LeaderboardTopScore v1Score : v1Scores) {
            v2Scores.add(createScoreFromV1(v1Score));
        }
        return v2Scores;
    }

    /**
     * Copies eleven fields from the V1 response. A field added to either type must be mapped here
     * by hand, or it is not copied.
     */
    private static GameLeaderboard createGameLeaderboardFromV1(LeaderboardResponse v1Leaderboard) {
        GameLeaderboard v2Leaderboard = new GameLeaderboard();
        v2Leaderboard.setAppId(v1Leaderboard.getAppId());
        v2Leaderboard.setArchived(v1Leaderboard.getArchived());
        v2Leaderboard.setDefaultScore(v1Leaderboard.getDefaultScore());
        v2Leaderboard.setIconUrl(v1Leaderboard.getIconUrl());
        v2Leaderboard.setId(v1Leaderboard.getId());
        v2Leaderboard.setPublished(v1Leaderboard.getPublished());
        v2Leaderboard.setReverse(v1Leaderboard.getReverse());
        v2Leaderboard.setScoreFormat(v1Leaderboard.getScoreFormat());
        v2Leaderboard.setScorePrecision(v1Leaderboard.getScorePrecision());
        v2Leaderboard.setTitle(v1Leaderboard.getTitle());
        v2Leaderboard.setUpdated(v1Leaderboard.getUpdated());
        return v2Leaderboard;
    }
    /**
     * Applies the same one-for-one, order-preserving conversion as createScoresFromV1, but to
     * leaderboards.
     */
    private static List<GameLeaderboard> createGameLeaderboardsFromV1(ArrayList<LeaderboardResponse> v1Leaderboards) {
        List<GameLeaderboard> v2Leaderboards = new ArrayList<GameLeaderboard>(v1Leaderboards.size());
        for (LeaderboardResponse v1Leaderboard : v1Leaderboards) {
            v2Leaderboards.add(createGameLeaderboardFromV1(v1Leaderboard));
        }
        return v2Leaderboards;
    }

    /**
     * {@inheritDoc}
     */
    public void getLeaderboard(String leaderboardId, final Leaderboard.IGetLeaderboardCallback onComplete) {
        // Only the id string is forwarded, and the result is converted into a new GameLeaderboard.
        com.ralnevan.android.social.common.Leaderboard.getLeaderboard(leaderboardId, null, new com.ralnevan.android.social.common.Leaderboard.OnGetLeaderboardComplete() {
            @Override
            public void onSuccess(LeaderboardResponse response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createGameLeaderboardFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void getLeaderboards(List<String> leaderboardIds, final Leaderboard.IGetLeaderboardsCallback onComplete) {
        // The ids are copied into a new ArrayList because the V1 call takes that type. A null id
        // list throws NullPointerException here.
        ArrayList<String> stringIds = new ArrayList<String>(leaderboardIds);
        com.ralnevan.android.social.common.Leaderboard.getLeaderboards(stringIds, null, new com.ralnevan.android.social.common.Leaderboard.OnGetLeaderboardsComplete() {
            @Override
            public void onSuccess(ArrayList<LeaderboardResponse> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createGameLeaderboardsFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void getAllLeaderboards(final Leaderboard.IGetAllLeaderboardsCallback onComplete) {
        // Fetches every leaderboard with no id filter and converts the whole list.
        com.ralnevan.android.social.common.Leaderboard.getAllLeaderboards(null, new com.ralnevan.android.social.common.Leaderboard.OnGetAllLeaderboardsComplete() {
            @Override
            public void onSuccess(ArrayList<LeaderboardResponse> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createGameLeaderboardsFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void getScores(GameLeaderboard leaderboard, int count, int startIndex, final Leaderboard.IGetScoresCallback onComplete) {
        // Paging values pass straight through: count 10 with startIndex 20 sends start 20 and
        // count 10. No range check is made on either value.
        PagingOption pagingOpts = new PagingOption();
        pagingOpts.start = startIndex;
        pagingOpts.count = count;
        // Only the id of the GameLeaderboard is used, so a leaderboard built with nothing but an
        // id is enough for this call.
        com.ralnevan.android.social.common.Leaderboard.getTopScoresList(leaderboard.getId(), null, pagingOpts, new com.ralnevan.android.social.common.Leaderboard.OnGetTopScoresListComplete() {
            @Override
            public void onSuccess(ArrayList<LeaderboardTopScore> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createScoresFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * Gets a page of the friends' scores on the given leaderboard.
     *
     * @param leaderboard the leaderboard to read
     * @param count       the number of scores to fetch
     * @param startIndex  the index of the first score
     * @param onComplete  receives the status, error and scores
     */
    public static void getFriendsScores(GameLeaderboard leaderboard, int count, int startIndex, final IGetFriendsScoresCallback onComplete) {
        // Uses the same paging mapping as getScores, but calls the V1 friends' list and sends the
        // result to IGetFriendsScoresCallback.
        PagingOption pagingOpts = new PagingOption();
        pagingOpts.start = startIndex;
        pagingOpts.count = count;
        com.ralnevan.android.social.common.Leaderboard.getFriendsScoresList(leaderboard.getId(), null, pagingOpts, new com.ralnevan.android.social.common.Leaderboard.OnGetFriendsScoresListComplete() {
            @Override
            public void onSuccess(ArrayList<LeaderboardTopScore> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createScoresFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getScore(GameLeaderboard leaderboard, User user, final Leaderboard.IGetScoreCallback onComplete) {
        // Only the leaderboard and user ids are sent, and the single V1 score is converted with
        // createScoreFromV1.
        com.ralnevan.android.social.common.Leaderboard.getScore(leaderboard.getId(), user.getId(), null, new com.ralnevan.android.social.common.Leaderboard.OnGetScoreComplete() {
            @Override
            public void onSuccess(LeaderboardTopScore response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createScoreFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void updateCurrentUserScore(GameLeaderboard leaderboard, double scoreValue, final Leaderboard.IUpdateCurrentUserScoreCallback onComplete) {
        // The V1 call answers with a score entry, which is converted and passed back to the
        // caller.
        com.ralnevan.android.social.common.Leaderboard.updateCurrentUserScore(leaderboard.getId(), scoreValue, new com.ralnevan.android.social.common.Leaderboard.OnUpdateCurrentUserScoreComplete() {
            @Override
            public void onSuccess(LeaderboardTopScore response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, createScoreFromV1(response));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void deleteCurrentUserScore(GameLeaderboard leaderboard, final Leaderboard.IDeleteCurrentUserScoreCallback onComplete) {
        // Deleting returns no data, so this callback carries only a status and an error.
        com.ralnevan.android.social.common.Leaderboard.deleteCurrentUserScore(leaderboard.getId(), new com.ralnevan.android.social.common.Leaderboard.OnDeleteCurrentUserScoreComplete() {
            @Override
            public void onSuccess() {
                onComplete.onComplete(SimpleAPIStatus.success, null);
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error));
            }
        });
    }
}
