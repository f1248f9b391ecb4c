package jp.peldeVan.android.ane.ltv;

import jp.peldeVan.android.AdManager;

/**
 * Holds the AdManager shared by the extension's helpers; null until first needed.
 */
public final class AdManagerHolder {
	public static AdManager adManager = null;

	private AdManagerHolder() {
	}
}
