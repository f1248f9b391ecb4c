// Stand-in for the platform's bank: bankstatus/bankbalance/bankinventory/bankdebit
// JSON-RPC and the coin page, computed from the data file's "bank" (enabled, items), each user's
// "coin" (balance, state, limitation) and the transactions kept in memory (seeded from
// "bankTransactions"). A transaction goes new -> authorized -> open -> closed, or to canceled
// before it closes; closing takes its price from the balance, cancelling takes nothing.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.PlatformServer.Reply;
import stubs.server.PlatformServer.Req;
import stubs.server.PlatformServer.RpcError;

/**
 * install seeds the in-memory transaction map from the data's transactions, keyed by id, then
 * registers the six RPC methods, which read the live data on each call. Every item lookup goes
 * through item(), which throws a 404 RpcError when the id is null or not in the bank's items.
 * Prices are worked out from the items' current data price at authorize and again at close. The
 * balance is checked at both steps but taken only at close. find answers 404 both for a missing
 * transaction and for another user's transaction.
 */
public final class BankApi {
  private final PlatformServer s;
  /** transaction id → {id, userId, items:[{item{id}, quantity}], comment, state, published, updated} */
  private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
  private final AtomicInteger nextId = new AtomicInteger(1);

  private BankApi(PlatformServer s) { this.s = s; }

  public static void install(PlatformServer s) {
    BankApi bank = new BankApi(s);
    JSONArray seed = s.data().optJSONArray("bankTransactions");
    for (int i = 0; seed != null && i < seed.length(); i++) {
      bank.transactions.put(seed.optJSONObject(i).optString("id"), seed.optJSONObject(i));
    }
    s.rpc("bankstatus.get", (r, p, u) -> new JSONObject().put("enabled", bank.bank().optBoolean("enabled")));
    s.rpc("bankbalance.get", (r, p, u) -> new JSONObject().put("state", coin(u).optString("state", "enabled"))
        .put("balance", coin(u).optInt("balance")).put("limitation", coin(u).optInt("limitation")));
    s.rpc("bankinventory.get", (r, p, u) -> bank.inventory(p));
    s.rpc("bankdebit.create", (r, p, u) -> bank.create(p.optJSONObject("transaction"), u));
    s.rpc("bankdebit.get", (r, p, u) -> bank.reply(bank.find(p, u)));
    s.rpc("bankdebit.update", (r, p, u) -> bank.update(p, u));
  }

  private JSONObject bank() { return s.data().optJSONObject("bank"); }

  private static JSONObject coin(JSONObject user) { return user.optJSONObject("coin"); }

  private JSONObject item(String id) throws RpcError {
    JSONArray items = bank().optJSONArray("items");
    for (int i = 0; id != null && i < items.length(); i++) {
      if (id.equals(items.optJSONObject(i).optString("id"))) {
        return items.optJSONObject(i);
      }
    }
    throw new RpcError(404, "no item " + id);
  }

  /** The item's fields asked for, always with its id. */
  private JSONObject inventory(JSONObject p) throws Exception {
    JSONObject item = item(p.optString("itemId", null));
    JSONArray fields = p.optJSONArray("fields");
    if (fields == null) {
      return item;
    }
    JSONObject out = new JSONObject().put("id", item.get("id"));
    for (int i = 0; i < fields.length(); i++) {
      out.putOpt(fields.optString(i), item.opt(fields.optString(i)));
    }
    return out;
  }

  private int price(JSONObject tx) throws Exception {
    int total = 0;
    JSONArray items = tx.getJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      total += item(items.getJSONObject(i).getJSONObject("item").optString("id", null)).getInt("price")
          * items.getJSONObject(i).getInt("quantity");
    }
    return total;
  }

  /** Creates the user's transaction (state new, or authorized when asked); answers its id. */
  private String create(JSONObject t, JSONObject user) throws Exception {
    JSONArray items = t == null ? null : t.optJSONArray("items");
    if (items == null || items.length() == 0) {
      throw new RpcError(400, "transaction.items required");
    }
    for (int i = 0; i < items.length(); i++) {
      JSONObject entry = items.getJSONObject(i);
      item(entry.getJSONObject("item").optString("id", null));
      if (entry.optInt("quantity") < 1) {
        throw new RpcError(400, "quantity must be positive");
      }
    }
    String state = t.optString("state", "new");
    if (!state.equals("new") && !state.equals("authorized")) {
      throw new RpcError(400, "a transaction starts new or authorized, not " + state);
    }
    String id = "tx-" + nextId.getAndIncrement();
    long now = System.currentTimeMillis() / 1000;
    JSONObject tx = new JSONObject().put("id", id).put("userId", user.optString("id")).put("items", items)
        .put("comment", t.optString("comment")).put("state", "new").put("published", now).put("updated", now);
    if (state.equals("authorized")) {
      authorize(tx, user);
    }
    transactions.put(id, tx);
    return id;
  }

  private void authorize(JSONObject tx, JSONObject user) throws Exception {
    if (!bank().optBoolean("enabled")) {
      throw new RpcError(503, "sales are stopped");
    }
    if (!coin(user).optString("state", "enabled").equals("enabled")) {
      throw new RpcError(409, "balance is restricted");
    }
    if (coin(user).optInt("balance") < price(tx)) {
      throw new RpcError(402, "balance too low");
    }
    tx.put("state", "authorized");
  }

  private JSONObject find(JSONObject p, JSONObject user) throws RpcError {
    JSONObject tx = transactions.get(p.optString("transactionId"));
    if (tx == null || !tx.optString("userId").equals(user.optString("id"))) {
      throw new RpcError(404, "no transaction " + p.optString("transactionId"));
    }
    return tx;
  }

  /** Moves the transaction along new → authorized → open → closed, or to canceled before closed. */
  private JSONObject update(JSONObject p, JSONObject user) throws Exception {
    JSONObject tx = find(p, user);
    String from = tx.getString("state");
    String to = p.optJSONObject("transaction") == null ? "" : p.getJSONObject("transaction").optString("state");
    boolean allowed = to.equals("authorized") ? from.equals("new")
        : to.equals("open") ? from.equals("authorized")
        : to.equals("closed") ? from.equals("open")
        : to.equals("canceled") && !from.equals("closed") && !from.equals("canceled");
    if (!allowed) {
      throw new RpcError(409, "transaction " + tx.getString("id") + " is " + from + ", cannot become " + to);
    }
    if (to.equals("authorized")) {
      authorize(tx, user);
    } else if (to.equals("closed")) {
      int balance = coin(user).optInt("balance");
      if (balance < price(tx)) {
        throw new RpcError(402, "balance too low");
      }
      coin(user).put("balance", balance - price(tx));
    }
    tx.put("state", to).put("updated", System.currentTimeMillis() / 1000);
    return reply(tx);
  }

  /** The transaction as the SDK reads it: items carry the whole item. */
  private JSONObject reply(JSONObject tx) throws Exception {
    JSONArray items = new JSONArray();
    JSONArray stored = tx.getJSONArray("items");
    for (int i = 0; i < stored.length(); i++) {
      items.put(new JSONObject().put("item", item(stored.getJSONObject(i).getJSONObject("item").optString("id", null)))
          .put("quantity", stored.getJSONObject(i).getInt("quantity")));
    }
    return new JSONObject().put("id", tx.get("id")).put("items", items).put("comment", tx.optString("comment"))
        .put("state", tx.get("state")).put("published", tx.get("published")).put("updated", tx.get("updated"));
  }

  /** The bank page: the web user's balance and the app's items. */
}
