/*
 * Connects heartbeat events to the analytics server: the constructor builds a request store, an
 * NGPipesSender for the given URL and a BatchSender over both. report converts the event to JSON
 * on the calling thread and queues it on a single worker thread, which passes the string to the
 * BatchSender, so batching, retries and network work run off the caller's thread. Errors on the
 * worker thread are only logged.
 */
package com.ralnevan.android.analytics;

import android.content.Context;

import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.util.RequestStorage;
import com.ralnevan.android.utils.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SessionHeartbeatReporter {

	private static final String TAG = "SessionHeartbeatReporter";
	
	private ExecutorService threadpool = null;	
	private RequestStorage requestStorage = null;
	private BatchSender sender = null;
	
	public class ShbReporterException extends Exception {
	    private static final long serialVersionUID = 1L;

        public ShbReporterException(String explanation, Exception cause) {
			super(explanation, cause);
		}
	}

    public SessionHeartbeatReporter(Context context, String analyticsUrl) {
        // One worker thread keeps events in submission order and runs BatchSender.send calls one
        // at a time.
        threadpool = Executors.newFixedThreadPool(1);
        requestStorage = new RequestStorage(context, null);
        // Uses the same "analytics" key under which BatchSender stores failed payloads.
        requestStorage.updateDatabase("analytics");
        IStringChannel sub = new NGPipesSender(analyticsUrl);
        sender = new BatchSender(sub, requestStorage);
    }
    
	public void report(SessionHeartbeatEvent event) throws ShbReporterException {
		report(event.toJsonObject());
	}

	protected void report(final JSONObject json) throws ShbReporterException {
		threadpool.submit(new Runnable() {
			public void run() {
			    // If toString throws, the empty string is still passed on to the sender.
			    String jsonRequestStr = "";
				try {
					jsonRequestStr = json.toString();
				}
				catch (Exception exc) {
                    // Don't bother user with analytics problems!
				    MLog.e(TAG, "Exception sending event:", exc);
				}
				try {
                    if (sender != null) {
    					sender.send(jsonRequestStr, new AsyncHttpResponseHandler() {});
                    }
				}
                catch (Exception exc) {
                    // Don't bother user with analytics problems!
                    MLog.e(TAG, "Exception sending event:", exc);
                }
			}
		});
	}

}
