/*
 * Holds one product's id, name, price, image URL and description. createFromJson reads them from a
 * server JSON object, and toJsonObject writes them back under the same five keys. Between the two,
 * the plain setters and getters hold the state.
 */
package com.ralnevan.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品情報.
 */
public class ItemData {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PRICE = "price";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_DESCRIPTION = "description";

    private String mId;
    private String mName;
    private int mPrice;
    private String mImageUrl;
    private String mDescription;

    /**
     * @param object サーバの商品情報 (null なら空の商品)
     * @return 商品
     */
    public static ItemData createFromJson(JSONObject object) {
        ItemData item = new ItemData();
        // A null object gives an item whose strings are all null and whose price is 0.
        if (object != null) {
            item.setId(str(object, KEY_ID));
            item.setName(str(object, KEY_NAME));
            // optInt gives 0 when the price is missing or cannot be read as a number. A price of
            // "120" as a string still becomes 120.
            item.setPrice(object.optInt(KEY_PRICE));
            item.setImageUrl(str(object, KEY_IMAGE_URL));
            item.setDescription(str(object, KEY_DESCRIPTION));
        }
        return item;
    }

    /** A missing or JSON-null field is null (optString would give "null"). */
    private static String str(JSONObject object, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both stay null.
        // Any other value goes through optString, so a number 12 becomes "12".
        return object.isNull(key) ? null : object.optString(key);
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // On Android, org.json treats put with a null value as removing the key, so fields
            // that are null are absent from the result instead of written as JSON null.
            object.put(KEY_ID, mId);
            object.put(KEY_NAME, mName);
            object.put(KEY_PRICE, mPrice);
            object.put(KEY_IMAGE_URL, mImageUrl);
            object.put(KEY_DESCRIPTION, mDescription);
        } catch (JSONException e) {
            // keys are never null
        }
        return object;
    }

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getPrice() { return mPrice; }
    public void setPrice(int price) { mPrice = price; }
    public String getImageUrl() { return mImageUrl; }
    public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }
    public String getDescription() { return mDescription; }
    public void setDescription(String description) { mDescription = description; }
}
