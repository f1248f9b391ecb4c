package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import jp.peldeVan.android.ane.ltv.LtvHelper;
import jp.peldeVan.android.ane.ltv.SendLtvConversionFunction;

/**
 * The extension's context: hands AIR the extension's functions; the runtime gives it the AIR
 * application's activity ({@link #getActivity()}), which the helpers build the ad managers with.
 */
public class PeldeVanContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("sendLtvConversion", new SendLtvConversionFunction());
		return functions;
	}

	/** Drops the ad managers built with this context's activity. */
	@Override
	public void dispose() {
		LtvHelper.reset();
	}
}
