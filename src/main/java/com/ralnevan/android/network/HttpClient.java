package com.ralnevan.android.network;

import com.ralnevan.android.utils.MLog;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends HttpRequests asynchronously with an Apache DefaultHttpClient. The request URL is the base
 * URL plus the request's path and query, so a base URL may be a full URL with an empty path.
 * Cookies go through the client's cookie store. Each request runs on the thread pool, and the
 * handler is called back as {@link AsyncHttpResponseHandler} describes.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /** Shared by every client that is given no pool of its own. Its threads do not keep the process alive. */
    private static final ThreadPoolExecutor sDefaultPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
                Thread t = new Thread(r, TAG);
                t.setDaemon(true);
                return t;
            });

    private final DefaultHttpClient httpClient;
    private ThreadPoolExecutor threadPool = sDefaultPool;
    private String baseURL = "";
    private String userAgent;

    public HttpClient() {
        httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_MILLIS);
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public void setThreadPool(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

    /**
     * Adds the headers every request of this client carries. Subclasses add their own after
     * calling this.
     */
    void addHeaders(HttpUriRequest req) {
        if (userAgent != null) {
            req.setHeader("User-Agent", userAgent);
        }
    }

    /**
     * Builds the request on the caller's thread and sends it on the pool. A 2xx status gives
     * onSuccess with the body; any other status gives onFailure with an HttpResponseException and
     * the body; a transport error gives onFailure with a null body. onFinish comes last.
     */
    public void sendRequest(final HttpRequest request, final AsyncHttpResponseHandler handler) {
        final HttpUriRequest uriRequest = request.getUriRequest(getBaseURL());
        addHeaders(uriRequest);
        threadPool.execute(new Runnable() {
            public void run() {
                handler.dispatch(handler::onStart);
                int status = 0;
                String body = null;
                Throwable error = null;
                // The client's connection manager serves one request at a time.
                synchronized (httpClient) {
                    try {
                        HttpResponse response = httpClient.execute(uriRequest);
                        status = response.getStatusLine().getStatusCode();
                        HttpEntity entity = response.getEntity();
                        body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
                        if (status < 200 || status >= 300) {
                            error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                        }
                    } catch (IOException | RuntimeException e) {
                        MLog.d(TAG, "request failed: " + uriRequest.getURI(), e);
                        error = e;
                        body = null;
                    }
                }
                final String content = body;
                final Throwable failure = error;
                handler.dispatch(() -> {
                    if (failure == null) {
                        handler.onSuccess(content);
                    } else {
                        handler.onFailure(failure, content, request);
                    }
                    handler.onFinish();
                });
            }
        });
    }
}
