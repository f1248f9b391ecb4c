// Stand-in platform server area: the web screens the SDK shows:
// the dashboard and its KR footer pages, user profiles, the partial views (friend picker, friend
// request sender, share message, quick upgrade), the documents behind /_sdk_page_redirect, the
// diary and mini-mail forms, which store what is posted, and /_slow, a page that holds its answer 12 s
// (past a client's 10 s page time-out). Pages the user acts on carry the ngcore:/// commands the SDK
// parses in their links, or answer a form's submit with a redirect to one.
package stubs.server;

import static stubs.server.PlatformServer.esc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.Page;
import stubs.server.PlatformServer.Reply;
import stubs.server.PlatformServer.Req;

public final class WebScreens {
  private WebScreens() {}

  /** A page for the web user (session cookie or token); without one, the session is gone. */
  private interface UserPage { Reply serve(Req r, JSONObject user) throws Exception; }

  public static void install(PlatformServer s) {
    s.page("/_dashboard", signedIn(WebScreens::dashboard));
    s.page("/_u", signedIn((r, u) -> profile(r, u, r.server.user(r.param("u")))));
    s.page("/_my0", signedIn((r, u) -> profile(r, u, u)));
    s.page("/_gnavi_menu", signedIn((r, u) -> Reply.html("Menu", a("/_dashboard", "Home") + a("/_my0", "My page")
        + a("/_game_top", "Games") + a("/_notify_l", "Notifications"))));
    s.page("/_game_top", signedIn(WebScreens::games));
    s.page("/_notify_l", signedIn(WebScreens::notifications));
    s.page("/_pf_sdk_pick_friend_list", signedIn(WebScreens::pickFriends));
    s.page("/_pf_friend_request_sender", signedIn(WebScreens::friendRequest));
    s.page("/_pf_share_message", signedIn(WebScreens::share));
    s.page("/_quick_upgrade_sdk_pf", signedIn(WebScreens::upgrade));
    s.page("/_dia_post", signedIn(WebScreens::diary));
    s.page("/_mm_send", signedIn(WebScreens::minimail));
    s.page("/_slow", r -> {
      Thread.sleep(12_000);
      return Reply.html("Slow", "<p>Late</p>");
    });
    JSONObject docs = s.data().optJSONObject("documents");
    s.page("/_sdk_page_redirect", r -> docs != null && docs.has(r.param("path"))
        ? Reply.redirect(PlatformServer.url(r.param("path"), "app_id", r.param("app_id")))
        : Reply.text(404, "No document " + r.param("path")));
    for (String path : docs == null ? new ArrayList<String>() : keys(docs)) {
      JSONObject doc = docs.optJSONObject(path);
      s.page(path, r -> Reply.html(doc.optString("title"), "<h1>" + esc(doc.optString("title")) + "</h1><p>"
          + esc(doc.optString("text")) + "</p>"));
    }
  }

  private static Page signedIn(UserPage page) {
    return r -> {
      JSONObject user = r.webUser();
      return user == null ? Reply.redirect(LoginPages.sessionCallback(r, null, null)) : page.serve(r, user);
    };
  }

  private static String a(String href, String text) {
    return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a> ";
  }

  private static String close() {
    return a("ngcore:///dismiss_window", "Close");
  }

  private static List<String> keys(JSONObject o) {
    List<String> keys = new ArrayList<>();
    o.keys().forEachRemaining(keys::add);
    return keys;
  }

  private static JSONArray list(JSONObject user, String key) throws JSONException {
    if (!user.has(key)) {
      user.put(key, new JSONArray());
    }
    return user.getJSONArray(key);
  }

  private static List<JSONObject> friends(PlatformServer s, JSONObject user) {
    List<JSONObject> friends = new ArrayList<>();
    JSONArray ids = user.optJSONArray("friends");
    for (int i = 0; ids != null && i < ids.length(); i++) {
      JSONObject f = s.user(ids.optString(i));
      if (f != null) {
        friends.add(f);
      }
    }
    return friends;
  }

  private static int gamesOf(PlatformServer s, JSONObject user) {
    return (int) friends(s, user).stream().filter(f -> f.optBoolean("hasApp")).count();
  }

  /** The dashboard top: the user, the badge count (highlighted with badge=1) and the friends. */
  private static Reply dashboard(Req r, JSONObject u) {
    StringBuilder b = new StringBuilder("<h1>" + esc(u.optString("displayName")) + "</h1>");
    int badge = u.optInt("badge");
    b.append("1".equals(r.param("badge")) ? "<p class=\"new\">" : "<p>").append(badge).append(" new notifications</p>");
    b.append(a("ngcore:///notification_num_update#num=" + badge + "&num_game=" + gamesOf(r.server, u), "Update badges"));
    for (JSONObject f : friends(r.server, u)) {
      b.append(a("/_u?u=" + f.optString("id"), f.optString("displayName")));
    }
    return Reply.html("Dashboard", b.toString());
  }

