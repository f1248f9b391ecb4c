// Stand-in server area for coin purchases through the stores:
// an item page whose purchase links carry fresh order ids, the currency purchase API that checks each
// receipt against what was issued (Google: the StoreKeys signature and the order in the developer
// payload; T store: the TID this page issued and the store stand-in took payment for; Olleh: the
// transaction the store stand-in issued) and credits the user's coin "balance" (BankApi's) once, the purchase logs,
// and the result pages the SDK loads. Data: "coinShop" {ollehAppId, items [{id, name, price, coins}]};
// per user "coin" {"balance"} and "purchaseRestricted"; a true "currencyMaintenance" makes both
// APIs answer 503. Kept in the data at run time: "coinOrders",
// "coinCredits", "currencyLogs" and "currencyCalls" (each API call's {path, method or stage, status}).
package stubs.server;

import com.feelingk.iap.IAPActivity;
import com.kt.olleh.inapp.KTInAppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.Reply;
import stubs.server.PlatformServer.Req;
import stubs.store.StoreKeys;

public final class Purchases {
  private static final AtomicLong NEXT_ORDER = new AtomicLong(1);

  private Purchases() {
  }

  public static void install(PlatformServer s) {
    s.page("/_coin_t", Purchases::items);
    s.page("/_coin_callback", Purchases::items);
    s.page("/_api_currency_purchase", Purchases::purchase);
    s.page("/_api_currency_tr", Purchases::log);
    s.page("/_coin_iab_done", r -> done(r, "Coin purchase finished"));
    s.page("/_coin_iab_v3_done", r -> done(r, "success".equals(r.param("status")) ? "Coin purchase complete"
        : "already_processed".equals(r.param("status")) ? "Purchase already processed" : "Coin purchase failed"));
    s.page("/_coin_done", r -> done(r, "0".equals(r.param("status")) ? "Coin purchase complete"
        : "200".equals(r.param("status")) ? "Purchase already processed" : "Coin purchase failed (" + r.param("status") + ")"));
  }

  /** The items, each with a Google Play, a T store and an Olleh link; the first two carry a fresh order id. */
  private static Reply items(Req r) throws JSONException {
    JSONObject user = r.webUser();
    if (user == null) {
      return Reply.html("Coins", "<p>Please log in.</p>").status(401);
    }
    JSONObject shop = shop(r.server);
    JSONArray items = shop.optJSONArray("items");
    String appId = r.param("app_id") == null ? "" : r.param("app_id");
    StringBuilder sb = new StringBuilder("<h1>Coins</h1><p id=\"balance\">Balance: " + user.optJSONObject("coin").optLong("balance") + " coins</p><ul>");
    for (int i = 0; items != null && i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      String id = item.getString("id");
      String price = item.getString("price");
      String order = "ORD" + NEXT_ORDER.getAndIncrement();
      synchronized (r.server) {
        table(r.server, "coinOrders").put(order, new JSONObject().put("user", user.getString("id")).put("item", id));
      }
      sb.append("<li>").append(PlatformServer.esc(item.optString("name"))).append(": ")
          .append(link(PlatformServer.ngcore("iab_purchase", "order_id", order, "product_id", id, "type", "inapp",
              "unit_price", price), "Google Play"))
          .append(link(PlatformServer.ngcore("kr_tstore_purchase", "t_id", order, "app_id", appId, "product_id", id,
              "price", price, "bp_ip", r.host(), "bp_port", String.valueOf(r.server.getPort())), "T store"))
          .append(link(PlatformServer.ngcore("kr_olleh_purchase", "di_id", id, "user_id", user.getString("id"),
              "app_id", appId, "olleh_app_id", shop.optString("ollehAppId")), "olleh"))
          .append("</li>");
    }
    return Reply.html("Coins", sb.append("</ul>").toString());
  }

  private static String link(String href, String text) {
    return " <a href=\"" + PlatformServer.esc(href) + "\">" + text + "</a>";
  }

  /** Answers {"status"}; see check. */
  private static Reply purchase(Req r) throws JSONException {
    JSONObject body = new JSONObject(r.body);
    synchronized (r.server) {
      int status = r.server.data().optBoolean("currencyMaintenance") ? 503 : check(r, body);
      return answer(r, new JSONObject().put("method", body.optString("method")), status);
    }
  }

