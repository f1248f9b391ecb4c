/*
 * Checks HttpClient against the local test server. Callbacks run start, then success or failure,
 * then finish, for a good reply, an HTTP error and a stopped server, even when the handler was
 * made on a thread without a Looper. Bodies are also fed straight into
 * RalnevanJsonHttpResponseHandler to see which Error each reply shape maps to.
 * PersistentCookieStore must send stored cookies and keep them, and their removal, across new
 * instances.
 */
package com.ralnevan.android.network;

import static org.junit.Assert.*;

import com.ralnevan.android.Error;
import com.ralnevan.android.HostTest;
import com.ralnevan.android.network.util.PersistentCookieStore;
import com.ralnevan.android.utils.ErrorMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;

import stubs.server.PlatformServer.Reply;

/** HttpClient's callback order and branches, the JSON reply mapping, and the persistent cookie store. */
public class HttpClientTest extends HostTest {

    /** Records the callbacks in order; the failure goes through the default 3→2→1 argument chain. */
    static class Log extends AsyncHttpResponseHandler {
        final List<String> calls = new ArrayList<String>();
        Throwable error;
        /**
         * Counted down in onFinish, the last callback, so waiting on it waits for the whole
         * sequence.
         */
        final CountDownLatch done = new CountDownLatch(1);
        public void onStart() { calls.add("start"); }
        public void onSuccess(String body) { calls.add("success:" + body); }
        public void onFailure(Throwable e, String body) { calls.add("failure:" + body); super.onFailure(e, body); }
        /**
         * Receives the end of the failure chain, so error holds the Throwable for the status or
         * type checks.
         */
        public void onFailure(Throwable e) { error = e; }
        public void onFinish() { calls.add("finish"); done.countDown(); }
    }

    /**
     * Builds a fresh client per request, optionally with a cookie store, sends an empty
     * HttpRequest to baseUrl and blocks until onFinish has run.
     */
    private Log send(String baseUrl, PersistentCookieStore store) {
        HttpClient client = new HttpClient();
        client.setBaseURL(baseUrl);
        client.setUserAgent("test-agent");
        if (store != null) {
            client.setCookieStore(store);
        }
        Log log = new Log();
        client.sendRequest(new HttpRequest(), log);
        await(() -> log.done.getCount() == 0);
        return log;
    }

    @Test
    public void callbacksComeInOrderForSuccessHttpErrorAndTransportError() throws Exception {
        server.page("/t/ok", r -> Reply.text(200, "ok " + r.header("User-Agent")));
        server.page("/t/gone", r -> Reply.text(404, "gone"));
        // The reply echoes the User-Agent header, which shows that setUserAgent reaches the
        // request.
        assertEquals(List.of("start", "success:ok test-agent", "finish"), send(server.baseUrl() + "/t/ok", null).calls);

        Log gone = send(server.baseUrl() + "/t/gone", null);
        assertEquals(List.of("start", "failure:gone", "finish"), gone.calls);
        // A 404 goes to onFailure with its body, and the error is an HttpResponseException
        // carrying that status.
        assertEquals(404, ((HttpResponseException) gone.error).getStatusCode());

        // With the server stopped the request fails in transport. No body arrives, so onFailure
        // gets null and the error is an IOException.
        server.stop();
        Log down = send(server.baseUrl() + "/t/ok", null);
        assertEquals(List.of("start", "failure:null", "finish"), down.calls);
        assertTrue(down.error instanceof IOException);
    }

    @Test
    public void handlerMadeWithoutLooperIsCalledOnTheWorker() throws Exception {
        server.page("/t/ok", r -> Reply.text(200, "ok"));
        Log[] log = new Log[1];
        // The handler is created on a thread that has no Looper and has ended before the request
        // is sent.
        Thread t = new Thread(() -> log[0] = new Log());
        t.start();
        t.join();
        HttpClient client = new HttpClient();
        client.setBaseURL(server.baseUrl() + "/t/ok");
        client.sendRequest(new HttpRequest(), log[0]);
        // Nothing runs the main looper here: the calls arrive anyway.
        assertTrue(log[0].done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("start", "success:ok", "finish"), log[0].calls);
    }

    /** Records onError, the JSON handler's one abstract callback. */
    static class Json extends RalnevanJsonHttpResponseHandler {
        Error error;
        JSONObject response;
        public void onError(Error e, JSONObject r) { error = e; response = r; }
    }

