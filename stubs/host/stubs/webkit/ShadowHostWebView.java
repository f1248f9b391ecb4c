// Stand-in for a browser engine (the renderer): a Robolectric shadow of
// android.webkit.WebView that fetches http(s) loads and posts from the server on a background thread
// (CookieManager cookies both ways, http redirects followed) and reports on the main looper as a
// browser does: onPageStarted when a load begins (once for all its redirects), onPageFinished when its
// page has come, with the HTML kept for a run to read, or when it is stopped or replaced, a redirect to
// a non-http URL (ngcore:///..., a custom scheme) to shouldOverrideUrlLoading, where the load ends if
// the client takes it, a failure to onReceivedError. goBack()/goForward() load that history entry
// again. javascript: loads are only recorded. followLink()/submitForm() are a user's taps.
package stubs.webkit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowHostWebView extends ShadowWebView {
  private static final String HTTP = "(?is)https?:.*";
  private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "host-webview");
    t.setDaemon(true);
    return t;
  });
  private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
  private static final List<ShadowHostWebView> LOADED = new ArrayList<>();

  @RealObject private WebView view;
  private int loadSeq;
  /** The seq of a load that goes back or forward: it adds no history entry. */
  private int revisitSeq;
  /** The URL of the load whose onPageStarted has been called and that has not ended; or null. */
  private String started;
  private String html;
  private String pageUrl;
  private final List<String> scripts = new ArrayList<>();

  /** One HTTP exchange's outcome (error != 0: it failed). */
  private static final class Resp {
    int error;
    String message;
    String body = "";
    String location;
    final List<String> cookies = new ArrayList<>();
  }

  @Implementation
  protected void loadUrl(String url) {
    loadUrl(url, null);
  }

  @Implementation
  protected void loadUrl(String url, Map<String, String> headers) {
    if (url.regionMatches(true, 0, "javascript:", 0, 11)) {
      scripts.add(url);
      return;
    }
    super.loadUrl(url, headers);
    navigate(url, null, 0);
  }

  @Implementation
  protected void postUrl(String url, byte[] postData) {
    super.loadUrl(url, null);
    navigate(url, postData, 0);
  }

  @Implementation
  protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    stop();
    html = data;
    pageUrl = baseUrl;
    remember();
  }

  @Implementation
  protected void loadData(String data, String mimeType, String encoding) {
    super.loadData(data, mimeType, encoding);
    stop();
    html = data;
  }

  @Implementation
  protected void stopLoading() {
    stop();
  }

  @Implementation
  protected void goBack() {
    revisit(canGoBack(), super::goBack);
  }

  @Implementation
  protected void goForward() {
    revisit(canGoForward(), super::goForward);
  }

  /** The HTML of the page shown (null before any). */
  public String getHtml() { return html; }

  /** The URL of the page shown. */
  public String getPageUrl() { return pageUrl; }

  /** The javascript: URLs loaded, in order. */
  public List<String> getScripts() { return scripts; }

  /** The WebView that last showed a page whose URL contains urlPart, in this run's application; or null. */
  public static ShadowHostWebView find(String urlPart) {
    LOADED.removeIf(s -> s.view.getContext().getApplicationContext() != RuntimeEnvironment.getApplication());
    for (int i = LOADED.size() - 1; i >= 0; i--) {
      if (LOADED.get(i).pageUrl != null && LOADED.get(i).pageUrl.contains(urlPart)) {
        return LOADED.get(i);
      }
    }
    return null;
  }

  /** Runs the main looper until no load is in flight and done holds; false after 10 s. */
  public static boolean settle(BooleanSupplier done) {
    ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      boolean quiet = IN_FLIGHT.get() == 0;
      main.idle();
      if (quiet && IN_FLIGHT.get() == 0 && done.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
  }

  public static void settle() {
    settle(() -> true);
  }

  /** A user's tap on the first link whose text contains text. */
  public void followLink(String text) {
    Matcher a = Pattern.compile("(?is)<a\\b([^>]*)>(.*?)</a>").matcher(html == null ? "" : html);
    while (a.find()) {
      String href = attr(a.group(1), "href");
      if (href != null && a.group(2).replaceAll("<[^>]*>", "").contains(text)) {
        open(resolve(pageUrl, href));
        return;
      }
    }
    throw new IllegalArgumentException("no link \"" + text + "\" on " + pageUrl);
  }

  /** A user's submit of the page's first form: its inputs' values, overridden by fields. */
  public void submitForm(Map<String, String> fields) {
    Matcher f = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>").matcher(html == null ? "" : html);
    if (!f.find()) {
      throw new IllegalArgumentException("no form on " + pageUrl);
    }
    Map<String, String> values = new LinkedHashMap<>();
    Matcher input = Pattern.compile("(?is)<input\\b([^>]*)>").matcher(f.group(2));
    while (input.find()) {
      String name = attr(input.group(1), "name");
      if (name != null) {
        values.put(name, Objects.toString(attr(input.group(1), "value"), ""));
      }
    }
    values.putAll(fields);
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> e : values.entrySet()) {
      query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
          .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
    }
    String action = resolve(pageUrl, Objects.toString(attr(f.group(1), "action"), pageUrl));
    if ("post".equalsIgnoreCase(attr(f.group(1), "method"))) {
      view.postUrl(action, query.toString().getBytes(StandardCharsets.UTF_8));
    } else {
      open(action.replaceFirst("\\?.*$", "") + "?" + query);
    }
  }

  /** A navigation the page starts: the client may take it, else the view loads it. */
  private void open(String url) {
    if (!client().shouldOverrideUrlLoading(view, url)) {
      view.loadUrl(url);
    }
  }

  private WebViewClient client() {
    return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
  }

  /** Moves in the history if it can and shows that entry; the stand-in keeps no copy, so it loads it again. */
  private void revisit(boolean can, Runnable move) {
    if (can) {
      move.run();
      navigate(getUrl(), null, 0);
      revisitSeq = loadSeq;
    }
  }

  /** Drops the load in progress; one that has started ends with onPageFinished, as a browser ends it. */
  private void stop() {
    loadSeq++;
    if (started != null) {
      String url = started;
      started = null;
      new Handler(Looper.getMainLooper()).post(() -> client().onPageFinished(view, url));
    }
  }

  private void remember() {
    LOADED.remove(this);
    LOADED.add(this);
  }

  private void navigate(String url, byte[] post, int hops) {
    Handler main = new Handler(Looper.getMainLooper());
    if (hops == 0) {
      stop();
      int begun = loadSeq;
      main.post(() -> {
        if (begun == loadSeq) {
          started = url;
          client().onPageStarted(view, url, null);
        }
      });
    }
    int seq = loadSeq;
    if (!url.matches(HTTP)) {
      Resp r = new Resp();
      if (!url.startsWith("about:")) {
        r.error = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
        r.message = "net::ERR_UNKNOWN_URL_SCHEME";
      }
      main.post(() -> arrive(seq, url, r, hops));
      return;
    }
    String cookie = CookieManager.getInstance().getCookie(url);
    IN_FLIGHT.incrementAndGet();
    IO.execute(() -> {
      Resp r = exchange(url, post, cookie);
      main.post(() -> arrive(seq, url, r, hops));
      IN_FLIGHT.decrementAndGet();
    });
  }

  private static Resp exchange(String url, byte[] post, String cookie) {
    Resp r = new Resp();
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setInstanceFollowRedirects(false);
      c.setConnectTimeout(10_000);
      c.setReadTimeout(60_000); // a browser waits far longer than a client's own 10 s page time-out
      if (cookie != null) {
        c.setRequestProperty("Cookie", cookie);
      }
      if (post != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
          out.write(post);
        }
      }
      int status = c.getResponseCode();
      for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
        if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
          r.cookies.addAll(h.getValue());
        }
      }
      r.location = status / 100 == 3 ? c.getHeaderField("Location") : null;
      try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
        r.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      r.error = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
          : e instanceof SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT : WebViewClient.ERROR_CONNECT;
      r.message = e.toString();
    }
    return r;
  }

  private void arrive(int seq, String url, Resp r, int hops) {
    if (seq != loadSeq) {
      return;
    }
    WebViewClient client = client();
    if (r.error != 0) {
      started = null;
      client.onReceivedError(view, r.error, r.message, url);
      return;
    }
    for (String c : r.cookies) {
      CookieManager.getInstance().setCookie(url, c);
    }
    if (r.location != null) {
      String next = resolve(url, r.location);
      if (!next.matches(HTTP)) {
        if (client.shouldOverrideUrlLoading(view, next)) {
          if (seq == loadSeq) {
            stop();
          }
          return;
        }
      } else if (hops >= 20) {
        started = null;
        client.onReceivedError(view, WebViewClient.ERROR_REDIRECT_LOOP, "net::ERR_TOO_MANY_REDIRECTS", next);
        return;
      }
      navigate(next, null, hops + 1);
      return;
    }
    html = r.body;
    pageUrl = url;
    if (seq != revisitSeq) {
      pushEntryToHistory(url);
    }
    remember();
    started = null;
    client.onPageFinished(view, url);
  }

  private static String resolve(String base, String ref) {
    return base == null || ref.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? ref : URI.create(base).resolve(ref).toString();
  }

  private static String attr(String attrs, String name) {
    Matcher m = Pattern.compile("(?i)(?:^|\\s)" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(attrs);
    return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
        .replace("&#39;", "'").replace("&amp;", "&") : null;
  }
}