  /** 0 credited, 200 already credited, 100 not issued/paid, 102 restricted, 103 bad signature. */
  private static int check(Req r, JSONObject body) throws JSONException {
    String method = body.optString("method");
    List<String[]> credits = new ArrayList<>(); // {credit key, user id, item id}
    if (method.equals("google_checkout") || method.equals("google_iab_v3")) {
      String signed = body.optString("signed_data");
      if (!StoreKeys.verify(signed, body.optString("signature"))) {
        return 103;
      }
      JSONObject data = new JSONObject(signed);
      JSONArray purchases = method.equals("google_iab_v3") ? new JSONArray().put(data) : data.optJSONArray("orders");
      for (int i = 0; purchases != null && i < purchases.length(); i++) {
        JSONObject p = purchases.getJSONObject(i);
        if (p.optInt("purchaseState") != 0) {
          continue;
        }
        String key = new JSONObject(p.optString("developerPayload", "{}")).optString("key");
        JSONObject order = table(r.server, "coinOrders").optJSONObject(key);
        if (order == null || !order.optString("user").equals(body.optString("user_id"))
            || !order.optString("item").equals(p.optString("productId"))) {
          return 100;
        }
        credits.add(new String[] {key, order.optString("user"), order.optString("item")});
      }
    } else if (method.equals("tstore")) {
      String tid = body.optString("TID");
      JSONObject order = table(r.server, "coinOrders").optJSONObject(tid);
      if (order == null || !IAPActivity.paidTransactions.contains(tid)) {
        return 100;
      }
      credits.add(new String[] {tid, order.optString("user"), order.optString("item")});
    } else if (method.equals("kt")) {
      String item = KTInAppActivity.purchases.get(body.optString("tr_id"));
      if (item == null || r.server.user(body.optString("user_id")) == null) {
        return 100;
      }
      credits.add(new String[] {"kt:" + body.optString("tr_id"), body.optString("user_id"), item});
    }
    if (credits.isEmpty()) {
      return 100;
    }
    int status = 200;
    for (String[] c : credits) {
      JSONObject user = r.server.user(c[1]);
      JSONObject item = item(r.server, c[2]);
      if (user == null || item == null) {
        return 100;
      }
      if (user.optBoolean("purchaseRestricted")) {
        return 102;
      }
    }
    for (String[] c : credits) {
      if (!table(r.server, "coinCredits").has(c[0])) {
        JSONObject user = r.server.user(c[1]);
        user.optJSONObject("coin").put("balance", user.optJSONObject("coin").optLong("balance") + item(r.server, c[2]).optLong("coins"));
        table(r.server, "coinCredits").put(c[0], c[1]);
        status = 0;
      }
    }
    return status;
  }

  /** Keeps one purchase log in "currencyLogs"; 400 without its user, order or stage. */
  private static Reply log(Req r) throws JSONException {
    JSONObject log = new JSONObject(r.body);
    synchronized (r.server) {
      int status = r.server.data().optBoolean("currencyMaintenance") ? 503
          : !log.has("user_id") || !log.has("order_id") || !log.has("stage") ? 400 : 0;
      if (status == 0) {
        append(r.server, "currencyLogs", log);
      }
      return answer(r, new JSONObject().put("stage", log.optString("stage")), status);
    }
  }

  /** Records the call as {path, method or stage, status} in "currencyCalls"; HTTP errors from 400. */
  private static Reply answer(Req r, JSONObject call, int status) throws JSONException {
    append(r.server, "currencyCalls", call.put("path", r.path).put("status", status));
    return status >= 400 ? Reply.text(status, "refused").status(status) : Reply.json(new JSONObject().put("status", status));
  }

  private static void append(PlatformServer s, String name, JSONObject entry) throws JSONException {
    JSONArray list = s.data().optJSONArray(name);
    s.data().put(name, (list == null ? new JSONArray() : list).put(entry));
  }

  private static Reply done(Req r, String title) {
    JSONObject user = r.webUser();
    return Reply.html(title, "<h1>" + PlatformServer.esc(title) + "</h1>" + (user == null ? ""
        : "<p id=\"balance\">Balance: " + user.optJSONObject("coin").optLong("balance") + "</p>") + "<a href=\"/_coin_t\">Coins</a>");
  }

  private static JSONObject shop(PlatformServer s) {
    JSONObject shop = s.data().optJSONObject("coinShop");
    return shop == null ? new JSONObject() : shop;
  }

  private static JSONObject item(PlatformServer s, String id) {
    JSONArray items = shop(s).optJSONArray("items");
    for (int i = 0; items != null && i < items.length(); i++) {
      if (items.optJSONObject(i).optString("id").equals(id)) {
        return items.optJSONObject(i);
      }
    }
    return null;
  }

  private static JSONObject table(PlatformServer s, String name) throws JSONException {
    JSONObject t = s.data().optJSONObject(name);
    if (t == null) {
      s.data().put(name, t = new JSONObject());
    }
    return t;
  }
}
