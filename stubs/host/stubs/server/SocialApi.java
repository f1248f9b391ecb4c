// Stand-in for the platform's social JSON-RPC methods: people, appdata,
// leaderboards and scores, profanity, blacklist, access tokens, remote notifications, avatars and
// text data. Answers are computed from the data file for the token's user (users' friends, appdata,
// blacklist, push, avatar; top-level leaderboards, scores, profanity, textdata) and what calls change
// stays in the live data.
package stubs.server;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.RpcError;

public final class SocialApi {
  /** The profile fields people.get may give out (never loginId or password). */
  private static final Set<String> PROFILE = new HashSet<>(Arrays.asList("id", "displayName", "nickname",
      "aboutMe", "age", "birthday", "gender", "hasApp", "thumbnailUrl", "jobType", "bloodType", "isVerified",
      "isFamous", "grade"));

  private SocialApi() {}

  public static void install(PlatformServer s) {
    JSONObject d = s.data();
    s.rpc("people.get", (r, p, u) -> people(s, p, u));
    s.rpc("appdata.get", (r, p, u) -> new JSONObject().put("entry",
        new JSONObject().put(u.getString("id"), select(obj(u, "appdata"), p.optJSONArray("keys")))));
    s.rpc("appdata.update", (r, p, u) -> {
      JSONObject data = p.getJSONObject("data");
      for (Iterator<String> it = data.keys(); it.hasNext(); ) {
        String k = it.next();
        obj(u, "appdata").put(k, data.getString(k));
      }
      return null;
    });
    s.rpc("appdata.delete", (r, p, u) -> {
      JSONArray keys = p.getJSONArray("keys");
      for (int i = 0; i < keys.length(); i++) {
        obj(u, "appdata").remove(keys.getString(i));
      }
      return null;
    });
    s.rpc("leaderboards.get", (r, p, u) -> {
      Object id = p.opt("leaderboardId");
      if (id != null && !(id instanceof JSONArray)) {
        return select(board(s, id.toString()), p.optJSONArray("fields")).put("id", id.toString());
      }
      List<Object> list = new ArrayList<>();
      JSONArray all = arr(d, "leaderboards");
      for (int i = 0; i < all.length(); i++) {
        JSONObject lb = all.getJSONObject(i);
        if (id == null || contains((JSONArray) id, lb.getString("id"))) {
          list.add(select(lb, p.optJSONArray("fields")).put("id", lb.getString("id")));
        }
      }
      return new JSONObject().put("entry", new JSONArray(list));
    });
    s.rpc("scores.get", (r, p, u) -> {
      JSONObject lb = board(s, p.optString("leaderboardId"));
      String uid = uid(p.opt("userId"), u);
      switch (p.optString("groupId", "@self")) {
        case "@all":
          return page(ranked(s, lb, null), p);
        case "@friends":
          JSONObject user = s.user(uid);
          Set<String> ids = new HashSet<>(Arrays.asList(uid));
          JSONArray friends = user == null ? new JSONArray() : arr(user, "friends");
          for (int i = 0; i < friends.length(); i++) {
            ids.add(friends.getString(i));
          }
          return page(ranked(s, lb, ids), p);
        default:
          return score(s, lb, uid);
      }
    });
    s.rpc("scores.update", (r, p, u) -> {
      JSONObject lb = board(s, p.optString("leaderboardId"));
      JSONObject scores = obj(obj(d, "scores"), lb.getString("id"));
      double value = p.getJSONObject("score").getDouble("value");
      String uid = u.getString("id");
      // A worse score than the kept one is dropped unless the leaderboard allows lower scores.
      if (!scores.has(uid) || lb.optBoolean("allowLowerScore")
          || (lb.optBoolean("reverse") ? value < scores.getDouble(uid) : value > scores.getDouble(uid))) {
        scores.put(uid, value);
      }
      return score(s, lb, uid);
    });
    s.rpc("scores.delete", (r, p, u) -> {
      obj(obj(d, "scores"), board(s, p.optString("leaderboardId")).getString("id")).remove(u.getString("id"));
      return null;
    });
    s.rpc("profanity.check", (r, p, u) -> {
      String text = p.optString("text").toLowerCase(Locale.ROOT);
      JSONArray words = arr(d, "profanity");
      boolean valid = true;
      for (int i = 0; i < words.length(); i++) {
        valid &= !text.contains(words.getString(i).toLowerCase(Locale.ROOT));
      }
      return new JSONObject().put("valid", valid);
    });
    s.rpc("blacklist.get", (r, p, u) -> {
      JSONObject user = s.user(uid(p.opt("userId"), u));
      if (user == null) {
        throw new RpcError(404, "no user " + p.opt("userId"));
      }
      JSONArray listed = arr(user, "blacklist");
      String person = p.optString("personId", null);
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < listed.length(); i++) {
        if (person == null || person.equals(listed.getString(i))) {
          list.add(new JSONObject().put("targetId", listed.getString(i)));
        }
      }
      return person != null && list.size() == 1 ? list.get(0) : page(list, p);
    });
    s.rpc("accesstoken.authorizeToken", (r, p, u) -> {
      JSONObject owner = s.tokenUser(p.optString("token"));
      if (owner == null) {
        throw new RpcError(401, "unknown token");
      }
      String verifier = s.issueToken(owner.getString("id"))[1];
      obj(d, "verifiers").put(verifier, owner.getString("id"));
      return new JSONObject().put("verifier", verifier);
    });
    s.rpc("remotenotification.send", (r, p, u) -> {
      String to = p.optString("recipientId");
      if (s.user(to) == null) {
        throw new RpcError(404, "no user " + to);
      }
      JSONArray sent = arr(d, "remoteNotifications");
      JSONObject n = new JSONObject().put("id", String.valueOf(sent.length() + 1))
          .put("payload", p.getJSONObject("remoteNotification").getJSONObject("payload"))
          .put("publishedTimestamp", now());
      sent.put(new JSONObject(n.toString()).put("senderId", u.getString("id")).put("recipientId", to));
      return n;
    });
    s.rpc("remotenotification.getConfig", (r, p, u) ->
        new JSONObject().put("state", obj(u, "push").optBoolean("state", true)));
    s.rpc("remotenotification.updateConfig", (r, p, u) -> {
      obj(u, "push").put("state", p.getJSONObject("config").getBoolean("state"));
      return null;
    });
    s.rpc("remotenotification.updateToken", (r, p, u) -> {
      obj(u, "push").put("token", p.get("token"));
      return null;
    });
    s.rpc("avatar.get", (r, p, u) -> {
      JSONObject a = p.getJSONObject("avatar");
      String uid = uid(p.has("userId") ? p.get("userId") : a.opt("userId"), u);
      JSONObject user = s.user(uid);
      if (user == null || !user.has("avatar")) {
        throw new RpcError(404, "no avatar for " + uid);
      }
      return a.put("userId", uid).put("url", s.baseUrl() + user.getString("avatar") + "/" + a.optString("size")
          + "_" + a.optString("view") + "_" + a.optString("emotion") + (a.optBoolean("transparent") ? "_t" : "")
          + "." + a.optString("extension", "png"));
    });
    s.rpc("textdata.get", (r, p, u) -> {
      JSONArray group = group(s, p);
      JSONArray ids = p.optJSONArray("textdataId");
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < group.length(); i++) {
        if (ids == null || ids.length() == 0 || contains(ids, group.getJSONObject(i).getString("id"))) {
          list.add(group.get(i));
        }
      }
      return new JSONObject().put("entry", new JSONArray(list));
    });
    s.rpc("textdata.create", (r, p, u) -> {
      JSONArray group = group(s, p);
      JSONObject t = p.getJSONObject("textdata");
      int id = 0;
      for (int i = 0; i < group.length(); i++) {
        id = Math.max(id, group.getJSONObject(i).getInt("id"));
      }
      JSONObject e = new JSONObject().put("id", String.valueOf(id + 1)).put("groupName", p.getString("textdataGroupName"))
          .put("parentId", t.optString("parentId")).put("writerId", u.getString("id"))
          .put("ownerId", t.optString("ownerId", u.getString("id"))).put("data", t.optString("data"))
          .put("status", t.optInt("status")).put("publish", now()).put("updated", now());
      group.put(e);
      return e;
    });
    s.rpc("textdata.update", (r, p, u) -> {
      JSONArray group = group(s, p);
      JSONObject t = p.getJSONObject("textdata");
      group.getJSONObject(written(group, p, u)).put("data", t.optString("data")).put("status", t.optInt("status"))
          .put("updated", now());
      return null;
    });
    s.rpc("textdata.delete", (r, p, u) -> {
      JSONArray group = group(s, p);
      group.remove(written(group, p, u));
      return null;
    });
  }

  private static Object people(PlatformServer s, JSONObject p, JSONObject u) throws Exception {
    JSONArray fields = p.optJSONArray("fields");
    Object id = p.opt("userId");
    if (id instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) id).length(); i++) {
        JSONObject user = s.user(((JSONArray) id).getString(i));
        if (user != null) {
          list.add(profile(user, fields));
        }
      }
      return page(list, p);
    }
    JSONObject target = s.user(uid(id, u));
    if (target == null) {
      throw new RpcError(404, "no user " + id);
    }
    if (!"@friends".equals(p.optString("groupId"))) {
      return profile(target, fields);
    }
    boolean byApp = "hasApp".equals(p.optString("filterBy"));
    List<Object> list = new ArrayList<>();
    JSONArray friends = arr(target, "friends");
    for (int i = 0; i < friends.length(); i++) {
      JSONObject f = s.user(friends.getString(i));
      if (f != null && (!byApp || f.optBoolean("hasApp") == (p.optInt("filterValue") == 1))) {
        list.add(profile(f, fields));
      }
    }
    return page(list, p);
  }

  private static JSONObject profile(JSONObject user, JSONArray fields) throws JSONException {
    JSONObject o = new JSONObject().put("id", user.getString("id"));
    for (int i = 0; fields != null && i < fields.length(); i++) {
      String f = fields.getString(i);
      if (PROFILE.contains(f) && user.has(f)) {
        o.put(f, user.get(f));
      }
    }
    return o;
  }

  /** The leaderboard's scores (of ids only, when given), best first by its order, with ranks (ties share one). */
  private static List<JSONObject> ranked(PlatformServer s, JSONObject lb, Set<String> ids) throws JSONException {
    JSONObject scores = obj(obj(s.data(), "scores"), lb.getString("id"));
    List<JSONObject> list = new ArrayList<>();
    for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
      String uid = it.next();
      if (ids == null || ids.contains(uid)) {
        double v = scores.getDouble(uid);
        list.add(new JSONObject().put("userId", uid).put("value", v).put("displayValue",
            String.format(Locale.ROOT, "%." + lb.optInt("scorePrecision") + "f", v)));
      }
    }
    int sign = lb.optBoolean("reverse") ? 1 : -1;
    list.sort((a, b) -> sign * Double.compare(a.optDouble("value"), b.optDouble("value")));
    for (int i = 0; i < list.size(); i++) {
      boolean tie = i > 0 && list.get(i).optDouble("value") == list.get(i - 1).optDouble("value");
      list.get(i).put("rank", tie ? list.get(i - 1).getInt("rank") : i + 1);
    }
    return list;
  }

  private static JSONObject score(PlatformServer s, JSONObject lb, String uid) throws Exception {
    for (JSONObject sc : ranked(s, lb, null)) {
      if (sc.getString("userId").equals(uid)) {
        return sc;
      }
    }
    throw new RpcError(404, "no score of " + uid + " in leaderboard " + lb.getString("id"));
  }

  private static JSONObject board(PlatformServer s, String id) throws Exception {
    JSONArray all = arr(s.data(), "leaderboards");
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getString("id").equals(id)) {
        return all.getJSONObject(i);
      }
    }
    throw new RpcError(404, "no leaderboard " + id);
  }

  private static JSONArray group(PlatformServer s, JSONObject p) throws Exception {
    JSONArray group = obj(s.data(), "textdata").optJSONArray(p.optString("textdataGroupName"));
    if (group == null) {
      throw new RpcError(404, "no textdata group " + p.optString("textdataGroupName"));
    }
    return group;
  }

  /** Index of the entry textdataId names; only its writer may change it. */
  private static int written(JSONArray group, JSONObject p, JSONObject u) throws Exception {
    for (int i = 0; i < group.length(); i++) {
      JSONObject e = group.getJSONObject(i);
      if (e.getString("id").equals(p.optString("textdataId"))) {
        if (!e.getString("writerId").equals(u.getString("id"))) {
          throw new RpcError(403, "not the writer of textdata " + e.getString("id"));
        }
        return i;
      }
    }
    throw new RpcError(404, "no textdata " + p.optString("textdataId"));
  }

  /** {"entry": the startIndex (1-based) / count (0: all) slice, "startIndex", "itemsPerPage", "totalResults"} */
  private static JSONObject page(List<?> all, JSONObject p) throws JSONException {
    int start = Math.max(1, p.optInt("startIndex", 1));
    int count = p.optInt("count");
    int from = Math.min(all.size(), start - 1);
    int to = count > 0 ? Math.min(all.size(), from + count) : all.size();
    return new JSONObject().put("entry", new JSONArray(all.subList(from, to))).put("startIndex", start)
        .put("itemsPerPage", to - from).put("totalResults", all.size());
  }

  /** The values of keys (all when none are given). */
  private static JSONObject select(JSONObject from, JSONArray keys) throws JSONException {
    JSONObject o = new JSONObject();
    for (Iterator<String> it = from.keys(); it.hasNext(); ) {
      String k = it.next();
      if (keys == null || keys.length() == 0 || contains(keys, k)) {
        o.put(k, from.get(k));
      }
    }
    return o;
  }

  private static boolean contains(JSONArray a, String v) {
    for (int i = 0; i < a.length(); i++) {
      if (v.equals(a.optString(i))) {
        return true;
      }
    }
    return false;
  }

  /** "@me" or none: the token's user. */
  private static String uid(Object id, JSONObject u) throws JSONException {
    return id == null || "@me".equals(id) ? u.getString("id") : id.toString();
  }

  private static JSONObject obj(JSONObject parent, String key) throws JSONException {
    if (parent.optJSONObject(key) == null) {
      parent.put(key, new JSONObject());
    }
    return parent.getJSONObject(key);
  }

  private static JSONArray arr(JSONObject parent, String key) throws JSONException {
    if (parent.optJSONArray(key) == null) {
      parent.put(key, new JSONArray());
    }
    return parent.getJSONArray(key);
  }

  private static String now() {
    return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
  }
}
