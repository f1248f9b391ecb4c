/*
 * Posts each string as one HTTP request to a fixed bulk stats path on the configured server, using
 * an HttpClient that runs on a single-thread executor owned by this sender. The open or closed
 * state is the executor's shutdown state: startClosing shuts it down, after which send drops data
 * and isOpen returns false, and waitUntilClosed waits for queued requests to finish.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.HttpClient;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.utils.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class NGPipesSender implements IStringChannel {

    private HttpClient client = new HttpClient();
    private ExecutorService threadPool = null;

    NGPipesSender(String serverUrl) {
        this.threadPool = Executors.newFixedThreadPool(1);
        // The cast relies on Executors.newFixedThreadPool returning a ThreadPoolExecutor; client
        // and sender share the pool, so shutting it down closes both.
        client.setThreadPool((ThreadPoolExecutor) this.threadPool);
        client.setBaseURL(serverUrl);
    }

    public void send(String data, AsyncHttpResponseHandler responseHandler) throws Exception {
        // Drop the message if the sender has been closed.
        synchronized (this) {
            // Dropped data is not reported to responseHandler; the call just returns.
            if (threadPool.isShutdown()) {
                MLog.i(NGPipesSender.class.getSimpleName(), "Closed. Dropping message:" + data);
                return;
            }
        }
        HttpEntity entity = new StringEntity(data, "utf-8");
        final String url = "/pipes/r.2/bulk_record_stats";
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setBody(entity);
        request.setPath(url);
        request.setHeader("Content-Type", "application/json+batch");
        request.setHeader("X-Ngpipes-Api", "1.0");
        request.setHeader("If-None-Match", "0");

        MLog.v(NGPipesSender.class.getSimpleName(), "Sending : " + client.getBaseURL() + url);

        client.sendRequest(request, responseHandler);
    }

    public void startClosing() throws Exception {
        synchronized (this) {
            threadPool.shutdown();
        }
    }

    public boolean waitUntilClosed(long timeOutMillis) throws Exception {

        // Requires startClosing first and throws otherwise; awaitTermination returns false if the
        // timeout ends before queued requests finish.
        if (!threadPool.isShutdown()) {
            throw new Exception("NGPipesSender has not been closed.");
        }

        return threadPool.awaitTermination(timeOutMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isOpen() {
        return !threadPool.isShutdown();
    }

}
