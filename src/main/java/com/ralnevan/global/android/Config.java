/*
 * Supplies the fixed region, JP, that RalnevanImpl.initialize passes to the SDK.
 */
package com.ralnevan.global.android;

class Config {
	
	static com.ralnevan.android.Ralnevan.Region getV1Region() {
		return com.ralnevan.android.Ralnevan.Region.JP;
	}

}
