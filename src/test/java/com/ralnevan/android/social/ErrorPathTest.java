/*
 * Runs each social API call in a fixed list and checks the error code its onError receives. In the
 * first run every JSON-RPC method answers with an error; in the second the server is stopped. Each
 * call gets a recording Answer delegate of its callback type. expectErrors runs the calls one at a
 * time and waits for each answer before starting the next, so each error code lines up with a
 * known call. Codes rotate per request across all methods, so the i-th request gets the i-th code
 * in the cycle.
 */
package com.ralnevan.android.social;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.Session;
import com.ralnevan.android.social.common.Appdata;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.Profanity;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.social.jp.Avatar;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

import stubs.server.PlatformServer;

/** Every social call's error paths: a JSON-RPC error reaches onError with its mapped code; no server gives the network error. */
public class ErrorPathTest extends SocialTest {

    /**
     * Each listed method is registered with the same failing handler, which shares one counter.
     */
    private static final String[] METHODS = {"people.get", "appdata.get", "appdata.update", "appdata.delete",
            "leaderboards.get", "scores.get", "scores.update", "scores.delete", "profanity.check", "blacklist.get",
            "accesstoken.authorizeToken", "remotenotification.send", "remotenotification.getConfig",
            "remotenotification.updateConfig", "avatar.get", "textdata.get", "textdata.create", "textdata.update",
            "textdata.delete"};

