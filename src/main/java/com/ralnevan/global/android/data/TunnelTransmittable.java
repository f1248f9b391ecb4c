package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * A model that MBJSAPITunnel can send to and read from the JavaScript side.
 */
public interface TunnelTransmittable {
	/**
	 * @return the model as a JSON string tagged with its type, for tunnel clients that need
	 *         unwrapping help
	 */
	String toJsonStringForTunnel();

	/**
	 * Sets the fields whose keys are present in the given object, as the tunnel received it (with
	 * its name-mangling prefixes already stripped).
	 */
	void updateWithJsonObjectFromTunnel(JSONObject json);
}
