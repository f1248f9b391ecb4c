/*
 * Makes the inherited text-data entry tunnel-transmittable by tagging its JSON form with the name
 * "TextdataEntry". It also converts single entries, and lists of them, from the older entry model
 * into this class by copying through JSON.
 */
package com.ralnevan.jp.android.social;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Textdata entry for doing Textdata API calls
 * 
 */
@PublicAPI
public class TextdataEntry extends com.ralnevan.android.social.jp.Textdata.TextdataEntry implements TunnelTransmittable {

	public JSONObject toJson() {
		return toJsonObject();
	}
	
	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("TextdataEntry", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		setFromJson(json);
	}
	
	static TextdataEntry createV2TextdataEntryFromV1(com.ralnevan.android.social.jp.Textdata.TextdataEntry v1item) {
		TextdataEntry v2item = new TextdataEntry();
		// The new entry holds only what the older entry writes into its JSON form.
		v2item.setFromJson(v1item.toJsonObject());
		return v2item;
	}

	static List<TextdataEntry> createV2TextdataEntriesFromV1(ArrayList<com.ralnevan.android.social.jp.Textdata.TextdataEntry> v1items) {
		// The list is presized to the input and keeps its order, one converted entry per input; an
		// empty input gives an empty list.
		List<TextdataEntry> v2items = new ArrayList<TextdataEntry>(v1items.size());
		for (com.ralnevan.android.social.jp.Textdata.TextdataEntry entry : v1items) {
			v2items.add(TextdataEntry.createV2TextdataEntryFromV1(entry));
		}

		return v2items;
	}
}