    /**
     * Returns 31 calls in a fixed order. Each consumer passes the Answer's proxy as its callback,
     * and the expected codes are matched by this index.
     */
    private static List<Consumer<Answer>> calls() {
        // The same one-element id list serves as user ids, appdata keys and leaderboard ids.
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList("10002"));
        HashMap<String, String> entries = new HashMap<String, String>(Map.of("k", "v"));
        // Empty entries, one for each region's Textdata class; their contents do not matter
        // because every call is expected to fail.
        com.ralnevan.android.social.jp.Textdata.TextdataEntry jp = new com.ralnevan.android.social.jp.Textdata.TextdataEntry();
        com.ralnevan.android.social.kr.Textdata.TextdataEntry kr = new com.ralnevan.android.social.kr.Textdata.TextdataEntry();
        return Arrays.asList(
                a -> People.getCurrentUser(null, a.as(People.OnGetUserComplete.class)),
                a -> People.getUser("10002", null, a.as(People.OnGetUserComplete.class)),
                a -> People.getUsers(ids, null, a.as(People.OnGetUsersComplete.class)),
                a -> People.getFriends("10001", null, null, a.as(People.OnGetUsersComplete.class)),
                a -> People.getFriendsWithGame("10001", null, null, a.as(People.OnGetUsersComplete.class)),
                a -> Appdata.getEntries(ids, a.as(Appdata.OnGetEntriesComplete.class)),
                a -> Appdata.updateEntries(entries, a.as(Appdata.OnUpdateEntriesComplete.class)),
                a -> Appdata.deleteEntries(ids, a.as(Appdata.OnDeleteEntriesComplete.class)),
                a -> Leaderboard.getLeaderboard("100", null, a.as(Leaderboard.OnGetLeaderboardComplete.class)),
                a -> Leaderboard.getLeaderboards(ids, null, a.as(Leaderboard.OnGetLeaderboardsComplete.class)),
                a -> Leaderboard.getAllLeaderboards(null, a.as(Leaderboard.OnGetAllLeaderboardsComplete.class)),
                a -> Leaderboard.getTopScoresList("100", null, paging(1, 5), a.as(Leaderboard.OnGetTopScoresListComplete.class)),
                a -> Leaderboard.getFriendsScoresList("100", null, paging(1, 5), a.as(Leaderboard.OnGetFriendsScoresListComplete.class)),
                a -> Leaderboard.getScore("100", "10001", null, a.as(Leaderboard.OnGetScoreComplete.class)),
                a -> Leaderboard.updateCurrentUserScore("100", 1, a.as(Leaderboard.OnUpdateCurrentUserScoreComplete.class)),
                a -> Leaderboard.deleteCurrentUserScore("100", a.as(Leaderboard.OnDeleteCurrentUserScoreComplete.class)),
                a -> Profanity.checkProfanity("hi", a.as(Profanity.OnCheckProfanityComplete.class)),
                a -> Blacklist.checkBlacklist("10001", null, null, a.as(Blacklist.OnCheckBlacklistComplete.class)),
                a -> Auth.authorizeToken(Session.getInstance().getCredentials().getToken(), a.as(Auth.OnAuthorizeTokenComplete.class)),
                a -> RemoteNotification.send("10002", new RemoteNotificationPayload("hi"), a.as(RemoteNotification.OnSendComplete.class)),
                a -> RemoteNotification.getRemoteNotificationsEnabled(a.as(RemoteNotification.OnGetRemoteNotificationsEnabledComplete.class)),
                a -> RemoteNotification.setRemoteNotificationsEnabled(true, a.as(RemoteNotification.OnSetRemoteNotificationsEnabledComplete.class)),
                a -> Avatar.getAvatar(new Avatar.AvatarData(), a.as(Avatar.OnGetAvatarComplete.class)),
                a -> com.ralnevan.android.social.jp.Textdata.getEntries("board", ids,
                        a.as(com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete.class)),
                a -> com.ralnevan.android.social.jp.Textdata.createEntry("board", jp,
                        a.as(com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete.class)),
                a -> com.ralnevan.android.social.jp.Textdata.updateEntry("board", "1", jp,
                        a.as(com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete.class)),
                a -> com.ralnevan.android.social.jp.Textdata.deleteEntry("board", "1",
                        a.as(com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete.class)),
                a -> com.ralnevan.android.social.kr.Textdata.getEntries("board", ids,
                        a.as(com.ralnevan.android.social.kr.Textdata.OnGetEntriesComplete.class)),
                a -> com.ralnevan.android.social.kr.Textdata.createEntry("board", kr,
                        a.as(com.ralnevan.android.social.kr.Textdata.OnCreateEntryComplete.class)),
                a -> com.ralnevan.android.social.kr.Textdata.updateEntry("board", "1", kr,
                        a.as(com.ralnevan.android.social.kr.Textdata.OnUpdateEntryComplete.class)),
                a -> com.ralnevan.android.social.kr.Textdata.deleteEntry("board", "1",
                        a.as(com.ralnevan.android.social.kr.Textdata.OnUpdateEntryComplete.class)));
    }

    /** Runs each call and checks the error code onError got (expected[i % length] for the i-th call). */
    private static void expectErrors(int... expected) {
        List<Consumer<Answer>> calls = calls();
        for (int i = 0; i < calls.size(); i++) {
            Answer a = new Answer();
            // Starts the call; the answer may arrive asynchronously.
            calls.get(i).accept(a);
            // Waits until the delegate records any callback; code() then fails the test unless
            // that callback was onError.
            await(() -> a.method != null);
            // With four codes, calls 0 to 3 expect 500, 400, 200 and 503, and call 4 expects 500
            // again. This lines up only if each call makes exactly one request.
            assertEquals("call " + i, expected[i % expected.length], a.code());
        }
    }

    @Test
    public void jsonRpcErrorsReachOnErrorMapped() {
        // JSON-RPC codes in turn: internal error → 500, other negative → 400, 0 → 200, positive kept.
        int[] codes = {-32603, -32602, 0, 503};
        // A one-element array lets the lambda advance the counter. It counts requests across all
        // methods, not per method.
        int[] next = {0};
        for (String m : METHODS) {
            server.rpc(m, (r, p, u) -> {
                // Every request throws, with the code picked by the running count; for example,
                // the fifth request gets codes[4 % 4], which is -32603.
                throw new PlatformServer.RpcError(codes[next[0]++ % codes.length], "refused");
            });
        }
        expectErrors(500, 400, 200, 503);
    }

    @Test
    public void unreachableServerGivesNetworkError() {
        // Stopping the server makes every request fail in transport.
        server.stop();
        // A single expected value means all 31 calls must report NETWORK_UNAVAILABLE.
        expectErrors(ErrorMap.NETWORK_UNAVAILABLE.getCode());
    }
}
