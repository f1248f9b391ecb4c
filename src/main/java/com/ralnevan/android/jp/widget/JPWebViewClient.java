package com.ralnevan.android.jp.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Session;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;
import com.ralnevan.android.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ngcore コマンドの処理、読み込みタイムアウトの監視、Basic 認証などを行う WebViewClient の基底クラス。
 */
public abstract class JPWebViewClient extends WebViewClient {
  private static final String TAG = "JPWebViewClient";

  /** Webビューのユーザーエージェント */
  private String mUserAgent;
  /**
   * コマンドおよびセッションコールバックを実行するための URL のプレフィックス。
   */
  static final String URL_COMMAND = "ngcore://";

  /** Webビュー **/
  private WebView mWebView;

  /** ConnectionAlertDialog タイトル */
  private static String CONNECTION_ALERT_DIALOG_TITLE = Text.getText("サーバー接続エラー");
  /** ConnectionAlertDialog メッセージ */
  private static String CONNECTION_ALERT_DIALOG_MESSAGE = Text
      .getText("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");

  /** タイムアウト値1 */
  private int mTimeout = 0;

  /** タイムアウト値1ハンドラ */
  private TimeoutHandler mTimeoutHandler = null;
  /** 接続ダイアログ表示時間 */
  public static final int CONNECTION_TIMEOUT = 10000;
  /** Ngコマンド受信時間 */
  public static final int NGCOMMAND_TIMEOUT = 3000;

  /** イベントリスナー */
  protected EventListener mEventListener = null;

  /** タイムアウトハンドラ */
  Handler mTimeoutTimerHandler = null;

  /** タイムアウトタイマー */
  Timer mTimeoutTimer = null;

  /**
   * ngcoreへのレスポンス待ちかどうかの管理フラグ。
   */
  private boolean mWaitingForNgCommand = false;

  /**
   * コンストラクタ
   * 
   * @param webView
   *          Webビュー
   * @throws SDKException
   */
  public JPWebViewClient(WebView webView) throws SDKException {
    // The view is kept for the client's whole life; loadBlankPage's fallback, the timeout
    // runnable, stopLoading and some command replies act on it rather than on the view passed to a
    // callback.
    mWebView = webView;
    mUserAgent = mWebView.getSettings().getUserAgentString();
    MLog.v(TAG, "mUserAgent=" + mUserAgent);

    // Exposes a JSInterface instance to page scripts under the name jsi, so a page can call
    // jsi.log(text) to write into this class's log.
    mWebView.addJavascriptInterface(new JSInterface(), "jsi");
    // A timeout of 0 keeps kickTimeoutTimer from starting anything until setTimeout gives a
    // positive value; every reset path puts it back to 0.
    mTimeout = 0;
  }

