package com.ralnevan.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.ralnevan.android.utils.TestUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubs.launcher.HostRunner;
import stubs.server.PlatformServer;
import stubs.webkit.ShadowHostWebView;

/**
 * Base of the job tests: the stand-in server on a free port, the development config pointing the
 * SDK at it (RESERVED1), and a game activity as the host.
 */
@RunWith(HostRunner.class)
public abstract class HostTest {

    protected static final String KEY = "sample-consumer-key";
    protected static final String SECRET = "sample-consumer-secret";
    protected static final String APP_ID = "12000000";

    protected PlatformServer server;
    protected Activity activity;
    /** What the platform listener heard, in order: "splash", "required", "cancel", "complete:<id>", "error:<code>". */
    protected final List<String> events = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("sdk.log") != null) {
            ShadowLog.stream = System.out;
        }
        server = PlatformServer.start(new File("src/test/resources/server-data.json"), 0);
        writeDevConfig(new JSONObject().put("regions", new JSONObject()
                .put("JP", new JSONObject().put("hostConfig", hostConfig()))
                .put("KR", new JSONObject().put("hostConfig", hostConfig()))));
    }

    /** Lets loads in flight end first: one that the stop cuts off may hang until the web view's read time-out. */
    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    protected JSONObject hostConfig() throws Exception {
        String host = "127.0.0.1:" + server.getPort();
        return new JSONObject().put("spWebDomain", host).put("spWebSSLUrl", "http://" + host)
                .put("pfApiDomain", host).put("iapApiUrlV", "http://" + host)
                .put("analyticsUrl", "http://" + host);
    }

    protected static void writeDevConfig(Object config) throws IOException {
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json"))) {
            w.write(config.toString());
        }
    }

    /** Initializes the SDK for region on a new activity, without the splash, with a recording listener. */
    protected Activity init(Ralnevan.Region region) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ralnevan.initialize(region, Ralnevan.ServerMode.RESERVED1, KEY, SECRET, APP_ID, activity, false);
        Ralnevan.addPlatformListener(activity, listener);
        settle();
        return activity;
    }

    /** Initializes for JP and logs in through the debug login; returns the user id. */
    protected String login(String id, String password) {
        return login(Ralnevan.Region.JP, id, password);
    }

    /** Initializes for region and logs in through the debug login; returns the user id. */
    protected String login(Ralnevan.Region region, String id, String password) {
        init(region);
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        TestUtils.loginWithUsernameAndPassword(id, password);
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete:")));
        return Session.getInstance().getUserId();
    }

    /** After init, logs in through the login dialog's page as a user does; returns the user id. */
    protected String formLogin(String id, String password) {
        Ralnevan.checkLoginStatus();
        await(() -> events.contains("required"));
        Ralnevan.showLoginDialog();
        submitLogin(id, password);
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete:")));
        return Session.getInstance().getUserId();
    }

    /** The user fills the login dialog's form. */
    protected static void submitLogin(String id, String password) {
        await(() -> ShadowHostWebView.find("/_lg") != null);
        ShadowHostWebView.find("/_lg").submitForm(java.util.Map.of("login_id", id, "password", password));
    }

    /** Drops the singletons of classes, as in a fresh process (the sandbox keeps statics between tests). */
    protected static void clearInstances(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                java.lang.reflect.Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void settle() {
        ShadowHostWebView.settle();
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    protected static void await(BooleanSupplier done) {
        assertTrue("timed out", ShadowHostWebView.settle(done));
    }

    protected final Ralnevan.PlatformListener listener = new Ralnevan.PlatformListener() {
        public void onSplashComplete() { events.add("splash"); }
        public void onLoginRequired() { events.add("required"); }
        public void onLoginCancel() { events.add("cancel"); }
        public void onLoginComplete(String userId) { events.add("complete:" + userId); }
        public void onLoginError(Error err) { events.add("error:" + err.getCode()); }
    };
}
