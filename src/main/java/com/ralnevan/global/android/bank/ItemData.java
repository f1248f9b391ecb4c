/*
 * Holds one bank item's id, name, description, image URL and price, and moves it to and from JSON
 * for the tunnel; BillingItem embeds this JSON under its item key.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item sold in the bank.
 */
public class ItemData implements TunnelTransmittable {
	private String mId;
	private String mName;
	private String mLongDescription;
	private String mImageUrl;
	/**
	 * Defaults to 0 and, because it is an int, is always written by toJson, unlike the string
	 * fields.
	 */
	private int mPrice;

	public ItemData() {
	}

	public String getId() { return mId; }
	public void setId(String id) { mId = id; }
	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
	public String getLongDescription() { return mLongDescription; }
	public void setLongDescription(String longDescription) { mLongDescription = longDescription; }
	public String getImageUrl() { return mImageUrl; }
	public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }
	public int getPrice() { return mPrice; }
	public void setPrice(int price) { mPrice = price; }

	/**
	 * @return the item as JSON; null strings are left out
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId);
			json.put("name", mName);
			json.put("longDescription", mLongDescription);
			json.put("imageUrl", mImageUrl);
			// JSONObject.put with a null value removes the key, which is why null strings end up
			// absent from the JSON.
			json.put("price", mPrice);
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	@Override
	public String toJsonStringForTunnel() {
		// Tags the JSON with the type name ItemData, for a JavaScript side that needs the type in
		// order to unwrap models.
		return TunnelTransmittableUtil.generateStringForTunnel("ItemData", toJson());
	}

	/**
	 * Only keys present in the JSON overwrite fields.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		// Feeding toJson output into a new ItemData restores every field; a price key that is
		// present but not a number sets the price to 0.
		if (json.has("id")) setId(json.optString("id"));
		if (json.has("name")) setName(json.optString("name"));
		if (json.has("longDescription")) setLongDescription(json.optString("longDescription"));
		if (json.has("imageUrl")) setImageUrl(json.optString("imageUrl"));
		if (json.has("price")) setPrice(json.optInt("price"));
	}
}
