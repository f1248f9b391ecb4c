/*
 * Contract for a purchase component: set up with an Activity, then notified on restart and stop.
 */
package com.ralnevan.android;

import android.app.Activity;

public interface PurchaseController {
    public void initialize(Activity activity);
    public void onRestart();
    public void onStop();
}
