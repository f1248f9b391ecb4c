package jp.peldeVan.android.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;

/**
 * The extension's context: carries the AIR application's activity to the helpers.
 */
public class PeldeVanContext extends FREContext {
	private final Activity mActivity;

	public PeldeVanContext(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The activity the ad managers are built with.
	 */
	public Activity getActivity() {
		return mActivity;
	}
}
