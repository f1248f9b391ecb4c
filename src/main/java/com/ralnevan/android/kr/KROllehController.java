/*
 * Forwards purchase and lifecycle calls through reflection to a class that is loaded by name at
 * run time. The singleton constructor loads that class with the current activity's class loader
 * and obtains the class's own singleton through its static getInstance. Each forwarding method
 * checks that instance, looks up the target method by name and parameter types, and invokes it. On
 * any failure it logs and returns, and purchaseItem also reports error 503 to its callback. The
 * static helpers wrap shared SDK services (server configuration, the callback registry, text
 * lookup, current activities and logging) behind this class.
 */
package com.ralnevan.android.kr;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.PurchaseController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class KROllehController implements PurchaseController {
    private static String TAG = "KROllehController";

    private static KROllehController sInstance = null;
    /**
     * The implementation's singleton. It is null when class loading or getInstance failed, and
     * every forwarding method checks it through hasImpl.
     */
    private Object mImpl = null;
    /**
     * The loaded implementation class. When it is null, createImplInstance returns at once and
     * mImpl stays null.
     */
    private Class<?> mImplClass = null;

    /**
     * Returns the KROllehController singleton, creating it on first use.
     */
    public static KROllehController getInstance() {
        // The first call also does the class lookup, so ActivityStorage must already hold a
        // current activity. The instance is kept even if the lookup failed, so a missing
        // implementation is not retried later.
        if (sInstance == null) {
            sInstance = new KROllehController();
        }
        return sInstance;
    }

    private KROllehController() {
        // The order matters: createImplInstance needs the mImplClass that fetchImplClass sets.
        fetchImplClass();
        createImplInstance();
    }

    /**
     * The callback handed through unchanged to the implementation's purchaseItem. onSuccess
     * receives an int item id and onError receives an Error.
     */
    public interface OnPurchaseComplete {
        void onSuccess(final int itemId);

        void onError(final com.ralnevan.android.Error error);
    }

    private void fetchImplClass() {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        ClassLoader classLoader = activity.getClassLoader();
        try {
            // Loading by name means the class is not referenced at compile time. A
            // ClassNotFoundException is only logged and leaves mImplClass null.
            mImplClass = classLoader.loadClass("com.ralnevan.android.kr.KROllehControllerImpl");

        } catch (ClassNotFoundException e) {
            MLog.e(TAG, "Implementation class is not found.", e);
        }
    }

    private boolean hasImpl() {
        return mImpl != null;
    }

    private void createImplInstance() {
        if (mImplClass == null) {
            return;
        }
        Method method = null;
        try {
            // getInstance is looked up as a public no-argument method. It is invoked with a null
            // target below, so it has to be static.
            method = mImplClass.getMethod("getInstance");
        } catch (Exception e) {
            MLog.e(TAG, "cannot get \"getInstance\" method.", e);
            return;
        }
        try {
            mImpl = method.invoke(null);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"getInstance\" method.", e);
            return;
        }
    }

    @Override
    public void initialize(Activity activity) {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at initialize()");
            return;
        }
        Method method = null;
        try {
            // Each call looks the method up again by name and exact parameter types, so a
            // signature mismatch in the implementation shows up only as this logged error at run
            // time.
            method = mImplClass.getMethod("initialize", Activity.class);
        } catch (Exception e) {
            MLog.e(TAG, "cannot get \"initialize\" method.", e);
            return;
        }
        try {
            method.invoke(mImpl, activity);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"initialize\" method.", e);
            return;
        }
    }

    @Override
    public void onRestart() {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at onRestart()");
            return;
        }
        Method method = null;
        try {
            method = mImplClass.getMethod("onRestart");
        } catch (Exception e) {
            MLog.e(TAG, "cannot get \"onRestart\" method.", e);
            return;
        }
        try {
            method.invoke(mImpl);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"onRestart\" method.", e);
            return;
        }
    }

    @Override
    public void onStop() {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at onStop()");
            return;
        }
        Method method = null;
        try {
            method = mImplClass.getMethod("onStop");
        } catch (Exception e) {
            MLog.e(TAG, "cannot get \"onStop\" method.", e);
            return;
        }
        try {
            method.invoke(mImpl);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"onStop\" method.", e);
            return;
        }
    }

    /**
     * Request purchase
     * 
     * @param userId
     *            The user id.
     * @param appId
     *            The app id.
     * @param ollehAppId
     *            The olleh app id.
     * @param digitalItemId
     *            The digital item id.
     * @param onComplete
     *            The callback to be called when purchase is completed.
     */
    public void purchaseItem(final String userId, final String appId, final String ollehAppId,
            final String digitalItemId, final OnPurchaseComplete onComplete) {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at purchaseItem()");
            // Unlike the lifecycle calls, a purchase that cannot be forwarded is always reported
            // to the caller when a callback was given. Every failure path sends error 503 "service
            // unavailable".
            if (onComplete != null) {
                onComplete.onError(new com.ralnevan.android.Error(503, "service unavailable"));
            }
            return;
        }
        Method method = null;
        try {
            method = mImplClass.getMethod("purchaseItem", String.class, String.class, String.class, String.class,
                    OnPurchaseComplete.class);
        } catch (Exception e) {
            MLog.e(TAG, "cannot get \"purchaseItem\" method.", e);
            if (onComplete != null) {
                onComplete.onError(new com.ralnevan.android.Error(503, "service unavailable"));
            }
            return;
        }
        try {
            // An exception thrown inside the implementation's purchaseItem arrives wrapped by
            // reflection and takes the same 503 path as a lookup failure.
            method.invoke(mImpl, userId, appId, ollehAppId, digitalItemId, onComplete);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"purchaseItem\" method.", e);
            if (onComplete != null) {
                onComplete.onError(new com.ralnevan.android.Error(503, "service unavailable"));
            }
            return;
        }
    }

    /*
     * Static utility methods.
     */
    public static String getIabApiUrl() throws SDKException {
        return ServerConfig.getInstance().getIabApiUrl();
    }

    /**
     * Stores the callback in the shared registry and returns its int key. popCallback and
     * getCallback take that key in string form.
     */
    public static int pushCallback(OnPurchaseComplete onComplete) {
        return CallbackRegistry.getInstance().push(onComplete);
    }

    public static Object popCallback(String id) {
        return CallbackRegistry.getInstance().pop(id);
    }

    public static Object getCallback(String id) {
        return CallbackRegistry.getInstance().get(id);
    }

    public static String getText(String text) {
        return Text.getText(text);
    }

    public static Activity getCurrentActivity() {
        return ActivityStorage.getInstance().getCurrent();
    }

    public static Activity getForegroundActivity() {
        return ActivityStorage.getInstance().getForeground();
    }

    public static JSONObject loadDevelopmentConfig() {
        return Ralnevan.loadDevelopmentConfig();
    }

    /**
     * These logging wrappers pass straight to MLog, so the activities in this package log through
     * this class.
     */
    public static void loge(final String tag, final String msg) {
        MLog.e(tag, msg);
    }

    public static void loge(final String tag, final String msg, final Exception ex) {
        MLog.e(tag, msg, ex);
    }

    public static void logw(final String tag, final String msg) {
        MLog.w(tag, msg);
    }

    public static void logw(final String tag, final String msg, final Exception ex) {
        MLog.w(tag, msg, ex);
    }

    public static void logi(final String tag, final String msg) {
        MLog.i(tag, msg);
    }

    public static void logd(final String tag, final String msg) {
        MLog.d(tag, msg);
    }

    public static void logv(final String tag, final String msg) {
        MLog.v(tag, msg);
    }

}
