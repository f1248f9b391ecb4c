/*
 * Stand-in for the store side of Google in-app billing v2 (the Play store's IMarketBillingService
 * and its broadcasts), for Robolectric. Billing is supported; a purchase ends cancelled by the user
 * (RESPONSE_CODE 1) unless a test sets paid. Paid: RESPONSE_CODE 0 and IN_APP_NOTIFY, then
 * GET_PURCHASE_INFORMATION answers with PURCHASE_STATE_CHANGED carrying signed data and a
 * StoreKeys signature. Every request with a request id also gets its RESPONSE_CODE broadcast.
 */
package stubs.store;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

public class MarketBillingV2Service extends Service {
    public static final String ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** Only tests set this: true makes purchases end paid. install() resets it. */
    public static volatile boolean paid = false;
    /** Notification ids the app confirmed with CONFIRM_NOTIFICATIONS. */
    public static final List<String> confirmed = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, JSONObject> sOrders = new LinkedHashMap<String, JSONObject>();
    private static long sNextId = 1;
    private static Context sContext;

    private static final IMarketBillingService.Stub BINDER = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            try {
                return answer(request);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /** Registers this service for the app's bind intent (connected inside bindService) and resets it. */
    public static void install(Context context) {
        sContext = context.getApplicationContext();
        paid = false;
        confirmed.clear();
        synchronized (sOrders) {
            sOrders.clear();
        }
        ShadowApplication app = Shadows.shadowOf((Application) sContext);
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, MarketBillingV2Service.class.getName()), BINDER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    private static Bundle answer(Bundle request) throws JSONException {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return response;
        }
        long requestId;
        synchronized (sOrders) {
            requestId = sNextId++;
        }
        response.putLong("REQUEST_ID", requestId);
        if ("REQUEST_PURCHASE".equals(method)) {
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(sContext, (int) requestId,
                    new Intent("stubs.store.CHECKOUT"), PendingIntent.FLAG_IMMUTABLE));
            if (!paid) {
                sendResponseCode(requestId, 1);
                return response;
            }
            String notificationId = "notify-" + requestId;
            JSONObject order = new JSONObject()
                    .put("notificationId", notificationId)
                    .put("orderId", "order-" + requestId)
                    .put("packageName", request.getString("PACKAGE_NAME"))
                    .put("productId", request.getString("ITEM_ID"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
            synchronized (sOrders) {
                sOrders.put(notificationId, order);
            }
            sendResponseCode(requestId, 0);
            sContext.sendBroadcast(appIntent("com.android.vending.billing.IN_APP_NOTIFY")
                    .putExtra("notification_id", notificationId));
        } else if ("GET_PURCHASE_INFORMATION".equals(method) || "RESTORE_TRANSACTIONS".equals(method)) {
            JSONArray orders = new JSONArray();
            synchronized (sOrders) {
                String[] ids = request.getStringArray("NOTIFY_IDS");
                for (String id : ids != null ? ids : sOrders.keySet().toArray(new String[0])) {
                    if (sOrders.containsKey(id)) {
                        orders.put(sOrders.get(id));
                    }
                }
            }
            String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
            sendResponseCode(requestId, 0);
            sContext.sendBroadcast(appIntent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", signedData)
                    .putExtra("inapp_signature", StoreKeys.sign(signedData)));
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            String[] ids = request.getStringArray("NOTIFY_IDS");
            if (ids != null) {
                Collections.addAll(confirmed, ids);
            }
            sendResponseCode(requestId, 0);
        } else {
            response.putInt("RESPONSE_CODE", 5);
        }
        return response;
    }

    private static Intent appIntent(String action) {
        return new Intent(action).setPackage(sContext.getPackageName());
    }

    private static void sendResponseCode(long requestId, int code) {
        sContext.sendBroadcast(appIntent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code));
    }

    /**
     * Plays the system's part for started services: each recorded startService intent that names
     * a service class is run through a fresh instance (create, then onStartCommand). Intents
     * without a class are dropped. Returns how many ran; call again after the main looper idles.
     */
    public static int runStartedServices(Context context) {
        ShadowApplication app = Shadows.shadowOf((Application) context.getApplicationContext());
        List<Intent> intents = new ArrayList<Intent>(app.getAllStartedServices());
        app.clearStartedServices();
        int ran = 0;
        for (Intent intent : intents) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, ++ran);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }
}
