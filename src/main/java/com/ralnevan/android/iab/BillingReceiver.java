/*
 * Maps each of three store billing broadcast actions to its matching RalnevanBillingService
 * action. It then starts that service with the broadcast's extras. Any other action is only
 * logged, and nothing is started.
 */
package com.ralnevan.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.utils.MLog;

/**
 * Receives the store's in-app billing broadcasts and hands each, with its extras, to
 * RalnevanBillingService under the service's own action.
 */
public class BillingReceiver extends BroadcastReceiver
{
    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        MLog.d(TAG, "received " + action);
        if (Consts.ACTION_NOTIFY.equals(action)) {
            forward(context, intent, Consts.ACTION_GET_PURCHASE_INFORMATION);
        } else if (Consts.ACTION_MARKET_RESPONSE_CODE.equals(action)) {
            forward(context, intent, Consts.ACTION_RESPONSE_CODE);
        } else if (Consts.ACTION_MARKET_PURCHASE_STATE_CHANGED.equals(action)) {
            forward(context, intent, Consts.ACTION_PURCHASE_STATE_CHANGED);
        } else {
            MLog.w(TAG, "unexpected action: " + action);
        }
    }

    private void forward(Context context, Intent received, String action)
    {
        Intent intent = new Intent(action);
        // setClass makes the intent explicit, so only RalnevanBillingService gets it, not any
        // service that handles the action.
        intent.setClass(context, RalnevanBillingService.class);
        // putExtras copies every extra of the broadcast, so the notification id, request id,
        // response code, signed data and signature reach onStart under their original keys.
        intent.putExtras(received);
        context.startService(intent);
    }
}
