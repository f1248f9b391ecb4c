/*
 * Lazily builds one shared AdManager and LtvManager from the extension context's activity and
 * sends LTV conversions through them; reset drops both so the next call rebuilds them.
 */
package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

/**
 * Provides methods to call LtvManager.
 */
public final class LtvHelper {
	public static LtvManager ltvManager = null;

	public static void reset() {
		AdManagerHolder.adManager = null;
		ltvManager = null;
	}

	static void ensureManagers(FREContext context) {
		if (AdManagerHolder.adManager == null) {
			AdManagerHolder.adManager = new AdManager(
				context.getActivity());
		}
		if (ltvManager == null) {
			ltvManager = new LtvManager(AdManagerHolder.adManager);
		}
	}

	static void sendConversion(
		FREContext context, int type, String currencyCode
	) {
		ensureManagers(context);
		// A null currencyCode selects the one-argument overload; clearParam runs after either
		// send.
		if (currencyCode == null) {
			ltvManager.sendLtvConversion(type);
		} else {
			ltvManager.sendLtvConversion(type, currencyCode);
		}
		ltvManager.clearParam();
	}
}
