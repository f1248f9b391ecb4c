/*
 * Tests of the common People, Appdata, Profanity, Blacklist, Auth and RemoteNotification calls,
 * run against the test server as user 10001. call() pairs a listener interface with a lambda that
 * starts the request with listener d. The Answer it returns gives the success callback's arguments
 * through arg(i), the error code through code(), and plain success through ok(). refused() covers
 * requests that fail with a code before anything reaches the server. Some tests write to server
 * state, such as appdata, notifications and the enabled flag, and then read it back.
 */
package com.ralnevan.android.social.common;

import static org.junit.Assert.*;

import com.ralnevan.android.Session;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.SocialTest;
import com.ralnevan.android.social.User;
import com.ralnevan.android.utils.ErrorMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CommonApiTest extends SocialTest {

    /**
     * Keeps the order of the users, so assertions also check the order the server returned.
     */
    private static List<String> ids(ArrayList<User> users) {
        List<String> ids = new ArrayList<String>();
        for (User u : users) {
            ids.add(u.getId());
        }
        return ids;
    }

    @Test
    public void people() {
        // With null fields the default set is returned, and it includes the display name.
        User me = call(People.OnGetUserComplete.class, d -> People.getCurrentUser(null, d)).arg(0);
        assertEquals("10001", me.getId());
        assertEquals("Alice Example", me.getDisplayName());
        User bob = call(People.OnGetUserComplete.class,
                d -> People.getUser("10002", new User.Field[] {User.Field.NICKNAME}, d)).arg(0);
        assertEquals("bob", bob.getNickname());
        assertNull(bob.getDisplayName());
        SocialTest.Answer a = call(People.OnGetUsersComplete.class,
                d -> People.getUsers(new ArrayList<String>(Arrays.asList("10003", "10002", "99999")), null, d));
        assertEquals(Arrays.asList("10003", "10002"), ids(a.arg(0)));
        // paging(2, 1) asks for one user starting at the second friend. Of 10001's two friends
        // that is 10003, and the PagingResult echoes start 2 and count 1 with a total of 2.
        a = call(People.OnGetUsersComplete.class, d -> People.getFriends("10001", null, paging(2, 1), d));
        assertEquals(Arrays.asList("10003"), ids(a.arg(0)));
        PagingResult page = a.arg(1);
        assertEquals(2, page.start);
        assertEquals(1, page.count);
        assertEquals(2, page.total);
        // Only friends who have the app come back, which here is 10002, and each one is flagged
        // isHasApp.
        a = call(People.OnGetUsersComplete.class, d -> People.getFriendsWithGame("10001", null, null, d));
        assertEquals(Arrays.asList("10002"), ids(a.arg(0)));
        assertTrue(((User) a.<ArrayList<User>>arg(0).get(0)).isHasApp());
        // An unknown user: the server's 404 reaches onError as it is.
        assertEquals(404, call(People.OnGetUserComplete.class, d -> People.getUser("99999", null, d)).code());
    }

    @Test
    public void peopleRefusesBadIdsBeforeAnyRequest() {
        // Ids must be plain numbers: "abc", null, "0123" with a leading zero, "@me" and "1x" all
        // fail with 400. One bad id in a list fails the whole getUsers call.
        assertEquals(400, refused(People.OnGetUserComplete.class, d -> People.getUser("abc", null, d)));
        assertEquals(400, refused(People.OnGetUserComplete.class, d -> People.getUser(null, null, d)));
        assertEquals(400, refused(People.OnGetUsersComplete.class,
                d -> People.getUsers(new ArrayList<String>(Arrays.asList("10002", "0123")), null, d)));
        assertEquals(400, refused(People.OnGetUsersComplete.class, d -> People.getFriends("@me", null, null, d)));
        assertEquals(400, refused(People.OnGetUsersComplete.class, d -> People.getFriendsWithGame("1x", null, null, d)));
    }

    @Test
    public void appdataWritesWhatTheNextCallReads() {
        HashMap<String, String> entries = new HashMap<String, String>();
        entries.put("level", "4");
        entries.put("name", "Al");
        // The update answers with the keys it wrote, one for each entry.
        ArrayList<String> keys = call(Appdata.OnUpdateEntriesComplete.class, d -> Appdata.updateEntries(entries, d)).arg(0);
        assertEquals(2, keys.size());
        // With null keys, every entry of the user comes back.
        Map<String, String> read = call(Appdata.OnGetEntriesComplete.class, d -> Appdata.getEntries(null, d)).arg(0);
        assertEquals(entries, read);
        call(Appdata.OnDeleteEntriesComplete.class, d -> Appdata.deleteEntries(new ArrayList<String>(Arrays.asList("name")), d)).arg(0);
        // After "name" is deleted, asking for both keys returns only "level"; a missing key is
        // left out, not mapped to null.
        read = call(Appdata.OnGetEntriesComplete.class,
                d -> Appdata.getEntries(new ArrayList<String>(Arrays.asList("level", "name")), d)).arg(0);
        assertEquals(Map.of("level", "4"), read);
    }

    @Test
    public void profanityBlacklistAndAuth() {
        // true means the text passed the check, and false means it was flagged.
        assertTrue(call(Profanity.OnCheckProfanityComplete.class, d -> Profanity.checkProfanity("Nice game", d)).<Boolean>arg(0));
        assertFalse(call(Profanity.OnCheckProfanityComplete.class, d -> Profanity.checkProfanity("Darn it", d)).<Boolean>arg(0));

        // With a null target, checkBlacklist lists whom the user has blacklisted, along with a
        // paging total.
        SocialTest.Answer a = call(Blacklist.OnCheckBlacklistComplete.class, d -> Blacklist.checkBlacklist("10001", null, null, d));
        assertEquals(Arrays.asList("10003"), a.arg(0));
        assertEquals(1, ((PagingResult) a.arg(1)).total);
        a = call(Blacklist.OnCheckBlacklistComplete.class, d -> Blacklist.checkBlacklist("10003", "10001", paging(1, 10), d));
        assertEquals(Arrays.asList("10001"), a.arg(0));
        assertEquals(1, ((PagingResult) a.arg(1)).total);
        // With a target the result is only that target, and only if it is blacklisted, so 10002
        // gives an empty list.
        a = call(Blacklist.OnCheckBlacklistComplete.class, d -> Blacklist.checkBlacklist("10001", "10002", null, d));
        assertEquals(0, ((ArrayList<?>) a.arg(0)).size());
        assertEquals(400, refused(Blacklist.OnCheckBlacklistComplete.class, d -> Blacklist.checkBlacklist("", null, null, d)));

        // The current session's own token is authorized and yields a non-empty verifier, while an
        // unknown token gets 401.
        String token = Session.getInstance().getCredentials().getToken();
        String verifier = call(Auth.OnAuthorizeTokenComplete.class, d -> Auth.authorizeToken(token, d)).arg(0);
        assertFalse(verifier.isEmpty());
        assertEquals(401, call(Auth.OnAuthorizeTokenComplete.class, d -> Auth.authorizeToken("bogus", d)).code());
    }

    @Test
    public void remoteNotification() throws Exception {
        RemoteNotificationPayload payload = new RemoteNotificationPayload("Your turn");
        payload.setIconUrl("http://127.0.0.1/icon.png");
        RemoteNotificationResponse sent = call(RemoteNotification.OnSendComplete.class,
                d -> RemoteNotification.send("10002", payload, d)).arg(0);
        // The server numbers notifications from "1", and the style defaults to "normal" when the
        // payload sets none.
        assertEquals("1", sent.getId());
        assertEquals("Your turn", sent.getPayload().getMessage());
        assertEquals("normal", sent.getPayload().getStyle());
        assertEquals("10002", server.data().getJSONArray("remoteNotifications").getJSONObject(0).getString("recipientId"));
        // An empty message is refused with the SDK's INVALID_DATA code before any request is made.
        assertEquals(ErrorMap.INVALID_DATA.getCode(), refused(RemoteNotification.OnSendComplete.class,
                d -> RemoteNotification.send("10002", new RemoteNotificationPayload(""), d)));

        // Notifications start enabled on the server, and the false set next is stored and read
        // back.
        assertTrue(call(RemoteNotification.OnGetRemoteNotificationsEnabledComplete.class,
                RemoteNotification::getRemoteNotificationsEnabled).<Boolean>arg(0));
        call(RemoteNotification.OnSetRemoteNotificationsEnabledComplete.class,
                d -> RemoteNotification.setRemoteNotificationsEnabled(false, d)).ok();
        assertFalse(call(RemoteNotification.OnGetRemoteNotificationsEnabledComplete.class,
                RemoteNotification::getRemoteNotificationsEnabled).<Boolean>arg(0));
    }
}
