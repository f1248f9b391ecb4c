// Stand-in platform server area: the web login: the session checks
// answering with ngcore:///session_callback, the login form, the OAuth token exchange, logout, the
// debug login, the information page a user's "info_view" points at, and the community button's badge.
package stubs.server;

import static stubs.server.PlatformServer.esc;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.Reply;
import stubs.server.PlatformServer.Req;

public final class LoginPages {
  private LoginPages() {}

  public static void install(PlatformServer s) {
    // Read by an HTTP client, not a WebView: a page whose only link is the session callback. Each
    // launch report is kept in "launchReports" as the game id its cookies carry.
    s.page("/_sdk_chk_initialize", r -> {
      s.data().append("launchReports", r.cookie("SP_SDK_GAME_ID"));
      return Reply.html("Launch", "<a href=\"" + esc(sessionCallback(r, r.webUser(), "already_login")) + "\">continue</a>");
    });
    s.page("/_sdk_chk_and_auth", r -> Reply.redirect(sessionCallback(r, r.webUser(), "already_login")));
    s.page("/_sdk_chk2", r -> Reply.redirect(sessionCallback(r, r.webUser(), "already_login")));
    s.page("/_lg", LoginPages::login);
    s.page("/_sdk_auth", LoginPages::auth);
    s.page("/_logout", r -> Reply.redirect(sessionCallback(r, null, null)).cookie(s.endSession(r)));
    s.page("/_sdk_debug_auth", LoginPages::debugAuth);
    s.page("/_info", LoginPages::info);
    s.page("/_get_community_button_badge", r -> {
      JSONObject user = s.user(r.param("uid"));
      return user == null ? Reply.json(PlatformServer.error(404, "no user " + r.param("uid"))).status(404)
          : Reply.json(new JSONObject().put("result", new JSONObject().put("badge", user.optInt("badge"))));
    });
  }

  /**
   * ngcore:///session_callback for user (user_id, user_id_hash, its info_view, then flag), or please_login
   * without a user; always allowed_hosts with the host the client called.
   */
  public static String sessionCallback(Req r, JSONObject user, String flag) {
    if (user == null) {
      return PlatformServer.ngcore("session_callback", "allowed_hosts", r.host(), "please_login", null);
    }
    List<String> kv = new ArrayList<>(Arrays.asList("user_id", user.optString("id"), "user_id_hash", idHash(user.optString("id")),
        "allowed_hosts", r.host()));
    JSONObject info = user.optJSONObject("info_view");
    if (info != null) {
      kv.addAll(Arrays.asList("info_view", info.toString()));
    }
    if (!user.has("pushToken")) {
      kv.addAll(Arrays.asList("feedbacks", "[{\"type\":\"remote_notification_token_update\"}]"));
    }
    kv.addAll(Arrays.asList(flag, null));
    return PlatformServer.ngcore("session_callback", kv.toArray(new String[0]));
  }

  /** The user id hash that session callbacks carry: SHA-1 hex of the user id. */
  public static String idHash(String userId) {
    try {
      return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(userId.getBytes(StandardCharsets.UTF_8))));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** GET: the form (or an SSO return with a token this server issued); POST: the form's submit. */
  private static Reply login(Req r) {
    PlatformServer s = r.server;
    JSONObject user = "end".equals(r.param("sso")) ? s.tokenUser(r.param("token")) : null;
    String message = "";
    if ("POST".equals(r.method)) {
      JSONObject u = s.userByLogin(r.param("login_id"));
      if (u != null && u.optString("password").equals(r.param("password"))) {
        user = u;
      } else {
        message = "<p class=\"error\">Wrong login ID or password.</p>";
      }
    }
    if (user != null) {
      return Reply.redirect(sessionCallback(r, user, "login_complete")).cookie(s.startSession(user.optString("id")));
    }
    String loginId = r.param("login_id");
    return Reply.html("Login", message + "<form action=\"/_lg\" method=\"post\">"
        + "Login ID <input type=\"text\" name=\"login_id\" value=\"" + esc(loginId) + "\"> "
        + "Password <input type=\"password\" name=\"password\" value=\"\"> "
        + "<input type=\"submit\" value=\"Log in\"></form><a href=\"/_help\">Help</a>");
  }

  /** The token exchange: a new token for the page's user, handed to oauth_callback. */
  private static Reply auth(Req r) throws JSONException {
    JSONObject user = r.webUser();
    if (user == null) {
      return Reply.redirect(sessionCallback(r, null, null));
    }
    String userId = user.optString("id");
    String[] token = r.server.issueToken(userId);
    String callback = r.param("oauth_callback") == null ? "ngcore:///oauth_callback" : r.param("oauth_callback");
    JSONObject appInfo = r.server.data().optJSONObject("appInfo");
    return Reply.redirect(PlatformServer.url(callback, "user_id", userId, "oauth_token", token[0],
        "oauth_token_secret", token[1], "oauth_expires_in", String.valueOf(r.server.data().optInt("tokenExpiresIn", 3600)),
        "app_info", (appInfo == null ? new JSONObject() : appInfo).toString()));
  }

  private static Reply debugAuth(Req r) throws JSONException {
    JSONObject user = r.server.userByLogin(r.param("debug_login_id"));
    if (user == null || !user.optString("password").equals(r.param("debug_login_pw"))) {
      return Reply.json(PlatformServer.error(401, "wrong login ID or password")).status(401);
    }
    String userId = user.optString("id");
    String[] token = r.server.issueToken(userId);
    return Reply.json(new JSONObject().put("user_id", userId).put("oauth_token", token[0]).put("oauth_token_secret", token[1]))
        .cookie(r.server.startSession(userId));
  }

  /** The page of the user's info_view; shown once, so its later callbacks carry it disabled. */
  private static Reply info(Req r) throws JSONException {
    JSONObject user = r.webUser();
    JSONObject info = user == null ? null : user.optJSONObject("info_view");
    if (info == null) {
      return Reply.text(404, "No information");
    }
    info.put("enabled", 0);
    return Reply.html("Information", "<p>" + esc(info.optString("message")) + "</p>"
        + "<a href=\"ngcore:///dismiss_window\">Close</a>");
  }
}
