package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item and its quantity within a transaction.
 */
public class BillingItem implements TunnelTransmittable {
	private ItemData mItem;
	private int mQuantity;

	public BillingItem() {
	}

	public ItemData getItem() { return mItem; }
	public void setItem(ItemData item) { mItem = item; }
	public int getQuantity() { return mQuantity; }
	public void setQuantity(int quantity) { mQuantity = quantity; }

	/**
	 * @return the billing item as JSON with the item as an object; a null item is left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("item", mItem == null ? null : mItem.toJson());
			json.put("quantity", mQuantity);
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("BillingItem", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields; an item object gives a new item.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		JSONObject item = json.optJSONObject("item");
		if (item != null) {
			ItemData itemData = new ItemData();
			itemData.updateWithJsonObjectFromTunnel(item);
			setItem(itemData);
		}
		if (json.has("quantity")) setQuantity(json.optInt("quantity"));
	}
}
