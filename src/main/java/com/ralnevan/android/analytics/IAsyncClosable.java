package com.ralnevan.android.analytics;

/**
 * Closing is two-step: call startClosing before waitUntilClosed. Implementations here may drop
 * data sent after closing.
 */
public interface IAsyncClosable {

    /**
     * Start the closing process and trigger processing of any pending data. When the closing process is complete,
     * waitUntilClosed returns.
     */
    public void startClosing() throws Exception;

    /**
     * Block the caller for the specified timeout until closing is complete or the timeout elapses, whichever hits
     * first. Once this method returns true, isOpen returns false.
     */
    public boolean waitUntilClosed(long timeOutMillis) throws Exception;

    /**
     * Tells if this object can accept data, i.e. if it is open.
     * 
     * @return true if open, false otherwise.
     */
    public boolean isOpen();
}
