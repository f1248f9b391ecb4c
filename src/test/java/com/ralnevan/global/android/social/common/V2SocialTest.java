/*
 * Runs the v2 social calls (Appdata, People, Leaderboard, Profanity, Auth, RemoteNotification) as
 * the logged-in user alice and checks what comes back. Each callback appends a string to the
 * shared answers list, and the test compares that list with the expected strings. When a call
 * depends on an earlier result, the test waits with answered(n) before making it, so that list has
 * a fixed order and can be compared with assertEquals. Calls that are fired together may answer in
 * any order, so they are checked with containsAll. Some tests also read the server's stored data
 * to confirm the side effect.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.*;

import com.ralnevan.global.android.V2Test;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.jp.android.data.MBJUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import stubs.webkit.ShadowHostWebView;

/** v2 social calls through v1 against the server (needs the social JSON-RPC area). */
public class V2SocialTest extends V2Test {

    /**
     * n counts every answer since the test began or since the last answers.clear(), not just new
     * ones. After the clear in leaderboardsAndScores the counts start again from 1.
     */
    private void answered(int n) {
        await(() -> answers.size() >= n);
    }

    /**
     * Builds a User with only its id set, used to name the target of the friend, score and
     * notification calls.
     */
    private static User user(String id) {
        User u = new User();
        u.setId(id);
        return u;
    }

    /**
     * Joins the ids with commas and no brackets, for example "10002,10003". An empty list gives
     * "".
     */
    private static String ids(List<? extends User> users) {
        return users.stream().map(User::getId).collect(Collectors.joining(","));
    }

    @Test
    public void appdataUpdatesGetsAndDeletesEntries() {
        v2login("alice", "alice-pass");
        // The status s prints as its name, so a good update is recorded as "success [level,
        // coins]".
        Appdata.updateEntries(Arrays.asList("level", "coins"), Arrays.asList("3", "40"), (s, e, keys) -> answers.add(s + " " + keys));
        answered(1);
        // "none" was never stored and is missing from the answer: keys and values list only level
        // and coins.
        Appdata.getEntries(Arrays.asList("level", "coins", "none"), (s, e, keys, values) -> answers.add(s + " " + keys + "=" + values));
        answered(2);
        Appdata.deleteEntries(Arrays.asList("coins"), (s, e, keys) -> answers.add(s + " " + keys));
        answered(3);
        // After coins is deleted, asking for level and coins returns only the level pair.
        Appdata.getEntries(Arrays.asList("level", "coins"), (s, e, keys, values) -> answers.add(keys + "=" + values));
        answered(4);
        assertEquals(Arrays.asList("success [level, coins]", "success [level, coins]=[3, 40]", "success [coins]", "[level]=[3]"), answers);
    }

    @Test
    public void peopleAnswersV2UsersAndFriends() {
        v2login("alice", "alice-pass");
        // The six People calls are not awaited one by one, so answered(6) and containsAll below
        // allow any order. The user is cast to MBJUser to read nickname and display name.
        People.getCurrentUser((s, e, u) -> answers.add(s + " " + u.getId() + " " + ((MBJUser) u).getNickname()));
        People.getUser("10002", (s, e, u) -> answers.add(u.getId() + " " + ((MBJUser) u).getDisplayName()));
        People.getUsers(Arrays.asList("10002", "10003"), (s, e, users) -> answers.add(ids(users)));
        PeopleImpl.getFriends(user("10001"), 10, 1, (s, e, users, start, size) -> answers.add("friends " + ids(users)));
        PeopleImpl.getFriendsWithGame(user("10001"), 10, 1, (s, e, users, start, size) -> answers.add("with game " + ids(users)));
        // An unknown id answers with an error status and a null user, recorded as "error null".
        People.getUser("99999", (s, e, u) -> answers.add(s + " " + u));
        answered(6);
        assertTrue(answers.containsAll(Arrays.asList("success 10001 alice", "10002 Bob Example", "10002,10003",
                "friends 10002,10003", "with game 10002", "error null")));
    }

