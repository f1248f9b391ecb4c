/*
 * Stand-in for the store side of Google in-app billing v3 (the Play store's IInAppBillingService
 * and its checkout screen), for Robolectric. v3 "inapp" billing is supported; a checkout ends
 * cancelled (RESULT_CANCELED, RESPONSE_CODE 1) unless a test sets paid. Paid: the purchase is owned
 * until consumed, and the checkout returns RESULT_OK with INAPP_PURCHASE_DATA and a StoreKeys
 * signature in INAPP_DATA_SIGNATURE.
 */
package stubs.store;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class InAppBillingV3Service extends Service {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** Only tests set this: true makes checkouts end paid. install() resets it. */
    public static volatile boolean paid = false;
    /** Purchase tokens the app consumed. */
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());

    /** Owned, unconsumed purchases: token -> {sku, purchase data, signature}. */
    private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
    private static long sNextId = 1;
    private static Context sContext;
    private static PendingIntent sBuyIntent;
    private static int sResultCode;
    private static Intent sResult;

    private static final IInAppBillingService.Stub BINDER = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            try {
                return buyIntent(packageName, sku, payload);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (sOwned) {
                for (String[] owned : sOwned.values()) {
                    skus.add(owned[0]);
                    data.add(owned[1]);
                    signatures.add(owned[2]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (sOwned) {
                if (sOwned.remove(purchaseToken) == null) {
                    return 8;
                }
            }
            consumed.add(purchaseToken);
            return 0;
        }
    };

    /** Registers this service for the app's bind intent (connected inside bindService) and resets it. */
    public static void install(Context context) {
        sContext = context.getApplicationContext();
        paid = false;
        consumed.clear();
        synchronized (sOwned) {
            sOwned.clear();
        }
        sBuyIntent = null;
        ShadowApplication app = Shadows.shadowOf((Application) sContext);
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, InAppBillingV3Service.class.getName()), BINDER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    /** An owned, unconsumed sku answers 7 (already owned). The checkout's result is fixed here. */
    private static synchronized Bundle buyIntent(String packageName, String sku, String payload) throws JSONException {
        Bundle bundle = new Bundle();
        synchronized (sOwned) {
            for (String[] owned : sOwned.values()) {
                if (owned[0].equals(sku)) {
                    bundle.putInt("RESPONSE_CODE", 7);
                    return bundle;
                }
            }
        }
        long id = sNextId++;
        sBuyIntent = PendingIntent.getActivity(sContext, (int) id, new Intent("stubs.store.CHECKOUT"),
                PendingIntent.FLAG_IMMUTABLE);
        sResult = new Intent();
        if (paid) {
            String token = "token-" + id;
            String data = new JSONObject()
                    .put("orderId", "GPA." + id)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token)
                    .toString();
            String signature = StoreKeys.sign(data);
            synchronized (sOwned) {
                sOwned.put(token, new String[] { sku, data, signature });
            }
            sResultCode = Activity.RESULT_OK;
            sResult.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } else {
            sResultCode = Activity.RESULT_CANCELED;
            sResult.putExtra("RESPONSE_CODE", 1);
        }
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", sBuyIntent);
        return bundle;
    }

    /**
     * Plays the system and the checkout screen: when the next started activity carries the buy
     * intent, starts it, and answers the intent sender it launched with the checkout's result.
     * Returns that activity, or null (nothing consumed) when the next started activity is another.
     */
    public static Activity runCheckout(Context context) {
        ShadowApplication app = Shadows.shadowOf((Application) context.getApplicationContext());
        Intent started = app.peekNextStartedActivity();
        if (sBuyIntent == null || started == null || started.getComponent() == null
                || started.getExtras() == null || !started.getExtras().containsKey("BUY_INTENT")) {
            return null;
        }
        app.getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, started).setup().get();
            ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
            if (request != null) {
                sBuyIntent = null;
                Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, sResultCode, sResult);
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
