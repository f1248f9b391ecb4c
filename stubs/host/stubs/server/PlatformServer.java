// Stand-in for the platform's server: one in-memory HTTP
// server (JDK com.sun.net.httpserver) seeded from a JSON data file; every answer is computed from that
// data and from what the SDK sends. Areas (LoginPages, ...) register web paths with page() and
// JSON-RPC methods with rpc() from their static install(PlatformServer).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServer {
  /** A web path: answers one request. */
  public interface Page { Reply serve(Req req) throws Exception; }

  /** A JSON-RPC method for the token's user: returns the "result" (null gives {}) or throws RpcError. */
  public interface Rpc { Object call(Req req, JSONObject params, JSONObject user) throws Exception; }

  /** A JSON-RPC error reply {"error":{"code","message"}}. */
  public static final class RpcError extends Exception {
    public final int code;
    public RpcError(int code, String message) { super(message); this.code = code; }
  }

  public static final String RPC_PATH = "/social/api/jsonrpc/v2.03";
  public static final String SESSION_COOKIE = "rsid";

  private final HttpServer http;
  private final JSONObject data;
  private final Map<String, Page> pages = new ConcurrentHashMap<>();
  private final Map<String, Rpc> rpcs = new ConcurrentHashMap<>();
  /** session cookie value → user id */
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** oauth_token → {user id, secret} */
  private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  private PlatformServer(JSONObject data, int port) throws IOException {
    this.data = data;
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    page(RPC_PATH, this::jsonRpc);
    LoginPages.install(this);
    // Further areas install here.
    SocialApi.install(this);
    BankApi.install(this);
    Analytics.install(this);
    Purchases.install(this);
    WebScreens.install(this);
    http.start();
  }

  /** Starts the server on port (0: a free port) with the data of dataFile. */
  public static PlatformServer start(File dataFile, int port) {
    try {
      return new PlatformServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)), port);
    } catch (IOException | JSONException e) {
      throw new IllegalStateException("cannot start the platform server with " + dataFile, e);
    }
  }

  /** args: data file, port (optional, 0 = free port). */
  public static void main(String[] args) {
    PlatformServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("PlatformServer listening on " + server.baseUrl());
  }

  public int getPort() { return http.getAddress().getPort(); }

  public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

  public void stop() { http.stop(0); }

  public void page(String path, Page handler) { pages.put(path, handler); }

  public void rpc(String method, Rpc handler) { rpcs.put(method, handler); }

  /** The whole data file, live: areas read and change it. */
  public JSONObject data() { return data; }

  public JSONArray users() {
    JSONArray users = data.optJSONArray("users");
    return users == null ? new JSONArray() : users;
  }

  public JSONObject user(String id) { return findUser("id", id); }

  public JSONObject userByLogin(String loginId) { return findUser("loginId", loginId); }

  private JSONObject findUser(String key, String value) {
    JSONArray users = users();
    for (int i = 0; value != null && i < users.length(); i++) {
      JSONObject user = users.optJSONObject(i);
      if (user != null && value.equals(user.optString(key, null))) {
        return user;
      }
    }
    return null;
  }

  /** Opens a web session for the user; returns the Set-Cookie value. */
  public String startSession(String userId) {
    String sid = randomHex();
    sessions.put(sid, userId);
    return SESSION_COOKIE + "=" + sid + "; Path=/";
  }

  /** Ends the request's session and revokes its user's tokens; returns the Set-Cookie value that clears it. */
  public String endSession(Req req) {
    String sid = req.cookie(SESSION_COOKIE);
    String userId = sid == null ? null : sessions.remove(sid);
    if (userId != null) {
      tokens.values().removeIf(t -> t[0].equals(userId));
    }
    return SESSION_COOKIE + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/";
  }

  /** Issues an OAuth token for the user: {oauth_token, oauth_token_secret}. */
  public String[] issueToken(String userId) {
    String token = randomHex();
    String secret = randomHex();
    tokens.put(token, new String[] {userId, secret});
    return new String[] {token, secret};
  }

  /** The user an issued token belongs to, or null. */
  public JSONObject tokenUser(String token) {
    String[] t = token == null ? null : tokens.get(token);
    return t == null ? null : user(t[0]);
  }

  private String randomHex() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  private void handle(HttpExchange ex) throws IOException {
    Reply reply;
    try {
      Page page = pages.get(ex.getRequestURI().getPath());
      reply = page == null ? Reply.text(404, "Not found") : page.serve(new Req(this, ex));
    } catch (Exception e) {
      e.printStackTrace();
      reply = Reply.text(500, String.valueOf(e));
    }
    System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status
        + (reply.location == null ? "" : " " + reply.location));
    reply.send(ex);
  }

  private Reply jsonRpc(Req req) throws JSONException {
    JSONObject call = new JSONObject(req.body);
    JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
    JSONObject user = req.tokenUser();
    if (user == null) {
      return Reply.json(error(401, "invalid or missing oauth_token")).status(401);
    }
    try {
      Rpc rpc = rpcs.get(call.optString("method"));
      if (rpc == null) {
        throw new RpcError(-32601, "Method not found: " + call.optString("method"));
      }
      JSONObject params = call.optJSONObject("params");
      Object result = rpc.call(req, params == null ? new JSONObject() : params, user);
      return Reply.json(reply.put("result", result == null ? new JSONObject() : result));
    } catch (RpcError e) {
      return Reply.json(reply.put("error", error(e.code, e.getMessage()).get("error")));
    } catch (Exception e) {
      e.printStackTrace();
      return Reply.json(reply.put("error", error(-32603, String.valueOf(e)).get("error")));
    }
  }

  /** {"error":{"code","message"}} */
  public static JSONObject error(int code, String message) {
    try {
      return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** base + "?" + k=v pairs, values fully %-encoded; a null value gives the bare key (a flag). */
  public static String url(String base, String... kv) {
    StringBuilder sb = new StringBuilder(base);
    for (int i = 0; i + 1 < kv.length; i += 2) {
      sb.append(i == 0 ? (base.contains("?") ? '&' : '?') : '&').append(enc(kv[i]));
      if (kv[i + 1] != null) {
        sb.append('=').append(enc(kv[i + 1]));
      }
    }
    return sb.toString();
  }

  /** ngcore:///command?k=v&flag, as the SDK's pages navigate to. */
  public static String ngcore(String command, String... kv) { return url("ngcore:///" + command, kv); }

  public static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  public static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static Map<String, String> parseQuery(String q) {
    Map<String, String> map = new LinkedHashMap<>();
    for (String pair : q == null ? new String[0] : q.split("&")) {
      if (!pair.isEmpty()) {
        int eq = pair.indexOf('=');
        String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        map.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return map;
  }

  /** One request: query, form body, headers, cookies and the user behind them. */
  public static final class Req {
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    public final PlatformServer server;
    public final HttpExchange exchange;
    public final String method;
    public final String path;
    public final String body;
    public final Map<String, String> query;
    public final Map<String, String> form;

    Req(PlatformServer server, HttpExchange ex) throws IOException {
      this.server = server;
      exchange = ex;
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath();
      body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      query = parseQuery(ex.getRequestURI().getRawQuery());
      String type = header("Content-Type");
      form = type != null && type.contains("x-www-form-urlencoded") ? parseQuery(body) : Collections.emptyMap();
    }

    /** A form field, else a query parameter, else null. */
    public String param(String name) { return form.containsKey(name) ? form.get(name) : query.get(name); }

    public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

    public String cookie(String name) {
      for (String line : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
        for (String c : line.split(";")) {
          int eq = c.indexOf('=');
          if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
            return c.substring(eq + 1).trim();
          }
        }
      }
      return null;
    }

    /** The host name the client called (without port): the value for allowed_hosts. */
    public String host() {
      String host = header("Host");
      return host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
    }

    /** The user of the oauth_token in the Authorization header (or the query), or null. */
    public JSONObject tokenUser() {
      String auth = header("Authorization");
      Matcher m = auth == null ? null : OAUTH_TOKEN.matcher(auth);
      String token = m != null && m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : param("oauth_token");
      return server.tokenUser(token);
    }

    /** The user of the session cookie, or null. */
    public JSONObject sessionUser() {
      String sid = cookie(SESSION_COOKIE);
      String userId = sid == null ? null : server.sessions.get(sid);
      return userId == null ? null : server.user(userId);
    }

    /** A web page's user: the session cookie's, else the signed request's token's. */
    public JSONObject webUser() {
      JSONObject user = sessionUser();
      return user != null ? user : tokenUser();
    }
  }

  /** An answer: status, content, redirect and cookies. */
  public static final class Reply {
    int status = 200;
    String type = "text/html; charset=utf-8";
    String body = "";
    String location;
    final List<String> cookies = new ArrayList<>();

    public static Reply html(String title, String bodyHtml) {
      Reply r = new Reply();
      r.body = "<html><head><title>" + esc(title) + "</title></head><body>" + bodyHtml + "</body></html>";
      return r;
    }

    public static Reply json(Object json) {
      Reply r = new Reply();
      r.type = "application/json; charset=utf-8";
      r.body = String.valueOf(json);
      return r;
    }

    public static Reply redirect(String url) {
      Reply r = new Reply();
      r.status = 302;
      r.location = url;
      return r;
    }

    public static Reply text(int status, String text) {
      Reply r = new Reply();
      r.status = status;
      r.type = "text/plain; charset=utf-8";
      r.body = text;
      return r;
    }

    public Reply status(int status) { this.status = status; return this; }

    public Reply cookie(String setCookie) { cookies.add(setCookie); return this; }

    void send(HttpExchange ex) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", type);
      if (location != null) {
        ex.getResponseHeaders().set("Location", location);
      }
      for (String c : cookies) {
        ex.getResponseHeaders().add("Set-Cookie", c);
      }
      ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(bytes);
      }
    }
  }
}
