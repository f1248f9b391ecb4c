package com.ralnevan.global.android;

/**
 * The host's side of {@link MBJSAPITunnel}: the bridge to a web page's JavaScript implements it and
 * hands it to {@link MBJSAPITunnel#forTunnelClient}. The SDK implements none.
 */
public interface RalnevanTunnelClient {
    /**
     * Delivers one reply or notification (a JSON object as text) to the JavaScript side. Called
     * from any thread, so an implementation posts to the WebView's UI thread itself.
     */
    void receiveMessage(String json);

    /**
     * @return true when the JavaScript side needs models tagged with their type (sent through
     *         toJsonStringForTunnel), false for plain JSON
     */
    boolean needsUnwrappingHelp();

    /**
     * Receives a line the JavaScript side logged.
     */
    void onConsoleMessage(String msg, boolean isError);
}
