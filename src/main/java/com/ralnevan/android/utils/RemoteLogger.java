/*
 * Queues order-stage reports as JSON objects and posts them one by one to the IAB API server on a
 * background thread. reportIabV3 builds the record and passes it to the single instance, which
 * createInstance must set up first. report enqueues it and either starts a sender thread or flags
 * that more work arrived. The sender keeps running passes of sendLogs until a pass ends with no
 * new flag, so at most one sender runs at a time.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Session;
import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLogger {

  private static final String TAG = "RemoteLogger";

  private static RemoteLogger msInstance = null;

  /**
   * True while a sender thread is running; set and cleared under the instance lock.
   */
  private volatile boolean mIsSending = false;

  /**
   * Set when report runs during a send pass, telling the sender to make one more pass.
   */
  private boolean mHasPending = false;

  /**
   * Logs waiting to be sent; an entry leaves only after the server answers 200.
   */
  private ConcurrentLinkedQueue<JSONObject> mQueue = new ConcurrentLinkedQueue<JSONObject>();

  RemoteLogger() {
  }

  public static void createInstance() {
    msInstance = new RemoteLogger();
  }

  private static RemoteLogger getLogger() {
    if (msInstance == null) {
      throw new IllegalStateException();
    }
    return msInstance;
  }

  public static void reportIabV3(String orderId, String stage) {
    reportIabV3(orderId, stage, "");
  }

  /**
   * Reports only when Platform.isKR() is true; null arguments and missing user or app ids become
   * empty strings. Any failure, including an instance that was never created, is logged and never
   * thrown.
   */
  public static void reportIabV3(String orderId, String stage, String extras) {
    try {
      if (!Platform.isKR()) {
        return;
      }
      if (orderId == null) {
        orderId = "";
      }
      if (stage == null) {
    	 stage = "";
      }
      if (extras == null) {
     	 extras = "";
      }
      String userId = Session.getInstance().getUserId();
      if (userId == null) {
    	  userId = "";
      }
      String appId = Platform.getInstance().getAppId();
      if (appId == null) {
    	  appId = "";
      }

      // Creating json to send
      JSONObject json = new JSONObject();
      try {
        json.put("user_id", userId);
        json.put("app_id", appId);
        json.put("order_id", orderId);
        json.put("stage", stage);
        json.put("log_data", extras);
        json.put("timestamp",
            System.currentTimeMillis() / 1000); // [msec] -> [sec]
        json.put("sdk_type", UserAgentConfig.getTarget());
        json.put("log_version", 1);
        getLogger().report(json);
      } catch (JSONException e) {
        MLog.e(TAG, "Could not execute reportIabV3.", e);
      } catch (IllegalStateException e) {
        MLog.e(TAG, "Could not execute reportIabV3.", e);
      }
    } catch (Throwable e) {
      MLog.e(TAG, e.getMessage(), e);
    }
  }

  /**
   * A null json enqueues nothing but still starts or flags a pass, which retries whatever is left
   * in the queue.
   */
  public void report(JSONObject json) {
    if (json != null) {
      mQueue.add(json);
    }
    synchronized (this) {
      if (!mIsSending) {
        startSending();
      } else {
        mHasPending = true;
      }
    }
  }

  private void startSending() {
    mIsSending = true;
    new Thread(new Runnable() {
      public void run() {
        boolean again;
        // mHasPending is read and cleared under the same lock report uses, so a report arriving
        // during a pass either sees mIsSending true and sets the flag, or sees it false and starts
        // a new thread; none waits without a pass following it.
        do {
          sendLogs(mQueue);
          synchronized (RemoteLogger.this) {
            again = mHasPending;
            mHasPending = false;
            if (!again) {
              mIsSending = false;
            }
          }
        } while (again);
      }
    }).start();
  }

  /**
   * Posts the head of the queue repeatedly and removes it only on HTTP 200. It stops on the first
   * other status, on an I/O error or once the queue is empty, and a failed entry stays at the head
   * for the next pass.
   */
  private static void sendLogs(final ConcurrentLinkedQueue<JSONObject> queue) {
    String url;
    try {
      url = ServerConfig.getInstance().getIabApiUrl();
    } catch (SDKException e) {
      MLog.e(TAG, "Ralnevan system is not ready.", e);
      return;
    }
    url += "/_api_currency_tr";
    DefaultHttpClient client = new DefaultHttpClient();
    try {
      String result;
      do {
        // peek rather than poll, so the entry stays queued until the response handler confirms
        // success.
        JSONObject log = queue.peek();
        if (log == null) {
          return;
        }
        HttpPost request = new HttpPost(url);
        request.setHeader("Content-Type", "application/json");
        request.setEntity(new StringEntity(log.toString()));
        result = client.execute(request, new ResponseHandler<String>() {
          public String handleResponse(HttpResponse response)
              throws ClientProtocolException, IOException {
            StatusLine statusLine = response.getStatusLine();
            String result = null;
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
              queue.poll(); // removing after successfully sent.
              result = "ok."; // return dummy
            } else {
              MLog.w(TAG, "could not send log to remote server:"
                  + statusLine.getStatusCode() + ", "
                  + statusLine.getReasonPhrase());
              result = null; // unfinished
            }
            return result;
          }
        });
      } while (result != null); // end this loop if result is unfinished.
    } catch (ClientProtocolException e) {
      MLog.e(TAG, "Could not log:", e);
    } catch (IOException e) {
      MLog.e(TAG, "Could not log:", e);
    } finally {
      // Releases the client's connections however the loop ended.
      client.getConnectionManager().shutdown();
    }
  }
}