    /**
     * Feeds a body straight into the handler with no request. When ok it is treated as a 2xx
     * success; otherwise it is a 500 failure with that body.
     */
    private static Json reply(String body, boolean ok) {
        Json j = new Json();
        if (ok) {
            j.onSuccess(body);
        } else {
            j.onFailure(new HttpResponseException(500, "x"), body, null);
        }
        return j;
    }

    @Test
    public void jsonRepliesMapToErrors() {
        // When success is false, a numeric error and error_msg give the code and message.
        Json failed = reply("{\"success\":false,\"error\":12,\"error_msg\":\"no\"}", true);
        assertEquals(12, failed.error.getCode());
        assertEquals("no", failed.error.getDescription());
        // The capitalised Error object is read as well, and its Code string "34" becomes the int
        // 34.
        Json upper = reply("{\"Error\":{\"Code\":\"34\",\"Message\":\"bad\"}}", true);
        assertEquals(34, upper.error.getCode());
        assertEquals("bad", upper.error.getDescription());
        // When success is false and there is no error key, the code is 0.
        assertEquals(0, reply("{\"success\":false}", true).error.getCode());
        // Without "success", a numeric "error" is the error's code.
        assertEquals(12, reply("{\"error\":12,\"error_msg\":\"no\"}", true).error.getCode());
        // A shape the subclass does not take: INVALID_DATA, an array wrapped under "array".
        Json array = reply("[1,2]", true);
        assertEquals(ErrorMap.INVALID_DATA.getCode(), array.error.getCode());
        assertEquals(2, array.response.optJSONArray("array").length());
        // Unparsable 2xx body, non-2xx JSON body: SERVER_ERROR; no body: NETWORK_UNAVAILABLE.
        assertEquals(ErrorMap.SERVER_ERROR.getCode(), reply("{bad", true).error.getCode());
        // The failure still parses the body and passes it to onError as the response.
        Json http = reply("{\"reason\":\"busy\"}", false);
        assertEquals(ErrorMap.SERVER_ERROR.getCode(), http.error.getCode());
        assertEquals("busy", http.response.optString("reason"));
        assertEquals(ErrorMap.NETWORK_UNAVAILABLE.getCode(), reply(null, false).error.getCode());
    }

    @Test
    public void cookieStoreSendsWebCookiesAndKeepsThemAcrossInstances() throws Exception {
        init(com.ralnevan.android.Ralnevan.Region.JP);
        server.page("/t/c", r -> Reply.text(200, String.valueOf(r.cookie("sid")))
                .cookie("kept=1; Max-Age=3600; Path=/"));
        // Cleared first, because the store's contents outlive an instance, as the rest of this
        // test shows.
        PersistentCookieStore store = new PersistentCookieStore(activity);
        store.clear();
        // As JPLoginController hands it the WebView's cookies for the web host (which carries a port).
        store.addCookies("127.0.0.1:" + server.getPort(), "sid=abc; x=");
        // The echoed abc shows the sid cookie stored for host and port is sent with the request.
        assertEquals(List.of("start", "success:abc", "finish"), send(server.baseUrl() + "/t/c", store).calls);

        // A new instance reads back the two added cookies, including the empty x, plus kept, which
        // the reply set with Max-Age.
        PersistentCookieStore again = new PersistentCookieStore(activity);
        List<String> names = new ArrayList<String>();
        again.getCookies().forEach(c -> names.add(c.getName() + "=" + c.getValue()));
        names.sort(null);
        assertEquals(List.of("kept=1", "sid=abc", "x="), names);

        // An expired cookie of the same identity removes it, here and for later instances.
        BasicClientCookie old = new BasicClientCookie("kept", "1");
        // The domain is copied from the stored kept cookie so the expired one matches it by name,
        // domain and path.
        old.setDomain(again.getCookies().stream().filter(c -> c.getName().equals("kept")).findFirst().get().getDomain());
        old.setPath("/");
        old.setExpiryDate(new Date(System.currentTimeMillis() - 1000));
        again.addCookie(old);
        // Three cookies drop to two, both in this store and in a fresh instance, so the removal is
        // persisted.
        assertEquals(2, again.getCookies().size());
        assertEquals(2, new PersistentCookieStore(activity).getCookies().size());
    }
}
