/*
 * Makes the inherited avatar model tunnel-transmittable: outgoing, its JSON form is tagged with
 * the name "AvatarData"; incoming, a JSON object is applied back onto it.
 */
package com.ralnevan.jp.android.social;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.util.TunnelTransmittableUtil;

import org.json.JSONObject;

/**
 * Holds all necessary information for an Avatar.
 */
@PublicAPI
public class AvatarData extends com.ralnevan.android.social.jp.Avatar.AvatarData implements TunnelTransmittable {
	
	public JSONObject toJson() {
		return toJsonObject();
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelTransmittableUtil.generateStringForTunnel("AvatarData", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		this.setFromJson(json);
	}
	
	static AvatarData createV2AvatarDataFromV1(com.ralnevan.android.social.jp.Avatar.AvatarData v1item) {
		AvatarData v2item = new AvatarData();
		// The conversion goes through JSON, so the new instance gets whatever fields the older
		// object writes into its JSON form.
		v2item.setFromJson(v1item.toJsonObject());
		return v2item;
	}
}
