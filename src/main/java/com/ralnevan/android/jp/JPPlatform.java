/*
 * Acts as the JP regional platform object. On construction it picks the purchase controllers that
 * match the market code, initializes each with the activity, and creates the community button
 * singleton. The activity lifecycle methods pass each event by name to every controller through
 * reflection, so a controller needs only a public method of that name taking an Activity or
 * nothing. The community and profile methods open the dashboard activity with a random response ID
 * and a receiver that calls the caller's onDismiss only for a broadcast carrying that ID.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.PurchaseController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPPlatform implements Platform.Regional {
	static final String PORTAL_DOWNLOAD_URL = "/_ralnevan_portal_dl?_from=nativesdk";
	static final String PORTAL_URL_DASHBOARD = "/dashboard";

	/**
	 * Filled once by initializeBilling; it stays empty for market codes without a case, and the
	 * lifecycle forwarding then does nothing.
	 */
	private List<PurchaseController> mPurchaseControllers;

	private static final String TAG = "JPPlatform";

	public JPPlatform(Activity activity) {
		MLog.v(TAG, "constructor of JPPlatform called");
		
        initializeBilling(activity);
        
        // initialize CommunityButtonController singleton
        CommunityButtonController.createInstance(activity);
	}
	
	private void initializeBilling(Activity activity) {
		mPurchaseControllers = new ArrayList<PurchaseController>();
		
		// The first two market codes each get both Google billing controllers, and the two store
		// codes get one singleton each; any other code leaves the list empty.
		switch (Ralnevan.getMarketCode()) {
		case GOOGLE_ANDROID_MARKET:
			mPurchaseControllers.add(GoogleInAppBillingController.createInstance());
			mPurchaseControllers.add(GoogleInAppBillingV3Controller.createInstance());
			break;
		case DAUM:
			mPurchaseControllers.add(GoogleInAppBillingController.createInstance());
			mPurchaseControllers.add(GoogleInAppBillingV3Controller.createInstance());
			break;
		case SK_TSTORE:
			KRTStoreController tstoreCtrl = KRTStoreController.getInstance();
			mPurchaseControllers.add(tstoreCtrl);
			break;
		case OLLEH:
			mPurchaseControllers.add(KROllehController.getInstance());
			break;

		default:
			break;
		} 
		
		// Controllers are initialized only after the list is complete, in the order they were
		// added.
		for (PurchaseController controller : mPurchaseControllers) {
			controller.initialize(activity);
		}
	}

	/**
	 * Looks up public methods only, inherited ones included, with exactly these parameter types; a
	 * missing or blocked method gives null instead of an exception.
	 */
	private static Method getMethod(Object object, String methodName, Class<?>... parameterTypes) {
		Method method;
		try {
			method = object.getClass().getMethod(methodName, parameterTypes);
		} catch (SecurityException|NoSuchMethodException e) {
			MLog.d(TAG, "cannot find " + methodName);
			method = null;
		}
		return method;
	}

	/**
	 * Tries the overload taking an Activity first and falls back to a no-argument one; if neither
	 * exists nothing happens. An exception thrown inside the controller arrives wrapped in
	 * InvocationTargetException and is only logged, so the caller's loop goes on to the next
	 * controller.
	 */
	private static void invokeLifecycleMethod(Activity activity, PurchaseController ctrl, String methodName) {
		try {
			Method method = getMethod(ctrl, methodName, Activity.class);
			if (method != null) {
				method.invoke(ctrl, activity);
			} else {
				method = getMethod(ctrl, methodName);
				if (method != null) {
					method.invoke(ctrl);
				}
			}
		} catch (SecurityException|IllegalAccessException|InvocationTargetException e) {
			MLog.d(TAG, "cannot invoke " + methodName);
		}
	}
	
	public void activityOnCreate(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onCreate");
		}
	}
	
	public void activityOnStart(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onStart");
		}
	}

	public void activityOnResume(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onResume");
		}
	}

	public void activityOnPause(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onPause");
		}
	}
	
	/**
	 * Besides the controllers, a restart also reaches LoginController; if it is not ready the
	 * error is logged and ignored.
	 */
	public void activityOnRestart(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onRestart");
		}
        
		try {
			LoginController.getInstance().onRestart();
		} catch (SDKException e) {
			MLog.e(TAG, "LoginController is not ready.");
		}
	}

	public void activityOnDestroy(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onDestroy");
		}
	}

	public void activityOnStop(Activity activity) {
		// pass through lifecycle method event to the purchase controller.
		for (PurchaseController ctrl : mPurchaseControllers) {
			invokeLifecycleMethod(activity, ctrl, "onStop");
		}
	}

	public void launchPortalApp(Service.OnDialogComplete onComplete) throws SDKException {
		showCommunityUI(onComplete, false);
	}

	public void showCommunityUIFromCommunityButton(Service.OnDialogComplete onComplete) throws SDKException {
		showCommunityUI(onComplete, true);
	}

	/**
	 * The random response ID ties the dashboard's reply to this call, so a broadcast for another
	 * dashboard does not dismiss this caller's callback; a null onComplete makes the receiver do
	 * nothing.
	 */
	private void showCommunityUI(Service.OnDialogComplete onComplete, boolean fromCommunityButton) {
        final String responseId = UUID.randomUUID().toString();

        final Service.OnDialogComplete dialogCallback = onComplete;
        BroadcastReceiver receiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		String receivedId = intent.getStringExtra("response_id");
        		if (responseId.equals(receivedId) && dialogCallback != null) {
        			dialogCallback.onDismiss();
        		}
        	}
        };

        String url = null;
        
		// Only the community button passes a URL; otherwise url stays null for openDashboard.
		// Example: isNotificationBadgeVisible() returning 0 gives badge=1, and any other value
		// gives badge=0. If ServerConfig throws, the stack trace is printed and url stays null.
		if (fromCommunityButton) {
			String nBadgeVisible =
					(CommunityButtonController.getInstance().isNotificationBadgeVisible() == 0) ?
							"1" : "0";
			try {
				url = ServerConfig.getInstance().getWebUrl() + "/_dashboard?badge=" + nBadgeVisible;
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}

		RalnevanDashboardActivity.openDashboard(responseId, url, null, receiver);
	}

	public void openUserProfile(String ralnevanUserId, Service.OnDialogComplete onComplete) throws SDKException {
		openUserProfileWithDashboard(ralnevanUserId, onComplete);
	}

	/**
	 * Uses the same response-ID receiver as showCommunityUI, but here an SDKException from
	 * ServerConfig propagates to the caller instead of being caught.
	 */
	public void openUserProfileWithDashboard(String ralnevanUserId, Service.OnDialogComplete onComplete) throws SDKException {
        final String responseId = UUID.randomUUID().toString();

        final Service.OnDialogComplete dialogCallback = onComplete;
        BroadcastReceiver receiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		String receivedId = intent.getStringExtra("response_id");
        		if (responseId.equals(receivedId) && dialogCallback != null) {
        			dialogCallback.onDismiss();
        		}
        	}
        };
        
		String url = ServerConfig.getInstance().getWebUrl() + "/_u?u=" + ralnevanUserId;
		RalnevanDashboardActivity.openDashboard(responseId, url, null, receiver);
	}

}