    @Test
    public void leaderboardsAndScores() {
        v2login("alice", "alice-pass");
        // A one-element array lets the callback hand the board to later calls, because a lambda
        // can only capture effectively final locals.
        GameLeaderboard[] board = new GameLeaderboard[1];
        Leaderboard.getLeaderboard("100", (s, e, b) -> { board[0] = b; answers.add(b.getTitle()); });
        Leaderboard.getLeaderboards(Arrays.asList("100", "200"), (s, e, l) -> answers.add(l.size() + " boards"));
        Leaderboard.getAllLeaderboards((s, e, l) -> answers.add(l.size() + " in all"));
        answered(3);
        assertTrue(answers.containsAll(Arrays.asList("High Score", "2 boards", "2 in all")));
        // Clearing here makes the answered counts below start again from 1.
        answers.clear();
        // Alice (10001) scores 4000, which ranks 2nd behind 10004's 5000, hence "updated 2".
        Leaderboard.updateCurrentUserScore(board[0], 4000, (s, e, sc) -> answers.add("updated " + sc.getRank()));
        answered(1);
        Leaderboard.getScores(board[0], 10, 1, (s, e, l) -> answers.add(scores(l)));
        answered(2);
        // Friends' scores are ranked among alice and her friends only. Without 10004, alice moves
        // up to rank 1.
        LeaderboardImpl.getFriendsScores(board[0], 10, 1, (s, e, l) -> answers.add("friends " + scores(l)));
        answered(3);
        Leaderboard.getScore(board[0], user("10002"), (s, e, sc) -> answers.add("bob " + sc.getScoreValue()));
        answered(4);
        // Once alice's score is deleted, getScore for 10001 answers with an error status ("mine
        // error").
        Leaderboard.deleteCurrentUserScore(board[0], (s, e) -> answers.add("deleted " + s));
        answered(5);
        Leaderboard.getScore(board[0], user("10001"), (s, e, sc) -> answers.add("mine " + s));
        answered(6);
        // 10004 is no friend of alice
        assertEquals(Arrays.asList("updated 2", "10004:5000.0:1,10001:4000.0:2,10002:3400.0:3,10003:1200.0:4",
                "friends 10001:4000.0:1,10002:3400.0:2,10003:1200.0:3", "bob 3400.0", "deleted success", "mine error"), answers);
    }

    /**
     * Formats each score as userId:scoreValue:rank. The value prints as a double, so 4000 shows as
     * "4000.0".
     */
    private static String scores(List<Score> l) {
        return l.stream().map(s -> s.getUserId() + ":" + s.getScoreValue() + ":" + s.getRank()).collect(Collectors.joining(","));
    }

    @Test
    public void profanityAuthAndRemoteNotification() throws Exception {
        v2login("alice", "alice-pass");
        // A text flagged as profane answers false and clean text answers true.
        Profanity.checkProfanity("well, heck", (s, e, ok) -> answers.add("heck " + ok));
        Profanity.checkProfanity("hello", (s, e, ok) -> answers.add("hello " + ok));
        // issueToken returns an array whose first element is bob's token. On success the callback
        // gets the verifier the server issued for it.
        Auth.authorizeToken(server.issueToken("10002")[0], (s, e, verifier) -> answers.add(s + " " + verifier));
        // Extras are built from the parallel key and value lists, so ["game"] and ["7"] come back
        // as {game=7}.
        RemoteNotification.sendToUser(user("10002"), "Your turn", 1, "ding", "turns", "normal", "/img/i.png",
                Arrays.asList("game"), Arrays.asList("7"), (s, e, r) -> answers.add(r.getResponseId() + " " + r.getPayload().getMessage()
                        + " " + r.getPayload().getExtras()));
        answered(4);
        // The enable flag is set and then read in sequence, so the read sees false.
        RemoteNotification.setRemoteNotificationsEnabled(false, (s, e) -> answers.add("set " + s));
        answered(5);
        RemoteNotification.getRemoteNotificationsEnabled((s, e, on) -> answers.add("enabled " + on));
        answered(6);
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList("heck false", "hello true", "1 Your turn {game=7}", "set success", "enabled false")));
        // the verifier the server issued for bob's token
        String verifier = answers.stream().filter(a -> a.startsWith("success ")).findFirst().get().substring(8);
        // substring(8) strips "success " to leave the verifier. The server's verifiers object maps
        // it to the user id the token was issued for.
        assertEquals("10002", server.data().getJSONObject("verifiers").getString(verifier));
    }

    @Test
    public void userUpgradeShowsTheUpgradePageAndAnswersOnDismiss() throws Exception {
        v2login("alice", "alice-pass");
        // No answer arrives when the call is made. The result comes only after the upgrade page is
        // used.
        Auth.executeUserUpgrade(activity, (s, e) -> answers.add(s + " " + e));
        // Waits until a web view has loaded the upgrade page before following its link.
        await(() -> ShadowHostWebView.find("/_quick_upgrade_sdk_pf") != null);
        ShadowHostWebView.find("/_quick_upgrade_sdk_pf").followLink("Upgrade");
        answered(1);
        assertEquals(Arrays.asList("success null"), answers);
        // Following the Upgrade link changes alice's grade on the server to 3.
        assertEquals(3, server.user("10001").getInt("grade"));
    }
}
