/*
 * Runs a purchase flow for GoogleInAppBillingV3Controller. Each incoming intent, whether delivered
 * at creation or through onNewIntent, carries a PendingIntent under "BUY_INTENT", which dispatch
 * launches for a result. The result returns through onActivityResult and is handed to the
 * controller, and the activity finishes only when the controller reports that it handled the
 * result. If the intent cannot be sent, the controller is told through onPurchaseFinished with
 * code -1004.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RemoteLogger;

/**
 * 
 * This activity launches the Google buy intent and passes the activity result to GoogleInAppBillingV3Controller.
 *
 */
public class GoogleInAppBillingV3Activity extends Activity {
	private static final String TAG = "GoogleInAppBillingV3Activity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MLog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		dispatch(this.getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		MLog.d(TAG, "onNewIntent()");
		dispatch(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When no controller instance exists, the result is neither handled nor passed to super,
		// and the activity is not finished here.
		if (GoogleInAppBillingV3Controller.isCreatedInstance()) {
			if (GoogleInAppBillingV3Controller.getInstance().handleActivityResult(requestCode, resultCode, data)) {
				MLog.d(TAG, "onActivityResult handled by GoogleInAppBillingV3Controller.");
				this.finish(); 
			} else {
				MLog.w(TAG, "could not handle onActivityResult by GoogleInAppBillingV3Controller.");
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private void dispatch(Intent intent) {
		try {
			PendingIntent pendingIntent = intent.getParcelableExtra("BUY_INTENT");
			// Fixed at 0, so handleActivityResult sees request code 0 for every purchase this
			// activity launches.
			int requestCode = 0;
			
			MLog.d(TAG, "Launching buy intent. Request code: " + requestCode);
			RemoteLogger.reportIabV3(intent.getStringExtra("mbgaOrderId"), "03:invokeIAB");
			this.startIntentSenderForResult(pendingIntent.getIntentSender(),
					requestCode, new Intent(), Integer.valueOf(0), Integer
							.valueOf(0), Integer.valueOf(0));
		} catch  (IntentSender.SendIntentException e) {
			MLog.e(TAG, "SendIntentException while launching purchase flow", e);
			if (GoogleInAppBillingV3Controller.isCreatedInstance()) {
				// -1004: failed to send the purchase intent
				GoogleInAppBillingV3Controller.getInstance().onPurchaseFinished(-1004, "Failed to send intent.");
			} else {
				MLog.w(TAG, "GoogleInAppBillingV3Controller is not created yet.");
			}
		}
	}
}
