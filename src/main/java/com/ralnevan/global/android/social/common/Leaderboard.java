package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Leaderboards and scores. Calls are forwarded to the {@link ILeaderboardImpl} that
 * {@link LeaderboardImpl} installs when it loads; the friends' scores are a static on
 * LeaderboardImpl.
 */
public class Leaderboard {
	private static ILeaderboardImpl _impl;

	static {
		// LeaderboardImpl registers itself through setLeaderboardImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.LeaderboardImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Leaderboard#getLeaderboard}; the leaderboard is null on error. */
	public interface IGetLeaderboardCallback {
		void onComplete(SimpleAPIStatus status, Error error, GameLeaderboard leaderboard);
	}

	/** Callback of {@link Leaderboard#getLeaderboards}; the leaderboards are null on error. */
	public interface IGetLeaderboardsCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
	}

	/** Callback of {@link Leaderboard#getAllLeaderboards}; the leaderboards are null on error. */
	public interface IGetAllLeaderboardsCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
	}

	/** Callback of {@link Leaderboard#getScores}; the scores are null on error. */
	public interface IGetScoresCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<Score> scores);
	}

	/** Callback of {@link Leaderboard#getScore}; the score is null on error. */
	public interface IGetScoreCallback {
		void onComplete(SimpleAPIStatus status, Error error, Score score);
	}

	/** Callback of {@link Leaderboard#updateCurrentUserScore}; the new score, null on error. */
	public interface IUpdateCurrentUserScoreCallback {
		void onComplete(SimpleAPIStatus status, Error error, Score score);
	}

	/** Callback of {@link Leaderboard#deleteCurrentUserScore}. */
	public interface IDeleteCurrentUserScoreCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setLeaderboardImpl(ILeaderboardImpl impl) {
		_impl = impl;
	}

	/** Reads the leaderboard with the given id. */
	public static void getLeaderboard(String leaderboardId, IGetLeaderboardCallback onComplete) {
		_impl.getLeaderboard(leaderboardId, onComplete);
	}

	/** Reads the leaderboards with the given ids. */
	public static void getLeaderboards(List<String> leaderboardIds, IGetLeaderboardsCallback onComplete) {
		_impl.getLeaderboards(leaderboardIds, onComplete);
	}

	/** Reads every leaderboard of the game. */
	public static void getAllLeaderboards(IGetAllLeaderboardsCallback onComplete) {
		_impl.getAllLeaderboards(onComplete);
	}

	/** Reads count scores of the leaderboard from startIndex on. */
	public static void getScores(GameLeaderboard leaderboard, int count, int startIndex, IGetScoresCallback onComplete) {
		_impl.getScores(leaderboard, count, startIndex, onComplete);
	}

	/** Reads the user's score on the leaderboard. */
	public static void getScore(GameLeaderboard leaderboard, User user, IGetScoreCallback onComplete) {
		_impl.getScore(leaderboard, user, onComplete);
	}

	/** Sets the current user's score on the leaderboard. */
	public static void updateCurrentUserScore(GameLeaderboard leaderboard, double scoreValue,
			IUpdateCurrentUserScoreCallback onComplete) {
		_impl.updateCurrentUserScore(leaderboard, scoreValue, onComplete);
	}

	/** Deletes the current user's score on the leaderboard. */
	public static void deleteCurrentUserScore(GameLeaderboard leaderboard, IDeleteCurrentUserScoreCallback onComplete) {
		_impl.deleteCurrentUserScore(leaderboard, onComplete);
	}
}
