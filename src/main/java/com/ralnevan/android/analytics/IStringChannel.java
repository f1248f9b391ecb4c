package com.ralnevan.android.analytics;

import com.ralnevan.android.network.AsyncHttpResponseHandler;

/**
 * A closable string sink. Results of each send arrive through the handler passed with it.
 */
public interface IStringChannel extends IAsyncClosable {
    /**
     * Sends a string to the destination endpoint implementing this interface.
     * 
     * @param s
     *            The string to be sent
     * @param response
     *            Handler notified of the response
     * @throws Exception
     *             Thrown if the implementation fails to send.
     */
    public void send(String s, AsyncHttpResponseHandler response) throws Exception;

}