  private static Reply profile(Req r, JSONObject u, JSONObject p) throws JSONException {
    if (p == null) {
      return Reply.text(404, "No user " + r.param("u"));
    }
    StringBuilder b = new StringBuilder("<h1>" + esc(p.optString("displayName")) + "</h1><p>" + esc(p.optString("nickname"))
        + ", " + p.optJSONArray("friends").length() + " friends</p>");
    JSONArray diary = list(p, "diary");
    for (int i = 0; i < diary.length(); i++) {
      b.append("<p class=\"diary\">").append(esc(diary.getJSONObject(i).optString("subject"))).append("</p>");
    }
    if (p != u) {
      b.append(a(PlatformServer.url("/_mm_send", "u", p.optString("id"), "new", "1"), "Send mini-mail"));
    }
    return Reply.html(p.optString("nickname"), b.toString());
  }

  private static Reply games(Req r, JSONObject u) {
    StringBuilder b = new StringBuilder("<h1>Friends playing</h1>");
    for (JSONObject f : friends(r.server, u)) {
      if (f.optBoolean("hasApp")) {
        b.append(a("/_u?u=" + f.optString("id"), f.optString("displayName")));
      }
    }
    return Reply.html("Games", b.toString());
  }

  /** The mini-mails the user received, newest first. */
  private static Reply notifications(Req r, JSONObject u) throws JSONException {
    JSONArray mails = list(u, "minimail");
    StringBuilder b = new StringBuilder("<h1>" + mails.length() + " mini-mails</h1>");
    for (int i = mails.length() - 1; i >= 0; i--) {
      JSONObject m = mails.getJSONObject(i);
      b.append("<p>").append(esc(r.server.user(m.optString("from")).optString("nickname"))).append(": ")
          .append(esc(m.optString("subject"))).append("</p>");
    }
    return Reply.html("Notifications", b.toString());
  }

  /**
   * The user's friends: one pick link each (friends with the game) or an invite link (without it);
   * the form picks several, at most maxFriendsToSelect (0: no limit), all of them friends.
   */
  private static Reply pickFriends(Req r, JSONObject u) {
    int max = Integer.parseInt(r.param("maxFriendsToSelect") == null ? "0" : r.param("maxFriendsToSelect"));
    List<JSONObject> friends = friends(r.server, u);
    String error = "";
    if ("POST".equals(r.method)) {
      List<String> picked = new ArrayList<>();
      for (String id : r.param("picked_user_ids").split(",")) {
        if (!id.trim().isEmpty()) {
          picked.add(id.trim());
        }
      }
      boolean allFriends = friends.stream().map(f -> f.optString("id")).toList().containsAll(picked);
      if (!picked.isEmpty() && allFriends && (max <= 0 || picked.size() <= max)) {
        return Reply.redirect("ngcore:///users_picked#picked_user_ids=" + PlatformServer.enc(String.join(",", picked)));
      }
      error = "<p class=\"error\">Pick 1 to " + (max <= 0 ? friends.size() : max) + " of your friends.</p>";
    }
    StringBuilder b = new StringBuilder(error);
    for (JSONObject f : friends) {
      String id = f.optString("id");
      b.append(f.optBoolean("hasApp") ? a("ngcore:///users_picked#picked_user_ids=" + id, "Pick " + f.optString("nickname"))
          : a("ngcore:///invitation_sent#inv_list=" + id, "Invite " + f.optString("nickname")));
    }
    b.append("<form action=\"").append(esc(PlatformServer.url("/_pf_sdk_pick_friend_list", "gid", r.param("gid"),
        "maxFriendsToSelect", String.valueOf(max)))).append("\" method=\"post\"><input type=\"text\" name=\"picked_user_ids\" value=\"\">"
        + "<input type=\"submit\" value=\"Pick\"></form>").append(close());
    return Reply.html("Pick friends", b.toString());
  }

  /** The users asked for (not yet friends); the submit stores a request with each and names them. */
  private static Reply friendRequest(Req r, JSONObject u) throws JSONException {
    List<JSONObject> targets = new ArrayList<>();
    for (String id : (r.param("user_ids") == null ? "" : r.param("user_ids")).split(",")) {
      JSONObject t = r.server.user(id.trim());
      if (t != null && t != u && !u.optJSONArray("friends").toString().contains("\"" + t.optString("id") + "\"")) {
        targets.add(t);
      }
    }
    if ("POST".equals(r.method) && !targets.isEmpty()) {
      List<String> ids = new ArrayList<>();
      for (JSONObject t : targets) {
        list(t, "friendRequests").put(u.optString("id"));
        ids.add(t.optString("id"));
      }
      return Reply.redirect("ngcore:///friend_request_sent#user_ids=" + PlatformServer.enc(String.join(",", ids)));
    }
    StringBuilder b = new StringBuilder(targets.isEmpty() ? "<p class=\"error\">Nobody to send a request to.</p>" : "");
    List<String> ids = new ArrayList<>();
    for (JSONObject t : targets) {
      b.append("<p>").append(esc(t.optString("nickname"))).append("</p>");
      ids.add(t.optString("id"));
    }
    if (!targets.isEmpty()) {
      b.append("<form action=\"/_pf_friend_request_sender\" method=\"post\"><input type=\"hidden\" name=\"user_ids\" value=\"")
          .append(esc(String.join(",", ids))).append("\"><input type=\"submit\" value=\"Send request\"></form>");
    }
    return Reply.html("Friend request", b.append(close()).toString());
  }

