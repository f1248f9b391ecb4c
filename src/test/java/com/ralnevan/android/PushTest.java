/*
 * Tests the SDK's push handling through C2DM broadcasts sent to the test activity. Calling init
 * for the JP region starts the REGISTER service with a sender id. After formLogin, the
 * registration id must reach the server as the user's pushToken, whether it arrives in a fresh
 * REGISTRATION broadcast or was saved in preferences by an earlier run. RECEIVE broadcasts go to a
 * RemoteNotification listener while an activity is current, and become status bar notifications
 * once setCurrentActivity(null) clears it. Network work is waited for with await, and main-looper
 * work is drained with settle.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer.Reply;


/** Push registration, the token sent after login, and push messages through C2DMBaseReceiver. */
public class PushTest extends HostTest {

    /**
     * Builds a C2DM broadcast for an action suffix such as REGISTRATION or RECEIVE, with the
     * sample app's package as its category, since C2DM addresses its intents to one app.
     */
    private static Intent c2dm(String action) {
        return new Intent("com.google.android.c2dm.intent." + action).addCategory("com.ralnevan.android.sdk.sample");
    }

    @Test
    public void registrationIdReachesServerAfterWebLogin() throws Exception {
        // init alone is enough to start the REGISTER service with the configured sender; no login
        // is needed for that.
        init(Ralnevan.Region.JP);
        Intent register = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("123456789012", register.getStringExtra("sender"));

        // The user is logged in but no id exists yet, so nothing can have been sent as a token.
        formLogin("alice", "alice-pass");
        assertFalse(server.user("10001").has("pushToken"));

        // The id arrives after login: the receiver stores and announces it, the SDK sends it.
        activity.sendBroadcast(c2dm("REGISTRATION").putExtra("registration_id", "reg-1"));
        // The token is posted over the network after the broadcast, so await polls the server
        // until it records it.
        await(() -> server.user("10001").has("pushToken"));
        // The receiver also keeps the id in a static, readable without a context.
        assertEquals("reg-1", com.ralnevan.android.C2DMBaseReceiver.getRegistrationId());
        assertEquals("reg-1", server.user("10001").getJSONObject("pushToken").getString("registrationId"));
        // The token is recorded with type GCM even though it came through the C2DM intent names.
        assertEquals("GCM", server.user("10001").getJSONObject("pushToken").getString("type"));
    }

    @Test
    public void storedRegistrationIdReachesServerAfterRestart() throws Exception {
        // Stored by an earlier run; no push broadcast has reached this process yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE)
                .edit().putString("dm_registration", "reg-2").commit();
        // Clears the receiver's static context by reflection, so it must find the id again from
        // preferences, as a new process would.
        Field context = C2DMBaseReceiver.class.getDeclaredField("_context");
        context.setAccessible(true);
        context.set(null, null);
        init(Ralnevan.Region.JP);
        formLogin("alice", "alice-pass");
        // No REGISTRATION broadcast is sent in this test, so the id on the server can only come
        // from the dm_registration preference.
        await(() -> server.user("10001").has("pushToken"));
        assertEquals("reg-2", server.user("10001").getJSONObject("pushToken").getString("registrationId"));
    }

    @Test
    public void messageGoesToListenerWhileActivityIsCurrentElseToStatusBar() throws Exception {
        init(Ralnevan.Region.JP);
        // Each payload is stored as extractPayloadFromIntent parses it, so the assertions see what
        // an app's listener would get.
        List<RemoteNotificationPayload> heard = new ArrayList<>();
        RemoteNotification.setListener((context, intent) -> heard.add(RemoteNotification.extractPayloadFromIntent(intent)));
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("message", "Hello").putExtra("sound", "ding")
                .putExtra("extras", "{\"gift\":\"7\"}"));
        // Without payload keys: the defaults of extractPayloadFromIntent; deleted_messages is dropped.
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("from", "123456789012"));
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("message_type", "deleted_messages"));
        settle();
        assertEquals(2, heard.size());
        assertEquals("Hello", heard.get(0).getMessage());
        assertEquals("ding", heard.get(0).getSound());
        // The extras string is parsed as JSON into a map, so gift maps to "7".
        assertEquals("7", heard.get(0).getExtras().get("gift"));
        // A bare message gives these defaults: empty text, style normal, no extras.
        assertEquals("", heard.get(1).getMessage());
        assertEquals("normal", heard.get(1).getStyle());
        assertTrue(heard.get(1).getExtras().isEmpty());

        // No current activity: a status bar notification instead, large icon layout for that style.
        Ralnevan.setCurrentActivity(null);
        // With no current activity the listener is skipped, and each notification is posted under
        // its collapseKey as tag with id 1, which is how getNotification finds it below.
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("message", "Come back").putExtra("style", "largeIcon")
                .putExtra("collapseKey", "event"));
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("message", "Plain").putExtra("collapseKey", "plain"));
        settle();
        // Still two: neither status bar message went to the listener.
        assertEquals(2, heard.size());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification large = shadowOf(nm).getNotification("event", 1);
        // The largeIcon style selects the notification_largeicon layout, looked up by name through
        // getIdentifier.
        assertEquals(activity.getResources().getIdentifier("notification_largeicon", "layout", activity.getPackageName()),
                large.contentView.getLayoutId());
        // Inflating the RemoteViews is how the test reads the text the large layout shows.
        android.view.View view = large.contentView.apply(activity, null);
        assertEquals("Come back", ((android.widget.TextView) view.findViewById(
                activity.getResources().getIdentifier("notification_text", "id", activity.getPackageName()))).getText().toString());
        Notification plain = shadowOf(nm).getNotification("plain", 1);
        // A message without a style uses the standard text field, and its PendingIntent saves an
        // intent whose message extra is the same text.
        assertEquals("Plain", String.valueOf(plain.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Plain", shadowOf(plain.contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void statusBarPushWithIconLeavesTheMainThreadFreeWhileTheIconLoads() throws Exception {
        init(Ralnevan.Region.JP);
        // The icon request blocks on this latch for up to five seconds, so the notification cannot
        // be built until the test counts it down.
        CountDownLatch release = new CountDownLatch(1);
        server.page("/icon.png", r -> {
            release.await(5, TimeUnit.SECONDS);
            return Reply.text(200, "png");
        });
        Ralnevan.setCurrentActivity(null);
        activity.sendBroadcast(c2dm("RECEIVE").putExtra("message", "Gift").putExtra("collapseKey", "gift")
                .putExtra("iconUrl", server.baseUrl() + "/icon.png"));
        settle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // settle has drained the main looper, yet there is no notification: the icon still loads
        // off the main thread, and the main thread did not wait for it.
        assertNull(shadowOf(nm).getNotification("gift", 1));
        release.countDown();
        // Once the icon is released, the pending notification is posted.
        await(() -> shadowOf(nm).getNotification("gift", 1) != null);
        // An iconUrl without a style still uses the normal layout.
        assertEquals(activity.getResources().getIdentifier("notification_normal", "layout", activity.getPackageName()),
                shadowOf(nm).getNotification("gift", 1).contentView.getLayoutId());
    }
}
