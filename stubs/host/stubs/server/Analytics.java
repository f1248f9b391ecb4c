// Stand-in for the platform's analytics collector: POST
// /pipes/r.2/bulk_record_stats takes one JSON event per CRLF line and records them under the data's
// "stats" array. While the data's "analyticsOutage" is true it answers 503, as a collector that is
// down. Its install also installs PushApi (the push token store).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.Reply;
import stubs.server.PlatformServer.Req;

public final class Analytics {
  private Analytics() {}

  public static void install(PlatformServer s) {
    s.page("/pipes/r.2/bulk_record_stats", Analytics::record);
    PushApi.install(s);
  }

  private static Reply record(Req r) throws JSONException {
    JSONObject data = r.server.data();
    if (!"POST".equals(r.method)) {
      return Reply.text(405, "POST only");
    }
    if (data.optBoolean("analyticsOutage")) {
      return Reply.text(503, "collector down");
    }
    String type = r.header("Content-Type");
    if (type == null || !type.startsWith("application/json+batch") || !"1.0".equals(r.header("X-Ngpipes-Api"))) {
      return Reply.json(new JSONObject().put("success", false).put("error", "bad batch headers")).status(400);
    }
    JSONArray events = new JSONArray();
    for (String line : r.body.split("\r\n")) {
      if (!line.trim().isEmpty()) {
        events.put(new JSONObject(line));
      }
    }
    synchronized (data) {
      JSONArray stats = data.optJSONArray("stats");
      if (stats == null) {
        data.put("stats", stats = new JSONArray());
      }
      for (int i = 0; i < events.length(); i++) {
        stats.put(events.get(i));
      }
    }
    return Reply.json(new JSONObject().put("success", true).put("recorded", events.length()));
  }
}
