/*
 * Unit checks, run under the host runner without a server, on ngcore URL parsing, URL filtering,
 * KR text lookup, the serialized form of a stored HTTP request, and callback id numbering.
 */
package com.ralnevan.android.utils;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.ralnevan.android.kr.KRText;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.util.JsonEntity;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.launcher.HostRunner;

/** Rules of the small utilities the web dialogs, purchases and request queue rest on. */
@RunWith(HostRunner.class)
public class UtilsTest {

    @Test
    public void ngcoreCommandsParseQueryThenFragment() {
        // This URL covers several cases: a appears in both the query and the fragment, flag has no
        // value, name is percent-encoded UTF-8 with + for a space, and bad contains two = signs.
        Bundle b = UrlUtils.parseUrl("ngcore:///login?a=1&flag&name=%E3%81%82+b&bad=1=2#a=2");
        assertEquals("2", b.getString("a")); // the fragment overrides the query
        // A key with no = maps to the empty string.
        assertEquals("", b.getString("flag"));
        assertEquals("あ b", b.getString("name"));
        // A pair with more than one = is dropped entirely.
        assertFalse(b.containsKey("bad"));
        // A URL with any other scheme yields an empty bundle.
        assertTrue(UrlUtils.parseUrl("market://details?id=x").isEmpty());
    }

    @Test
    public void urlsAllowedForLoading() {
        // The scheme is matched without regard to case, and a relative URL is allowed.
        assertTrue(UrlUtils.isValidUrlForLoading("HTTP://x/y"));
        assertTrue(UrlUtils.isValidUrlForLoading("page.html"));
        // The file scheme is refused even when written in upper case.
        assertFalse(UrlUtils.isValidUrlForLoading("FILE:///sdcard/x.html"));
        // The first page of a web view: only http(s), javascript or no scheme.
        assertTrue(UrlUtils.isValidUrlForInitialLoading("javascript:void(0)"));
        assertFalse(UrlUtils.isValidUrlForInitialLoading("ngcore:///login"));
        assertFalse(UrlUtils.isValidUrlForInitialLoading(null));
    }

    @Test
    public void textFallsBackToTheKey() {
        Text previous = Text.getInstance();
        try {
            // Swaps in the KR instance. The finally block restores the previous one, so later
            // tests are not affected.
            Text.setInstance(KRText.createInstance());
            assertEquals("구매", Text.getText("購入"));
            // A key with no KR entry comes back unchanged.
            assertEquals("未登録", Text.getText("未登録"));
        } finally {
            Text.setInstance(previous);
        }
    }

    @Test
    public void storedRequestSurvivesSerializationWithItsBody() throws Exception {
        HttpRequest req = new HttpRequest();
        req.setMethod(HttpRequest.POST);
        req.setPath("/p");
        req.addQueryParam("a", "1");
        // A repeated key keeps both values in order, and the space is encoded as + in the URI
        // built below.
        req.addQueryParam("a", "x y");
        req.setHeader("X-H", "v");
        req.setBody(new JsonEntity("{\"k\":\"ü\"}"));
        // Round-trips the request through the string form used to store it.
        HttpRequest back = (HttpRequest) SerializationUtils.toObject(SerializationUtils.toString(req));
        assertEquals("http://h/p?a=1&a=x+y", back.getUriRequest("http://h").getURI().toString());
        assertEquals("v", back.getHeaders().get("X-H"));
        assertEquals("{\"k\":\"ü\"}", EntityUtils.toString(back.getBody(), "UTF-8"));
        // The JSON entity's content type survives the round trip along with its body.
        assertTrue(back.getBody().getContentType().getValue().startsWith("application/json"));
        // Input that does not deserialize to an object gives null instead of throwing.
        assertNull(SerializationUtils.toObject("bm90IGFuIG9iamVjdA=="));
        assertNull(SerializationUtils.toString(null));
    }

    @Test
    public void storedRequestKeepsABodyWithoutContentType() throws Exception {
        HttpRequest req = new HttpRequest();
        req.setBody(new ByteArrayEntity("x".getBytes("UTF-8")));
        HttpRequest back = (HttpRequest) SerializationUtils.toObject(SerializationUtils.toString(req));
        assertEquals("x", EntityUtils.toString(back.getBody(), "UTF-8"));
        // A body with no content type is restored without one.
        assertNull(back.getBody().getContentType());
    }

    @Test
    public void callbackIdsCountFromOneAndPopRemoves() {
        CallbackRegistry r = CallbackRegistry.createInstance();
        // Ids start at 1 and come back as ints, but get and pop take them as strings.
        assertEquals(1, r.push("first"));
        assertEquals(2, r.push("second"));
        assertEquals("first", r.get("1"));
        // pop returns the entry and removes it, so a later get on the same id gives null.
        assertEquals("first", r.pop("1"));
        assertNull(r.get("1"));
        assertEquals(3, r.push("third")); // ids are never reused
        // Each createInstance starts an empty registry, and ids are not shared with other
        // instances.
        assertNull(CallbackRegistry.createInstance().get("2"));
    }
}
