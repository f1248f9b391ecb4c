/*
 * Declares the leaderboard operations that Leaderboard hands to its installed implementation, each
 * reporting through its own Leaderboard callback type.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.User;

import java.util.List;

/**
 * What {@link Leaderboard} forwards to; see Leaderboard for each method.
 */
public interface ILeaderboardImpl {
	void getLeaderboard(String leaderboardId, Leaderboard.IGetLeaderboardCallback onComplete);

	void getLeaderboards(List<String> leaderboardIds, Leaderboard.IGetLeaderboardsCallback onComplete);

	void getAllLeaderboards(Leaderboard.IGetAllLeaderboardsCallback onComplete);

	/**
	 * Takes the GameLeaderboard model rather than an id, as do the other score methods below, so a
	 * model from the get methods can be passed straight in.
	 */
	void getScores(GameLeaderboard leaderboard, int count, int startIndex, Leaderboard.IGetScoresCallback onComplete);

	void getScore(GameLeaderboard leaderboard, User user, Leaderboard.IGetScoreCallback onComplete);

	void updateCurrentUserScore(GameLeaderboard leaderboard, double scoreValue,
			Leaderboard.IUpdateCurrentUserScoreCallback onComplete);

	void deleteCurrentUserScore(GameLeaderboard leaderboard, Leaderboard.IDeleteCurrentUserScoreCallback onComplete);
}