  /**
   * basic認証通過
   * 
   * @param view
   * @param handler
   * @param host
   * @param realm
   */
  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    MLog.v(TAG, "onReceivedHttpAuthRequest:" + host + ":" + realm);
    // Credentials already stored in the WebView for this host and realm win; the development
    // config is read only when none are stored.
    String credentials[] = view.getHttpAuthUsernamePassword(host, realm);
    if (credentials == null) {
      MLog.i(TAG, "Http Auth is required");
      JSONObject devConf = Ralnevan.loadDevelopmentConfig();
      // Without a development config there is nothing to answer with, so the request is cancelled.
      if (devConf == null) {
        handler.cancel();
        MLog.v(TAG, "There is no development config");
      } else {
        try {
          boolean isCandidate = false;
          // Entries are scanned in order and the first whose host and realm both equal the
          // request's is used. All four keys are read before the match test, so an entry missing
          // host, realm, id or password throws JSONException and cancels the request even if a
          // later entry would match. A missing basicAuth array cancels the same way.
          JSONArray basicAuthArray = devConf.getJSONArray("basicAuth");
          for (int i = 0; i < basicAuthArray.length(); i++) {
            JSONObject basicAuth = basicAuthArray.getJSONObject(i);
            String confHost = basicAuth.getString("host");
            String confRealm = basicAuth.getString("realm");
            MLog.v(TAG, "Auth Candidate:" + confHost + ":" + confRealm);
            String confId = basicAuth.getString("id");
            String confPassword = basicAuth.getString("password");
            if (confHost.equals(host) && confRealm.equals(realm)) {
              isCandidate = true;
              handler.proceed(confId, confPassword);
              break;
            }
          }

          // isCandidate is still false only when the loop found no match, which includes an empty
          // array.
          if (!isCandidate) {
            handler.cancel();
            MLog.v(TAG, "There is no auth info in file.  cannot process HTTP Auth");
          }
        } catch (JSONException e) {
          handler.cancel();
          MLog.v(TAG, "cannot process HTTP Auth:", e);
        }
      }
    } else {
      // Element 0 is the user name and element 1 the password, in the order
      // getHttpAuthUsernamePassword returns them.
      handler.proceed(credentials[0], credentials[1]);
    }
  }

  /**
   * URL遷移する際に処理します。
   * 
   * @param view
   *          呼び出す Webビュー
   * @param url
   *          遷移先のURL
   * @return 本メソッドを呼び出すかどうか。（このメソッドに依頼する場合はTrue。WebViewに依頼される場合は False。）
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    MLog.v(TAG, "webView.shouldOverrideUrlLoading=" + url);
    // The cookie lookups below only feed the log; they play no part in the decision.
    CookieManager manager = CookieManager.getInstance();
    MLog.v(TAG, "baseHost=" + getBaseHost());
    MLog.v(TAG, "CookieManager.getCookie()=" + manager.getCookie(getBaseHost() + "/"));
    MLog.v(TAG, "CookieManager.hasCookies()=" + manager.hasCookies());

    if (mEventListener != null && mEventListener.shouldOverrideUrlLoading(view, url)) {
      return true;

    } else if (url != null && url.startsWith(URL_COMMAND)) {
      try {
        // An SDKException from a handler is logged and swallowed, so the command URL still counts
        // as handled and is never loaded as a page.
        handleNgcoreCommand(view, url);
      } catch (SDKException e) {
        MLog.e(TAG, "Unexpected exception is found.", e);
      }
      MLog.v(TAG, "shouldOverrideUrlLoading return true `" + url);
      return true;
    } else if (url.startsWith("mailto:")) {
      handleMailtoLink(url);
      return true;
    } else {

      // A URL without a host, such as a relative or opaque one, is checked as the empty host name.
      Uri uri = Uri.parse(url);
      String hostName = uri.getHost();
      if (hostName == null) {
        hostName = "";
      }

      boolean allowedHost = false;
      try {
        // If the login controller throws, allowedHost stays false and the URL is redirected as if
        // its host were not allowed.
        allowedHost = JPLoginController.getInstance().isAllowedHost(hostName);
      } catch (SDKException e) {
      }
      if (!allowedHost) {
        try {
          // The target is percent-encoded as the single url value of the base host's /_sdk_out
          // path: for a URL ending in a?b=c, the /, ? and = become %2F, %3F and %3D, so the whole
          // address survives as one parameter. The redirect goes through loadUrl(String), which
          // passes null and so also clears the event listener.
          String base_domain = getBaseHost();
          String encodedUrl2 = URLEncoder.encode(url, "UTF-8");
          String cradleUrl = "http://" + base_domain + "/_sdk_out" + "?url=" + encodedUrl2;

          MLog.v(TAG, "REDIRECTING by CLIENT SIDE:\n" + url + " to " + cradleUrl);
          loadUrl(cradleUrl);
          return true;
        } catch (UnsupportedEncodingException e) {
          // do nothing
        }
      }

      // Reached for allowed hosts, and for disallowed ones whose encoding failed.
      String path = uri.getPath();

      // A /_logout path lets the login controller process the logout while the WebView still loads
      // the page, since false is returned whether or not the controller throws.
      if ("/_logout".equals(path)) {
        try {
          JPLoginController.getInstance().handleServerLogout(url);
          return false;
        } catch (SDKException e) {
          // do nothing
        }
      }

      MLog.v(TAG, "shouldOverrideUrlLoading return false" + url);
      return false;
    }
  }

  /**
   * ベースホスト名を取得します。
   * 
   * @return ベースホスト名
   */
  private String getBaseHost() {
    // When ServerConfig throws, callers get the empty string instead of an exception.
    String BASE_HOST = "";
    try {
      BASE_HOST = ServerConfig.getInstance().getWebHost();
    } catch (SDKException e) {
      MLog.e(TAG, "ServerConfig is not initialized.", e);
    }
    return BASE_HOST;
  }

  /**
   * 空白のページを読み込みます。webView が null の場合は保持している Webビューに読み込みます。
   * 
   * @param webView
   *          Webビュー
   */
  public void loadBlankPage(WebView webView) {
    // A null argument falls back to the stored view, so callers without a view at hand can still
    // clear the page.
    if (webView == null) {
      webView = mWebView;
    }
    // Loading an empty document replaces the rejected content instead of leaving a partly loaded
    // page on screen.
    webView.loadData("<html></html>", "text/html", null);
  }

  /**
   * ページの読み込みを開始します。
   * 
   * @param webView
   *          Webビュー
   * @param url
   *          ページの URL
   * @param favicon
   *          Webビューの favicon
   */
  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    MLog.v(TAG, "onPageStarted=" + url);
    // URL validation
    if (!UrlUtils.isValidUrlForLoading(url)) {
      // A rejected URL is reported to the listener with the fixed code -12 and the stored view,
      // then loading stops and a blank page replaces it; this path starts no timer and no progress
      // dialog.
      MLog.e(TAG, "Could not load the url:" + url);
      if (mEventListener != null) {
        mEventListener.onReceivedError(mWebView, -12, "Could not load the url via the SDK.", url);
      }
      webView.stopLoading();
      loadBlankPage(webView);
    } else {
      // For an accepted URL the listener hears of the start before the timer is armed with
      // mTimeout as its delay and the progress dialog is shown.
      if (mEventListener != null) {
        mEventListener.onPageStarted(webView, url, favicon);
      }
      kickTimeoutTimer(mTimeout);
      showProgressDialog();
      super.onPageStarted(webView, url, favicon);
    }
  }

  /**
   * リソースの読み込みを開始します。
   * 
   * @param webView
   *          Webビュー
   * @param url
   *          ページの URL
   * 
   */
  @Override
  public void onLoadResource(WebView webView, String url) {
    MLog.v(TAG, "onLoadResource=" + url);
    // URL validation
    if (!UrlUtils.isValidUrlForLoading(url)) {
      // Each subresource is checked like a page: one rejected resource stops and blanks the whole
      // page, and the listener gets code -12 with the resource URL.
      MLog.e(TAG, "Could not load the resource url:" + url);
      if (mEventListener != null) {
        mEventListener.onReceivedError(mWebView, -12, "Could not load the resource url via the SDK.", url);
      }
      webView.stopLoading();
      loadBlankPage(webView);
    } else {
      super.onLoadResource(webView, url);
    }
  }

  /**
   * The listener and superclass are told first; then cookies are synced to storage, the progress
   * dialog is hidden and the load timer is cancelled.
   */
  @Override
  public void onPageFinished(WebView webView, String url) {
    MLog.v(TAG, "onPageFinished.url=" + url);

    if (mEventListener != null) {
      mEventListener.onPageFinished(webView, url);
    }
    super.onPageFinished(webView, url);
    CookieSyncManager.getInstance().sync();
    disableProgressDialog();
    stopTimeoutTimer();

    /*
     * ngcore からのレスポンス待ちの場合は、そのタイムアウト時間でタイマーを再始動する
     */
    if (isWaitingForNgCommand()) {
      // With setTimeout(10000) and the waiting flag set, onPageStarted arms a 10000 ms timer, this
      // finish cancels it and arms a 3000 ms one; a command within 3000 ms cancels that in
      // handleNgcoreCommand, otherwise the timeout dialog appears. With mTimeout at 0 nothing
      // starts. The flag is then cleared so later finishes do not re-arm.
      kickTimeoutTimer(NGCOMMAND_TIMEOUT);

      // ngcoreレスポンス待ちを解除する
      setWaitingForNgCommand(false);
    }
  }

  /**
   * エラーが発生すると呼び出すことです。
   * 
   * @param webView
   *          Webビュー
   * @param errorCode
   *          エラーコード
   * @param description
   *          エラーの内容
   * @param failingUrl
   *          失敗したURL
   */
  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    // After the listener is told, the dialog, timer, timeout and waiting flag are reset, so a
    // later load needs setTimeout again to get a timer.
    MLog.e(TAG, "onReceivedError" + errorCode + ":" + description);
    MLog.v(TAG, " in " + failingUrl);
    if (mEventListener != null) {
      mEventListener.onReceivedError(webView, errorCode, description, failingUrl);
    }
    disableProgressDialog();
    stopTimeoutTimer();
    setTimeout(0);
    setWaitingForNgCommand(false);
  }

  /**
   * デフォルトの接続エラー通知ダイアログを表示します。
   */
  protected void showConnectionAlertDialog() {
    // Standard text with no extra message and no callback, so pressing OK only closes the dialog.
    showConnectionAlertDialog(null, null);
  }

  /**
   * 接続エラー通知ダイアログを表示します。
   * 
   * @param message
   *          テキストメッセージ
   * @param handler
   *          ハンドラ
   */
  void showConnectionAlertDialog(String message, TimeoutHandler handler) {

    // A non-null message is appended on a new line after the standard text; null leaves the
    // standard text alone.
    String msg = CONNECTION_ALERT_DIALOG_MESSAGE;
    if (message != null) {
      msg += "\n" + message;
    }

    // The handler is copied into a final local for the anonymous listener; when it is null, OK
    // only closes the dialog.
    final TimeoutHandler onTimeout = handler;
    try {
      ConfirmDialogController.getInstance().showConfirmOkDialog(CONNECTION_ALERT_DIALOG_TITLE, msg, "OK",
          new ConfirmDialogController.ConfirmOnClickListener() {

            @Override
            public void onClick() {
              if (onTimeout != null) {
                onTimeout.onTimeout();
              }
            }

          });
    } catch (SDKException e) {
      // If the dialog controller is not ready the alert is skipped, and the timeout handler then
      // never runs.
      MLog.e(TAG, "ConnectionAlertDialog initialize error:", e);

    }
  }

  /**
   * タイムアウト値1を設定します。
   */
  public void setTimeout(int timeoutValue) {
    // Only a positive value makes kickTimeoutTimer start a timer; onPageStarted reads it as the
    // delay, so it takes effect from the next page start.
    mTimeout = timeoutValue;
  }

  /**
   * タイムアウトハンドラを設定します。
   */
  public void setTimeoutHandler(TimeoutHandler handler) {
    // The handler is read when a timer fires, not when it is armed, so one set after arming still
    // applies.
    mTimeoutHandler = handler;
  }

  /**
   * URLを読み込む（ダイアログを表示しない）
   * 
   * @param url
   *          URL
   */
  public void loadUrl(String url) {
    // Passes a null listener, so any listener set earlier is removed for this load.
    loadUrl(url, null);
  }

  /**
   * URLを読み込む（ダイアログを表示しない）
   * 
   * @param url
   *          URL
   * @param listener
   *          イベントリスナー
   */
  public void loadUrl(final String url, EventListener listener) {

    // URL validation
    if (!UrlUtils.isValidUrlForInitialLoading(url)) {
      // An invalid URL leaves the stored listener and the current page untouched and only tells
      // the listener passed in, with code -12.
      MLog.e(TAG, "Could not load the url:" + url);
      if (listener != null) {
        listener.onReceivedError(mWebView, -12, "Could not load the url via the SDK.", url);
      }
    } else {
      // The listener is replaced before loading, even with null, so callbacks for the new page go
      // to this one.
      setEventListener(listener);
      try {
        MLog.v(TAG, "loadUrl.url=" + url);
        // WebView.loadUrl must run on the UI thread, so the call is posted to the current
        // activity; this lets loadUrl be called from any thread.
        Activity ac = ActivityStorage.getInstance().getCurrent();
        ac.runOnUiThread(new Runnable() {
          public void run() {
            mWebView.loadUrl(url);
          }
        });

      } catch (Exception e) {
        // Any exception while getting the current activity or posting is treated as a connection
        // failure: state is reset and the default alert is shown.
        MLog.e(TAG, "loadUrl Error", e);
        disableProgressDialog();
        stopTimeoutTimer();
        setTimeout(0);
        setWaitingForNgCommand(false);

        showConnectionAlertDialog();
      }
    }
  }

  /**
   * イベントリスナーを設定します。
   * 
   * @param eventListener
   *          イベントリスナー
   */
  public void setEventListener(EventListener eventListener) {
    mEventListener = eventListener;
  }

  /**
   * 処理を中断し、通信を切断します。
   * 
   */
  public void stopLoading() {
    // State is cleared at once on the calling thread, while the WebView itself is stopped on the
    // UI thread.
    disableProgressDialog();
    stopTimeoutTimer();
    setTimeout(0);
    setWaitingForNgCommand(false);

    if (mWebView != null) {
      Activity ac = ActivityStorage.getInstance().getCurrent();
      ac.runOnUiThread(new Runnable() {

        public void run() {
          mWebView.stopLoading();
        }
      });
    }
  }

  /**
   * Activity#onPause() で呼び出します。
   * 
   */
  public void onPause() {
    // The same reset as stopLoading but without stopping the WebView, so the dialog and timer do
    // not outlive the paused activity.
    disableProgressDialog();
    stopTimeoutTimer();
    setTimeout(0);
    setWaitingForNgCommand(false);

  }

  /**
   * webview loading タイムアウト時間をカウントします。
   * 
   * @param timeoutValue
   *          タイムアウト値
   */
  private synchronized void kickTimeoutTimer(int timeoutValue) {
    // Synchronized with stopTimeoutTimer so arming and cancelling from different threads do not
    // interleave on the shared timer fields. mTimeout decides whether a timer starts, while
    // timeoutValue sets its delay, so the NGCOMMAND_TIMEOUT restart also needs a positive
    // mTimeout.
    MLog.d(TAG, "kick Webview timeout:" + timeoutValue + "msec");
    // 念のためタイマーを停止。無駄かもしれないが。
    if (mTimeoutTimer != null) {
      // Cancels any earlier timer so at most one is pending.
      stopTimeoutTimer();
    }

    // タイムアウト値1が設定されている場合のみタイマーを開始
    if (mTimeout > 0) {

      // This body runs on the Handler's thread, not the Timer thread, so it can stop the WebView
      // and show a dialog.
      final Runnable run = new Runnable() {

        public void run() {
          MLog.w(TAG, "Webview loading timeout");
          MLog.v(TAG, " in " + mWebView.getUrl());
          mWebView.stopLoading();

          // The alert carries mTimeoutHandler, which runs only when the user presses OK; the reset
          // lines after it run immediately.
          showConnectionAlertDialog(null, mTimeoutHandler);
          stopTimeoutTimer();
          setTimeout(0);
          setWaitingForNgCommand(false);
        }
      };

      // The Handler binds to the Looper of the thread calling kickTimeoutTimer, normally the UI
      // thread from onPageStarted or onPageFinished.
      mTimeoutTimerHandler = new Handler();
      // A non-daemon Timer whose single task only posts the runnable, so the real work happens on
      // the Handler's thread.
      mTimeoutTimer = new Timer(false);
      mTimeoutTimer.schedule(new TimerTask() {

        public void run() {
          mTimeoutTimerHandler.post(run);
        }
      }, timeoutValue);
    }
  }

  /**
   * webview loading タイムアウト時間カウントを停止します。
   */
  private synchronized void stopTimeoutTimer() {
    if (mTimeoutTimer != null) {
      // cancel drops the pending task and purge clears it from the queue; nulling both fields
      // tells kickTimeoutTimer that nothing is pending.
      mTimeoutTimer.cancel();
      mTimeoutTimer.purge();
      mTimeoutTimerHandler = null;
      mTimeoutTimer = null;
    }
  }

  /**
   * ngcoreレスポンス待ちフラグを設定します。
   * 
   * @param isWaiting
   *          レスポンス待ちフラグ
   */
  public void setWaitingForNgCommand(boolean isWaiting) {
    // Set by callers before a page that must be followed by an ngcore command; onPageFinished
    // reads it to arm the shorter timer, and any command, error, timeout or reset clears it.
    mWaitingForNgCommand = isWaiting;
  }

  /**
   * ngcoreレスポンス待ちフラグを返します。
   * 
   * @return レスポンス待ちフラグ
   */
  public boolean isWaitingForNgCommand() {
    return mWaitingForNgCommand;
  }

  /** cmd:///session_callback */
  static final String URL_SESSION_CALLBACK = URL_COMMAND + "/session_callback";
  /** cmd:///get_account */
  static final String URL_GET_ACCOUNT = URL_COMMAND + "/get_account";
  /** cmd:///open_with_new_view */
  static final String URL_OPEN_WITH_NEW_VIEW = URL_COMMAND + "/open_with_new_view";
  /** cmd:///notification_num_update */
  static final String URL_NOTIFICATION_NUM_UPDATE = URL_COMMAND + "/notification_num_update";
  /** cmd:///login_session */
  static final String URL_LOGIN_SESSION = URL_COMMAND + "/login_session";
  /** cmd:///login_cancel */
  static final String URL_LOGIN_CANCEL = URL_COMMAND + "/login_cancel";
  /** cmd:///out */
  static final String URL_OUT = URL_COMMAND + "/out";
  /** cmd:///can_launch */
  static final String URL_CAN_LAUNCH = URL_COMMAND + "/can_launch";
  /** cmd:///iab_purchase */
  static final String URL_IN_APP_BILLING = URL_COMMAND + "/iab_purchase";
  /** cmd:///kr_tstore_purchase */
  static final String URL_TSTORE_PURCHASE = URL_COMMAND + "/kr_tstore_purchase";
  /** cmd:///kr_olleh_purchase */
  static final String URL_OLLEH_PURCHASE = URL_COMMAND + "/kr_olleh_purchase";
  /** cmd:///webview_api */
  static final String URL_WEBVIEW_API = URL_COMMAND + "/webview_api";
  /** cmd:///oauth_callback */
  static final String URL_OAUTH_CALLBACK = URL_COMMAND + "/oauth_callback";
  /** cmd:///diary_written **/
  static final String URL_DIARY_WRITER_RESPONSE = URL_COMMAND + "/diary_written";
  /** cmd:///minimail_sent **/
  static final String URL_MINIMAIL_SENDER_RESPONSE = URL_COMMAND + "/minimail_sent";

  /**
   * Hooks for the commands: handleNgcoreCommand passes each the full command URL, and an
   * SDKException they throw reaches shouldOverrideUrlLoading, which logs it.
   */
  protected abstract void handleLoginCancelResponse(String url) throws SDKException;

  protected abstract void handleSessionResponse(String url) throws SDKException;

  protected abstract void handleTokenUpdateResponse(String url) throws SDKException;

  protected abstract void handleInAppBillingResponse(String url) throws SDKException;

  /**
   * Receives the two counts parsed from the notification_num_update fragment, with 0 when num_game
   * is absent or empty.
   */
  protected abstract void handleNotificationNumUpdate(int noti, int notiGame) throws SDKException;

  /**
   * Called from onPageStarted for each accepted page; disableProgressDialog runs on finish, error,
   * stop, pause and load failure.
   */
  protected abstract void showProgressDialog();

  protected abstract void disableProgressDialog();

  protected abstract void handleTStorePurchaseResponse(String url) throws SDKException;

  protected abstract void handleOllehPurchaseResponse(String url) throws SDKException;

  protected abstract void handleSsoLoginResponse(String url) throws SDKException;

  /**
   * ngcoreコマンドを処理します。
   * 
   * @param url
   *          コマンドURL
   * @param webView
   *          Webビュー
   * @throws SDKException
   */
  /* package-private */
  void handleNgcoreCommand(WebView webView, String url) throws SDKException {
    // The bundle argument is not read by the base implementation, so passing null changes nothing
    // here.
    handleNgcoreCommand(webView, url, null);
  }

  /**
   * ngcoreコマンドを処理します。
   * 
   * @param url
   *          コマンド URL
   * @param webView
   *          Webビュー
   * @param intentBundle
   *          意図引数(Intent Bundle引数)
   * @throws SDKException
   */
  protected void handleNgcoreCommand(WebView webView, String url, Bundle intentBundle) throws SDKException {

    // Any ngcore command counts as the awaited response: the timer is cancelled and the waiting
    // flag cleared before dispatch, even when no branch matches.
    MLog.v(TAG, "handleNgcoreCommand command=" + url);
    stopTimeoutTimer();
    // ngcoreレスポンス待ちを解除する
    setWaitingForNgCommand(false);

    if (url.startsWith(URL_SESSION_CALLBACK)) {
      handleSessionResponse(url);
    } else if (url.startsWith(URL_OAUTH_CALLBACK)) { // OAuth Flow
      handleTokenUpdateResponse(url);
    } else if (url.startsWith(URL_LOGIN_SESSION)) {
      handleSsoLoginResponse(url);
    } else if (url.startsWith(URL_LOGIN_CANCEL)) {
      handleLoginCancelResponse(url);
    } else if (url.startsWith(URL_OUT)) {
      handleOutgoingResponse(url);
    } else if (url.startsWith(URL_CAN_LAUNCH)) {
      handleLaunchingResponse(webView, url);
    } else if (url.startsWith(URL_IN_APP_BILLING)) {
      handleInAppBillingResponse(url);
    } else if (url.startsWith(URL_TSTORE_PURCHASE)) {
      handleTStorePurchaseResponse(url);
    } else if (url.startsWith(URL_OLLEH_PURCHASE)) {
      handleOllehPurchaseResponse(url);
    } else if (url.startsWith(URL_GET_ACCOUNT)) {
      handleGetAccountResponse(webView);
    } else if (url.startsWith(URL_WEBVIEW_API)) {
      // Parameters come from the fragment, not the query: a URL ending in
      // #command=can_execute_onetime_command makes the stored view call the page's
      // recv_can_execute_onetime_command with 1; any other command gets no reply.
      Uri uri = Uri.parse(url);
      String fragment = uri.getEncodedFragment();
      HashMap<String, String> parms = parseFragment(fragment);
      String command = parms.get("command");
      if ((command != null) && (command.equals("can_execute_onetime_command"))) {
        String js = "javascript: recv_can_execute_onetime_command(1)";
        mWebView.loadUrl(js);
      }
    } else if (url.startsWith(URL_OPEN_WITH_NEW_VIEW)) {
      // The url parameter is loaded in this same view through loadUrl, which checks it and clears
      // the event listener.
      Uri uri = Uri.parse(url);
      String fragment = uri.getEncodedFragment();
      HashMap<String, String> parms = parseFragment(fragment);
      String urlString = parms.get("url");
      if (urlString != null) {
        loadUrl(urlString);
      }
    } else if (url.startsWith(URL_NOTIFICATION_NUM_UPDATE)) {
      // num is required: #num=3&num_game=2 gives (3, 2) and #num=3 gives (3, 0), but a missing or
      // non-numeric num makes Integer.parseInt throw NumberFormatException, which
      // shouldOverrideUrlLoading does not catch.
      Uri uri = Uri.parse(url);
      String fragment = uri.getEncodedFragment();
      HashMap<String, String> parms = parseFragment(fragment);
      int num = Integer.parseInt(parms.get("num"));
      int game_num = 0;
      String numGame = parms.get("num_game");
      if (numGame != null && numGame.length() > 0) {
        game_num = Integer.parseInt(numGame);
      }
      handleNotificationNumUpdate(num, game_num);
    } else if (url.startsWith(URL_MINIMAIL_SENDER_RESPONSE)) {
      // ミニメールからのHTMLコンテンツ実行
      handleMinimailSenderResponse(url);
    } else if (url.startsWith(URL_DIARY_WRITER_RESPONSE)) {
      // 日記書き込み成功のHTMLコンテンツ実行
      handleDiaryWriterResponse(url);
    }
  }

  /**
   * URLからコンマで区切られたIDを抜き出し、IDリストとして返します。
   * 
   * @param urlString
   *          URL
   * @param idKey
   *          IDキー
   * @return 抜き出したID
   * @throws SDKException
   */
  protected ArrayList<String> extractValuesFromUrl(String urlString, String idKey) throws SDKException {
    // A URL ending in #ids=10,20,30 with idKey ids gives the list 10, 20, 30. A null URL, no
    // fragment or no such key gives an empty list, never null. Values are decoded before the
    // split, so an encoded comma %2C also separates items.
    ArrayList<String> valuesArrayList = new ArrayList<String>();

    if (urlString != null) {
      HashMap<String, String> parms = null;
      Uri uri = Uri.parse(urlString);
      String values = null;

      if (uri.getEncodedFragment() != null) {
        parms = parseFragment(uri.getEncodedFragment());
      }

      if (parms != null) {
        values = parms.get(idKey);
      }

      if (values != null) {
        String[] valuesArray = values.split(",");
        for (String id : valuesArray) {
          valuesArrayList.add(id);
        }
      }

    } else {
      MLog.d(TAG, "URL is null");
    }

    return valuesArrayList;
  }

  /**
   * フラグメントをパースします。
   * 
   * @param fragment
   *          パースするフラグメント
   * @return パースしたフラグメント
   */
  protected HashMap<String, String> parseFragment(String fragment) {
    // Pairs are split on & and then on =, and only pieces with exactly one = are kept: a=1 is
    // kept, while flag, a= and a=b=c are dropped. Decoding comes after splitting, so %26 and %3D
    // inside a value stay part of it. A repeated key keeps its last value.
    HashMap<String, String> hash = new HashMap<String, String>();

    // フラグメントの無い URL では空のマップを返す
    if (fragment == null) {
      return hash;
    }

    for (String str : fragment.split("&")) {
      String[] arr = str.split("=");
      if (arr.length == 2) {
        hash.put(Uri.decode(arr[0]), Uri.decode(arr[1]));
      }
    }

    return hash;
  }

  /**
   * アプリの起動可否を返します。
   * 
   * url で指定された内容でアプリの起動可能かどうかを判断します。
   * また、packages で指定されたパッケージのうち一番最初に利用可能だった番号を返します。
   * packages が指定されていない場合は、利用可能アプリは 0 or 1 しかないので、0 or 1を返します。
   * 
   * @param webView
   *          Webビュー
   * @param url
   *          URL
   */
  protected void handleLaunchingResponse(WebView webView, String url) {
    // The page's can_launch gets the 1-based position of the first package in the colon-separated
    // packages list that can handle an ACTION_VIEW of url, or 0 if none can. Without a list the
    // answer is 1 if any activity can handle it, else 0. A command without url gets no answer.
    Bundle urlBundle = UrlUtils.parseUrl(url);
    MLog.v(TAG, "urlBundle=" + urlBundle);
    if (urlBundle.containsKey("url")) {
      String outUrl = urlBundle.getString("url");
      Uri uri = Uri.parse(outUrl);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);

      // 起動可能なアプリが存在するか調べる
      List<ResolveInfo> installAppList = ActivityStorage.getInstance().getCurrent().getPackageManager()
          .queryIntentActivities(intent, 0);
      MLog.d(TAG, "installAppList" + installAppList);
      // パッケージ名だけのリストに
      List<String> packageNameList = new ArrayList<String>();
      for (ResolveInfo resolveInfo : installAppList) {
        packageNameList.add(resolveInfo.activityInfo.packageName);
      }

      // パッケージ名配列
      String[] packages = null;
      if (urlBundle.containsKey("packages")) {
        String packagesString = urlBundle.getString("packages");
        if ((packagesString != null) && (packagesString.length() > 0)) {
          packages = packagesString.split(":");
        }
      }

      // 起動可否を判定
      int canlaunch = 0;
      if (packages != null) {
        for (int i = 0; i < packages.length; i++) {
          MLog.d(TAG, "packageName=" + packages[i]);
          // Packages a:b:c with only b and c installed gives 2, because the loop stops at the
          // first listed match.
          if (packageNameList.contains(packages[i])) {
            canlaunch = i + 1;
            break;
          }
        }
      } else {
        if (packageNameList.size() > 0) {
          canlaunch = 1;
        }
      }

      // スクリプトを実行
      String script = "javascript:can_launch(" + canlaunch + ");";
      webView.loadUrl(script);
      MLog.v(TAG, "loading url:" + script);
    }
  }

  /**
   * 外部Activity起動処理 urlパラメータを引数にACTION_VIEWのActivity起動を行う。
   * 
   * アプリケーションが複数インストールされていた場合、 packagesパラメータに記載されたパッケージ優先順位によりアプリ選択を行う。
   * 
   * @param url
   *          アプリケーションスキーム or HTTPS
   */
  protected void handleOutgoingResponse(String url) throws SDKException {
    // Opens the url parameter with ACTION_VIEW after scheme-specific handling; nothing happens
    // when url is absent.
    Bundle urlBundle = UrlUtils.parseUrl(url);
    MLog.v(TAG, "urlBundle=" + urlBundle);
    if (urlBundle.containsKey("url")) {
      Activity ac = ActivityStorage.getInstance().getCurrent();
      String outUrl = urlBundle.getString("url");
      Uri uri = Uri.parse(outUrl);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);

      // ralnevan-jp スキームには自パッケージ名を付与する
      String appId = Platform.getInstance().getAppId();
      // The own package name is appended as plain text, so it forms a query parameter only when
      // outUrl already contains a ?.
      if (intent.getScheme().equals("ralnevan-jp")) {
        uri = Uri.parse(outUrl + "&packageName=" + ac.getComponentName().getPackageName());
        intent = new Intent(Intent.ACTION_VIEW, uri);
      }
      // 自アプリ向けスキームの場合
      else if (intent.getScheme().equals("ralnevan-kr-" + appId) || intent.getScheme().equals("ralnevan-jp-" + appId)) {
        // For the app's own schemes, a dashboard in front is dismissed and the launch below still
        // runs. Otherwise a ralnevan-jp-appId URL counts as a finished login and returns without
        // starting anything, while the kr form falls through to the launch.
        Activity foreground = ActivityStorage.getInstance().getForeground();
        if (foreground != null && foreground.getLocalClassName().equals(RalnevanDashboardActivity.class.getCanonicalName())) {
          RalnevanDashboardActivity dashboard = (RalnevanDashboardActivity) foreground;
          dashboard.dismiss();
        } else {

          if (intent.getScheme().equals("ralnevan-jp-" + appId)) {
            try {
              LoginController.getInstance().onLoginComplete(Session.getInstance().getUserId());
            } catch (SDKException e) {
              MLog.e(TAG, "Ralnevan system is not ready.", e);
            }

            // ログイン完了として扱い、Activity は起動しない
            return;
          }
        }

      }

      MLog.v(TAG, "handleNgcoreCommand out uri=" + uri);
      MLog.v(TAG, "handleNgcoreCommand out intent=" + intent);

      // 起動可能なアプリが存在するか調べる
      List<ResolveInfo> installAppList = ac.getPackageManager().queryIntentActivities(intent, 0);
      MLog.d(TAG, "installAppList" + installAppList);
      // パッケージ名だけのリストに
      List<String> packageNameList = new ArrayList<String>();
      for (ResolveInfo resolveInfo : installAppList) {
        packageNameList.add(resolveInfo.activityInfo.packageName);
        MLog.d(TAG, " packageNameList.add(" + resolveInfo.activityInfo.packageName);
      }

      // パッケージ名配列
      String[] packages = null;
      // The first listed package that can handle the intent is pinned with setPackage and started
      // through the proxy activity; if none is installed, a short toast says so. Without a list,
      // the unpinned intent is started when any handler exists.
      if (urlBundle.containsKey("packages")) {
        String packagesString = urlBundle.getString("packages");
        if ((packagesString != null) && (packagesString.length() > 0)) {
          packages = packagesString.split(":");
        }
      }
      if (packages != null) {
        boolean isFound = false;
        for (int i = 0; i < packages.length; i++) {
          MLog.d(TAG, "startActivity packageName=" + packages[i]);
          if (packageNameList.contains(packages[i])) {
            MLog.d(TAG, "startActivity packageName found");
            intent.setPackage(packages[i]);

            RalnevanProxyActivity.startActivityViaProxy(ac, intent);
            isFound = true;
            break;
          }
        }

        if (!isFound) {
          MLog.d(TAG, "No available activity for" + intent);
          Toast.makeText(ac, Text.getText("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();

        }
      } else {
        if (packageNameList.size() > 0) {

          RalnevanProxyActivity.startActivityViaProxy(ac, intent);

        } else {
          MLog.d(TAG, "No available activity for" + intent);
          Toast.makeText(ac, Text.getText("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();
        }
      }

    }
  }

  /**
   * ユーザのアカウントを取得します。
   * 
   * @param webView
   *          Webビュー
   */
  protected void handleGetAccountResponse(WebView webView) throws SDKException {
    // Passes the name of the first account of the compared type to the page's get_account
    // function; with no such account the page gets no call.
    try {
      final Activity ac = ActivityStorage.getInstance().getCurrent();
      AccountManager accountManager = AccountManager.get(ac.getApplicationContext());
      Account[] accounts = accountManager.getAccounts();
      for (int i = 0; i < accounts.length; i++) {
        Account account = accounts[i];
        if (account.type.equals("com.google")) {
          // JavaScript の文字列リテラルとして安全に埋め込む
          String escapedName = account.name.replace("\\", "\\\\").replace("'", "\\'");
          // Backslashes are doubled before quotes are escaped, so backslashes added for quotes are
          // not doubled again: O'Neil becomes O\'Neil inside the single-quoted literal.
          webView.loadUrl("javascript:get_account('" + escapedName + "');");
          break;
        }
      }
    } catch (SecurityException e) {
      // Without permission to read accounts the exception is printed and the page receives
      // nothing.
      e.printStackTrace();
    }
  }

  /**
   * mailto:スキームは予約語なので、実装クラスでメールリンクに備えるため。
   * 
   * @param url
   *          web側から返ってきたメーラー用URL文字列
   */
  protected void handleMailtoLink(String url) {
    // The default only logs, yet shouldOverrideUrlLoading still reports the URL as handled, so the
    // WebView does not open it.
    MLog.w(TAG, "mailto: link detected. handleMailtoLink need to be overridden.");
  }

  /**
   * 日記書き込み完了のHTMLコンテンツ実行用。
   * 
   * @param url
   *          コマンドURL
   */
  protected void handleDiaryWriterResponse(String url) {
    // The default only logs; subclasses override it to act on the diary_written command URL.
    MLog.w(TAG, "handleDiaryWriterResponse need to be overridden.");
  }

  /**
   * ミニメール送信完了のHTMLコンテンツ実行用。
   * 
   * @param url
   *          コマンドURL
   */
  protected void handleMinimailSenderResponse(String url) {
    // The default only logs; subclasses override it to act on the minimail_sent command URL.
    MLog.w(TAG, "handleMinimailSenderResponse need to be overridden.");
  }

  /**
   * イベントリスナーコールバック呼び出し（ダイアログ処理）を行わない interface
   * 
   */
  public interface EventListener {
    /**
     * URLの読み込みが完了すると呼び出します。
     * 
     * @param webView
     *          呼び出すWebビュー
     * @param url
     *          読み込むURL
     */
    public void onPageFinished(WebView webView, String url);

    /**
     * 読み込み開始すると呼び出します。
     * 
     * @param webView
     *          呼び出すWebビュー
     * @param url
     *          読み込むURL
     * @param favicon
     *          Webビューの favicon
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * URL遷移する際に処理します。
     * 
     * @param webView
     *          呼び出すWebビュー
     * @param url
     *          遷移先のURL
     * @return 本メソッドを呼び出すかどうか。（このメソッドに依頼する場合はTrue。WebViewに依頼される場合は False。）
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url);

    /**
     * エラー発生すると呼び出せます。
     * 
     * @param webView
     *          Webビュー
     * @param errorCode
     *          エラーコード
     * @param description
     *          エラーの内容
     * @param failingUrl
     *          失敗したURL
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
  }

  /**
   * タイムアウトハンドラ
   * 
   */
  public interface TimeoutHandler {
    /**
     * タイムアウト時に呼び出されるコールバックです。
     */
    public void onTimeout();
  }

  /**
   * JavaScript用のインクルードモジュールです。
   * 
   */
  public class JSInterface {
    /**
     * JavaScriptからのLog出力です。
     * 
     * @param log
     *          Logの内容
     */
    public void log(String log) {
      // Only writes the script's text to the verbose log under this class's tag.
      MLog.v(TAG, "JSLog " + log);
    }
  };

  /**
   * DefaultEventListener
   * 
   * 
   */
  public static class DefaultEventListener implements EventListener {
    /**
     * @param webView
     *          Webビュー
     * @param url
     *          読み込むURL
     * @return 本メソッドを呼び出すかどうか。（このメソッドに依頼する場合はTrue。WebViewに依頼される場合は False。）
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // Never claims a URL, so the client's own command, mailto and host handling always runs; the
      // other callbacks do nothing.
      return false;
    }

    /**
     * @param webView
     *          Webビュー
     * @param url
     *          読み込むURL
     * @param favicon
     *          Webビューの favicon
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    /**
     * @param webView
     *          Webビュー
     * @param url
     *          読み込むURL
     */
    public void onPageFinished(WebView webView, String url) {
    }

    /**
     * @param webView
     *          Webビュー
     * @param errorCode
     *          エラーコード
     * @param description
     *          エラーの内容
     * @param failingUrl
     *          失敗したURL
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }
  }

}
