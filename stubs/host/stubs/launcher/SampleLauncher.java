/*
 * Stand-in host: the start (README "Start the example app"). Runs the example app's
 * SampleActivity under Robolectric against the stand-in platform server and prints the SDK's log
 * and the platform listener's events. Run it with
 * mvn -B test -Dtest=SampleLauncher -Dsample.login=alice -Dsample.password=alice-pass
 * (its name matches none of surefire's test patterns, so the normal test run leaves it out).
 */
package stubs.launcher;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.sdk.sample.SampleActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.PlatformServer;
import stubs.webkit.ShadowHostWebView;

@RunWith(HostRunner.class)
public class SampleLauncher {

    private final List<String> events = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer server = PlatformServer.start(new File("src/test/resources/server-data.json"), 0);
        try {
            // The development config points RESERVED1's JP hosts at the server; .ralnevan.debug turns on debug logs.
            String host = "127.0.0.1:" + server.getPort();
            JSONObject hosts = new JSONObject().put("spWebDomain", host).put("spWebSSLUrl", "http://" + host)
                    .put("pfApiDomain", host).put("iapApiUrlV", "http://" + host);
            File storage = Environment.getExternalStorageDirectory();
            try (FileWriter w = new FileWriter(new File(storage, ".ralnevan.debug.internal.json"))) {
                w.write(new JSONObject().put("regions", new JSONObject().put("JP", new JSONObject().put("hostConfig", hosts))).toString());
            }
            new File(storage, ".ralnevan.debug").createNewFile();
            System.out.println("[launcher] platform server at " + server.baseUrl());

            ActivityController<SampleActivity> app = Robolectric.buildActivity(SampleActivity.class).setup();
            Ralnevan.addPlatformListener(app.get(), listener);
            assertTrue("no login dialog", ShadowHostWebView.settle(() -> ShadowHostWebView.find("/_lg") != null));
            System.out.println("[launcher] login dialog shown; submitting " + System.getProperty("sample.login"));
            ShadowHostWebView.find("/_lg").submitForm(Map.of("login_id", System.getProperty("sample.login", "alice"),
                    "password", System.getProperty("sample.password", "alice-pass")));
            boolean done = ShadowHostWebView.settle(() -> events.stream().anyMatch(e -> e.startsWith("onLoginComplete")));
            System.out.println("[launcher] events: " + events);
            assertTrue("login did not complete", done);
            app.pause().stop().destroy();
        } finally {
            server.stop();
            System.out.println("[launcher] stopped");
        }
    }

    private final Ralnevan.PlatformListener listener = new Ralnevan.PlatformListener() {
        public void onSplashComplete() { heard("onSplashComplete"); }
        public void onLoginRequired() { heard("onLoginRequired"); }
        public void onLoginCancel() { heard("onLoginCancel"); }
        public void onLoginComplete(String userId) { heard("onLoginComplete " + userId); }
        public void onLoginError(Error err) { heard("onLoginError " + err.getCode()); }
    };

    private void heard(String event) {
        events.add(event);
        System.out.println("[launcher] event: " + event);
    }
}
