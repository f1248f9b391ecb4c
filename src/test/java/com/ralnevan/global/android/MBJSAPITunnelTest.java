/*
 * Feeds batches of JS API calls, written as JSON arrays, to MBJSAPITunnel.forTunnelClient and
 * checks what reaches the Client stub. The stub sees console lines from Logger calls and JSON
 * messages sent back toward the page. In the replies shown, parameterValues begins with a status
 * and an error: 0 and null on success, 1 and an error object on failure. Results follow, and the
 * callback named in the call's last parameter comes with them. The tests cover order within a
 * batch, entries that are skipped, a batch that is not an array, notification observers, and data
 * calls made after login.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MBJSAPITunnelTest extends V2Test {

    /** The host's bridge: records what the tunnel sends to the page. */
    static class Client implements RalnevanTunnelClient {
        /**
         * Each message is reparsed and reserialized, so the expected strings use JSONObject's
         * compact form.
         */
        final List<String> received = new ArrayList<String>();
        /**
         * An error line is recorded with a trailing "!".
         */
        final List<String> console = new ArrayList<String>();

        public void receiveMessage(String json) {
            try {
                received.add(new JSONObject(json).toString());
            } catch (JSONException e) {
                throw new AssertionError("not JSON: " + json, e);
            }
        }

        public boolean needsUnwrappingHelp() { return false; }

        public void onConsoleMessage(String msg, boolean isError) { console.add(msg + (isError ? "!" : "")); }
    }

    final Client client = new Client();

    private void send(String batch) {
        // Swapping single quotes for double quotes lets batches be written without escapes. No
        // value in a batch can therefore contain an apostrophe.
        MBJSAPITunnel.forTunnelClient(client, activity, batch.replace('\'', '"'));
        settle();
    }

    @Test
    public void batchRunsEachMethodInOrderAndAnswersThroughTheClient() {
        v2init();
        // The number 5, the entry without a method and the unknown interface give no reply and no
        // console line. The second Logger call after them still runs.
        send("[{'interface':'Logger','method':'log','message':'one','error':true},"
                + "{'interface':'Ralnevan','method':'getSDKVersion','parameterValues':['c1']},"
                + "5, {'interface':'Ralnevan'}, {'interface':'No','method':'such','parameterValues':['c9']},"
                + "{'interface':'Logger','method':'log','message':'two'},"
                + "{'interface':'SocialService','method':'executeLogin','parameterValues':['c2']},"
                + "{'interface':'Appdata','method':'getEntriesForKeys','parameterValues':[5,'c3'],'functions':[1]}]");
        assertEquals(List.of("one!", "two"), client.console);
        // getSDKVersion answers with the version 1.4.4 as its result.
        assertEquals("{\"parameterValues\":[0,null,\"1.4.4\"],\"callback\":\"c1\"}", client.received.get(0));
        // keys that are not a list: the invalid-argument error, no call
        assertEquals("{\"parameterValues\":[1,{\"code\":20003,\"description\":\"Common API Method Invalid Argument\"},"
                + "[],[]],\"callback\":\"c3\"}", client.received.get(1));
        submitLogin("alice", "alice-pass");
        await(() -> client.received.size() == 3);
        // executeLogin answers only after the user submits the login page, so its reply is the
        // third.
        assertEquals("{\"parameterValues\":[0,null],\"callback\":\"c2\"}", client.received.get(2));
    }

    @Test
    public void batchThatIsNotAnArrayIsLoggedAndDropped() {
        v2init();
        // The object form is rejected as a whole: no Logger call runs, and the tunnel logs a
        // message that mentions "array".
        send("{'interface':'Logger','method':'log','message':'one'}");
        assertTrue(client.console.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MBJSAPITunnel").stream().anyMatch(l -> l.msg.contains("array")));
    }

    @Test
    public void notificationsRegisterPostAndDeregisterThroughTheClient() {
        v2init();
        // Of the two observers, only o1 is registered under the name that is posted.
        send("[{'interface':'Notification','method':'registerObserver','parameterValues':['RalnevanUIVisible','o1']},"
                + "{'interface':'Notification','method':'registerObserver','parameterValues':['Nothing','o2']},"
                + "{'interface':'Notification','method':'post','parameterValues':['RalnevanUIVisible',{'visible':true}]}]");
        // The post reaches the page as postNotification, carrying the name, the observer id and
        // the payload.
        assertEquals(List.of("{\"interface\":\"Notification\",\"method\":\"postNotification\","
                + "\"parameterValues\":[\"RalnevanUIVisible\",\"o1\",{\"visible\":true}]}"), client.received);
        send("[{'interface':'Notification','method':'deregisterObserver','parameterValues':['RalnevanUIVisible','o1']},"
                + "{'interface':'Notification','method':'post','parameterValues':['RalnevanUIVisible',{'visible':false}]}]");
        // After deregistration the second post sends nothing, so the count stays at 1.
        assertEquals(1, client.received.size());
    }

    @Test
    public void reregisteredIdentifierIsNotifiedOnce() {
        v2init();
        String register = "{'interface':'Notification','method':'registerObserver',"
                + "'parameterValues':['RalnevanUIVisible','o1']},";
        // Registering the same name and id twice still gives one message per post.
        send("[" + register + register
                + "{'interface':'Notification','method':'post','parameterValues':['RalnevanUIVisible',{'visible':true}]}]");
        assertEquals(1, client.received.size());
    }

    @Test
    public void dataCallsAnswerThroughTheClient() {
        v2login("alice", "alice-pass");
        send("[{'interface':'People','method':'getCurrentUser','parameterValues':['u1']},"
                + "{'interface':'Appdata','method':'getEntriesForKeys','parameterValues':[['level'],'a1']}]");
        await(() -> client.received.size() == 2);
        // The two answers can arrive in either order, so the user reply is picked out by its
        // callback id.
        String user = client.received.stream().filter(m -> m.contains("\"u1\"")).findFirst().get();
        assertTrue(user, user.startsWith("{\"parameterValues\":[0,null,") && user.contains("10001") && user.contains("alice"));
        // The server holds "3" for alice's level key.
        assertTrue(client.received.contains("{\"parameterValues\":[0,null,[\"level\"],[\"3\"]],\"callback\":\"a1\"}"));
    }
}
