/*
 * Leaderboard tests against the test server's two boards. Board "100" is a normal high-score
 * board, and board "200" is reversed with a score precision of 2. Most checks go through ranks(),
 * which turns each score into "userId:value:rank" so that order, shared ranks and display
 * formatting are checked in one assertion. updateAndDeleteScore changes user 10001's stored
 * scores, and the later calls in that test depend on those changes.
 */
package com.ralnevan.android.social.common;

import static org.junit.Assert.*;

import com.ralnevan.android.social.SocialTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LeaderboardTest extends SocialTest {

    /** "userId:value:rank" of each score. */
    private static List<String> ranks(ArrayList<LeaderboardTopScore> scores) {
        List<String> out = new ArrayList<String>();
        for (LeaderboardTopScore s : scores) {
            out.add(s.getUserId() + ":" + s.getDisplayValue() + ":" + s.getRank());
        }
        return out;
    }

    @Test
    public void leaderboards() {
        LeaderboardResponse lap = call(Leaderboard.OnGetLeaderboardComplete.class,
                d -> Leaderboard.getLeaderboard("200", null, d)).arg(0);
        assertEquals("Fastest Lap", lap.getTitle());
        assertTrue(lap.getReverse());
        assertEquals(2, lap.getScorePrecision());
        // The unknown id "999" is dropped. Since only TITLE was asked for, the icon URL comes back
        // as an empty string, not null.
        ArrayList<LeaderboardResponse> some = call(Leaderboard.OnGetLeaderboardsComplete.class, d -> Leaderboard.getLeaderboards(
                new ArrayList<String>(Arrays.asList("100", "999")), new Leaderboard.Field[] {Leaderboard.Field.TITLE}, d)).arg(0);
        assertEquals(1, some.size());
        assertEquals("High Score", some.get(0).getTitle());
        assertEquals("", some.get(0).getIconUrl());
        ArrayList<LeaderboardResponse> all = call(Leaderboard.OnGetAllLeaderboardsComplete.class,
                d -> Leaderboard.getAllLeaderboards(null, d)).arg(0);
        assertEquals(2, all.size());
        assertEquals(404, call(Leaderboard.OnGetLeaderboardComplete.class, d -> Leaderboard.getLeaderboard("999", null, d)).code());
    }

    @Test
    public void ranksFollowScoresAndOrder() {
        assertEquals(Arrays.asList("10004:5000:1", "10002:3400:2", "10001:1200:3", "10003:1200:3"), ranks(call(
                Leaderboard.OnGetTopScoresListComplete.class, d -> Leaderboard.getTopScoresList("100", null, paging(1, 0), d)).arg(0)));
        assertEquals(Arrays.asList("10002:3400:2", "10001:1200:3"), ranks(call(
                Leaderboard.OnGetTopScoresListComplete.class, d -> Leaderboard.getTopScoresList("100", null, paging(2, 2), d)).arg(0)));
        // Friends only (10004 is no friend of alice), ranked among themselves.
        assertEquals(Arrays.asList("10002:3400:1", "10001:1200:2", "10003:1200:2"), ranks(call(
                Leaderboard.OnGetFriendsScoresListComplete.class, d -> Leaderboard.getFriendsScoresList("100", null, paging(1, 10), d)).arg(0)));
        // A reversed leaderboard ranks the lowest first.
        assertEquals(Arrays.asList("10003:58.50:1", "10002:61.25:2"), ranks(call(
                Leaderboard.OnGetTopScoresListComplete.class, d -> Leaderboard.getTopScoresList("200", null, paging(1, 10), d)).arg(0)));
        // A single getScore reports the same value and rank that the list showed for 10002.
        LeaderboardTopScore bob = call(Leaderboard.OnGetScoreComplete.class, d -> Leaderboard.getScore("100", "10002", null, d)).arg(0);
        assertEquals(3400, bob.getValue(), 0);
        assertEquals(2, bob.getRank());
    }

    @Test
    public void updateAndDeleteScore() {
        // A lower score does not replace a higher one; a better one does and moves the rank.
        LeaderboardTopScore s = call(Leaderboard.OnUpdateCurrentUserScoreComplete.class,
                d -> Leaderboard.updateCurrentUserScore("100", 900, d)).arg(0);
        assertEquals(1200, s.getValue(), 0);
        // 4000 passes 3400 but not 5000, so the new rank is 2.
        s = call(Leaderboard.OnUpdateCurrentUserScoreComplete.class, d -> Leaderboard.updateCurrentUserScore("100", 4000, d)).arg(0);
        assertEquals(4000, s.getValue(), 0);
        assertEquals(2, s.getRank());
        // On the reversed board, 57 is below the best 58.50, so it takes rank 1.
        s = call(Leaderboard.OnUpdateCurrentUserScoreComplete.class, d -> Leaderboard.updateCurrentUserScore("200", 57, d)).arg(0);
        assertEquals(1, s.getRank());
        // Once the score is deleted, reading it gives 404.
        call(Leaderboard.OnDeleteCurrentUserScoreComplete.class, d -> Leaderboard.deleteCurrentUserScore("100", d)).ok();
        assertEquals(404, call(Leaderboard.OnGetScoreComplete.class, d -> Leaderboard.getScore("100", "10001", null, d)).code());
    }
}