  /** The message to share; the submit stores it with the user. */
  private static Reply share(Req r, JSONObject u) throws JSONException {
    String title = r.param("title"), message = r.param("message"), img = r.param("img_path");
    if ("POST".equals(r.method)) {
      list(u, "shared").put(new JSONObject().put("title", title).put("message", message).put("img_path", img));
      return Reply.redirect("ngcore:///share_message_sent");
    }
    return Reply.html("Share", "<h1>" + esc(title) + "</h1><p>" + esc(message) + "</p>"
        + (img == null || img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\">")
        + "<form action=\"/_pf_share_message\" method=\"post\"><input type=\"hidden\" name=\"title\" value=\"" + esc(title)
        + "\"><input type=\"hidden\" name=\"message\" value=\"" + esc(message) + "\"><input type=\"hidden\" name=\"img_path\" value=\""
        + esc(img) + "\"><input type=\"submit\" value=\"Share\"></form>" + close());
  }

  /**
   * The upgrade to specified_grade (2 or 3; "none": to grade); "do" upgrades. Every answer ends in
   * upgrade_callback with a status: ok, cancel, or error for an unknown grade.
   */
  private static Reply upgrade(Req r, JSONObject u) throws JSONException {
    int grade = u.optInt("grade", 1);
    String spec = r.param("specified_grade");
    String wanted = "none".equals(spec) ? r.param("grade") : spec;
    int target = "2".equals(wanted) || "3".equals(wanted) ? Integer.parseInt(wanted) : 0;
    if (target == 0) {
      return Reply.redirect(PlatformServer.ngcore("upgrade_callback", "status", "error"));
    }
    if (r.param("do") != null) {
      u.put("grade", Math.max(grade, target));
      return Reply.redirect(PlatformServer.ngcore("upgrade_callback", "status", "ok"));
    }
    return Reply.html("Upgrade", "<p>Grade " + grade + " to " + target + "</p>"
        + a(PlatformServer.url("/_quick_upgrade_sdk_pf", "grade", r.param("grade"), "specified_grade", spec, "do", "1"), "Upgrade")
        + a(PlatformServer.ngcore("upgrade_callback", "status", "cancel"), "Cancel"));
  }

  /** The diary writer: new=1 shows the form filled from the game; its submit stores the entry. */
  private static Reply diary(Req r, JSONObject u) throws JSONException {
    String[] fields = {"subject", "content", "image"};
    if (r.param("new") == null && filled(r, "subject") && filled(r, "content")) {
      JSONObject entry = new JSONObject();
      for (String f : fields) {
        entry.put(f, r.param(f));
      }
      list(u, "diary").put(entry);
      return Reply.redirect("ngcore:///diary_written");
    }
    return form(r, "/_dia_post", "Write", fields);
  }

  /** The mini-mail sender to user u: new=1 shows the form; its submit stores it in u's inbox. */
  private static Reply minimail(Req r, JSONObject u) throws JSONException {
    JSONObject to = r.server.user(r.param("u"));
    if (to == null) {
      return Reply.text(404, "No user " + r.param("u"));
    }
    if (r.param("new") == null && filled(r, "subject") && filled(r, "content")) {
      list(to, "minimail").put(new JSONObject().put("from", u.optString("id")).put("subject", r.param("subject"))
          .put("content", r.param("content")));
      return Reply.redirect("ngcore:///minimail_sent");
    }
    return form(r, "/_mm_send", "Send", "u", "subject", "content", "app_id");
  }

  private static boolean filled(Req r, String name) {
    return r.param(name) != null && !r.param(name).trim().isEmpty();
  }

  /** A post form with the request's values of fields; a submit without new=1 and with empty fields comes back with an error. */
  private static Reply form(Req r, String action, String submit, String... fields) {
    StringBuilder b = new StringBuilder(r.param("new") == null ? "<p class=\"error\">Subject and content are required.</p>" : "");
    b.append("<form action=\"").append(action).append("\" method=\"post\">");
    for (String f : fields) {
      b.append(f).append(" <input type=\"text\" name=\"").append(f).append("\" value=\"").append(esc(r.param(f))).append("\"> ");
    }
    return Reply.html(submit, b.append("<input type=\"submit\" value=\"").append(submit).append("\"></form>").toString());
  }
}
