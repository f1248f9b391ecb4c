package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A purchase of bank items, with its state on the server.
 */
public class Transaction implements TunnelTransmittable {
	/**
	 * The states of a transaction; each is written on the server as its name in lower case.
	 */
	public enum State {
		NEW, OPEN, AUTHORIZED, CANCELED, CLOSED
	}

	/**
	 * Parses a state as the server writes it ("new", "open", "authorized", "canceled", "closed").
	 *
	 * @return the state, or null for null or any other string
	 */
	public static State StateFromString(String state) {
		for (State s : State.values()) {
			if (s.name().toLowerCase(Locale.US).equals(state)) {
				return s;
			}
		}
		return null;
	}

	private String mId;
	private String mComment;
	private State mState;
	private String mPublished;
	private String mUpdated;
	private List<BillingItem> mItems = new ArrayList<BillingItem>();

	public Transaction() {
	}

	public String getId() { return mId; }
	public void setId(String id) { mId = id; }
	public String getComment() { return mComment; }
	public void setComment(String comment) { mComment = comment; }
	public State getState() { return mState; }
	public void setState(State state) { mState = state; }
	public String getPublished() { return mPublished; }
	public void setPublished(String published) { mPublished = published; }
	public String getUpdated() { return mUpdated; }
	public void setUpdated(String updated) { mUpdated = updated; }
	public List<BillingItem> getItems() { return mItems; }
	public void setItems(List<BillingItem> items) { mItems = items; }

	/**
	 * @return the transaction as JSON, the state as the server writes it and the items as an
	 *         array; null fields are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId);
			json.put("comment", mComment);
			json.put("state", mState == null ? null : mState.name().toLowerCase(Locale.US));
			json.put("published", mPublished);
			json.put("updated", mUpdated);
			if (mItems != null) {
				JSONArray items = new JSONArray();
				for (BillingItem item : mItems) {
					items.put(item.toJson());
				}
				json.put("items", items);
			}
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("Transaction", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields; an items array replaces the items.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		if (json.has("id")) setId(json.optString("id"));
		if (json.has("comment")) setComment(json.optString("comment"));
		if (json.has("state")) setState(StateFromString(json.optString("state")));
		if (json.has("published")) setPublished(json.optString("published"));
		if (json.has("updated")) setUpdated(json.optString("updated"));
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			List<BillingItem> list = new ArrayList<BillingItem>(items.length());
			for (int i = 0; i < items.length(); i++) {
				BillingItem item = new BillingItem();
				JSONObject o = items.optJSONObject(i);
				if (o != null) {
					item.updateWithJsonObjectFromTunnel(o);
				}
				list.add(item);
			}
			setItems(list);
		}
	}
}
