/*
 * Bridges the SDK's PurchaseController to a store implementation that is reached only by
 * reflection, so nothing here references that class at compile time. A single lazily created
 * instance loads the class through the current Activity's class loader, then obtains its object by
 * invoking the class's static getInstance. Lifecycle and purchase calls each look up the target
 * method by name and exact parameter types on every call, then invoke it on that object. The
 * static helpers at the end pass straight through to the SDK's own singletons for configuration,
 * callbacks, text, activities and logging.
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

/**
 * Forwards store calls to com.ralnevan.android.kr.KRTStoreControllerImpl, loaded by name at run
 * time. If that class or its instance is unavailable, every call only logs, and purchaseItem also
 * reports 503 to its callback.
 */
public class KRTStoreController implements PurchaseController {
    private static String TAG = "KRTStoreController" ;
    /**
     * Created on the first getInstance call and reused afterwards, so the class loading and
     * implementation lookup run once per process.
     */
    private static KRTStoreController sInstance = null;

    /**
     * Stays null unless mImplClass was loaded and its getInstance returned an object; hasImpl()
     * tests only this field.
     */
    private Object mImpl = null;
    private Class<?> mImplClass = null;

    /**
     * Purchase result callback passed through to the implementation; on any failure in this class
     * only onError is called, with code 503.
     */
    public interface OnPurchaseComplete {
        public void onSuccess( int status );
        public void onError(com.ralnevan.android.Error error);
    }

    public static KRTStoreController getInstance(){
        if (sInstance == null) {
            sInstance = new KRTStoreController();
        }
        return sInstance;
    }

    /**
     * Loading must come before instance creation, because createImplInstance returns early while
     * mImplClass is null.
     */
    private KRTStoreController(){
        this.fetchImplClass();
        this.createImplInstance();
    }

    private void fetchImplClass(){
        // An Activity must already be stored as current before the first getInstance call, since
        // its class loader is used here.
        Activity activity = ActivityStorage.getInstance().getCurrent() ;
        ClassLoader loader = activity.getClassLoader() ;
        try {
            this.mImplClass = loader.loadClass( "com.ralnevan.android.kr.KRTStoreControllerImpl" );
        } catch (ClassNotFoundException e){
            // The exception is only logged, leaving mImplClass null and the controller without an
            // implementation.
            MLog.e(TAG, "Implementation class is not found.", e);
        }
    }

    private boolean hasImpl(){
        return this.mImpl != null ;
    }

    private void createImplInstance(){
        if (this.mImplClass == null) {
            return ;
        }
        // define getInstance() method.
        Method getInstance ;
        try {
            // getMethod finds only a public method with no parameters, inherited ones included.
            getInstance = this.mImplClass.getMethod("getInstance");
        } catch (Exception e){
            MLog.e(TAG, "cannot get \"getInstance\" method.", e);
            return ;
        }
        try {
            // The null receiver works because getInstance is invoked as a static method; any
            // failure, including an exception thrown inside it, leaves mImpl null.
            this.mImpl = getInstance.invoke( null );
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"getInstance\" method.", e);
        }

    }

    public void initialize(Activity activity) {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at initialize()");
            return ;
        }

        // define initialize() method.
        Method m ;
        try {
            // The parameter type must be exactly Activity; a method declared with a subclass
            // parameter would not match and would only be logged.
            m = this.mImplClass.getMethod("initialize", Activity.class);
        } catch (Exception e){
            MLog.e(TAG, "cannot get \"initialize\" method.", e);
            return ;
        }
        try {
            m.invoke(mImpl, activity);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"initialize\" method.", e);
        }
    }

    public void onRestart() {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at onRestart()");
            return ;
        }

        // define onRestart() method.
        Method m ;
        try {
            m = this.mImplClass.getMethod("onRestart");
        } catch (Exception e){
            MLog.e(TAG, "cannot get \"onRestart\" method.", e);
            return ;
        }
        try {
            m.invoke(mImpl);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"onRestart\" method.", e);
        }
    }

    public void onStop() {
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at onStop()");
            return ;
        }

        // define onStop() method.
        Method m ;
        try {
            m = this.mImplClass.getMethod("onStop");
        } catch (Exception e){
            MLog.e(TAG, "cannot get \"onStop\" method.", e);
            return ;
        }
        try {
            m.invoke(mImpl);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"onStop\" method.", e);
        }
    }

    /**
     * A callback is notified of failure on three paths: no implementation, no matching method, or
     * a failed invocation.
     */
    public void purchaseItem(String accessToken, String productId, String cpTransactionId, String cost, String bpIp, int bpPort, OnPurchaseComplete callback){
        if (!hasImpl()) {
            MLog.e(TAG, "There is no impl at purchaseItem()");
            // fail safe.
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503,"service unavailable"));
            }
            return ;
        }

        // define purchaseItem() method.
        Method m ;
        try {
            // The signature must match exactly, including primitive int for the port and this
            // nested OnPurchaseComplete type, or the lookup throws NoSuchMethodException.
            m = this.mImplClass.getMethod(
                    "purchaseItem",
                    String.class, String.class, String.class, String.class,
                    String.class, int.class,
                    OnPurchaseComplete.class);
        } catch (Exception e){
            MLog.e(TAG, "cannot get \"purchaseItem\" method.", e);
            // fail safe.
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503,"service unavailable"));
            }
            return ;
        }
        try {
            m.invoke(mImpl, accessToken, productId, cpTransactionId, cost, bpIp, bpPort, callback);
        } catch (Exception e) {
            MLog.e(TAG, "cannot invoke \"purchaseItem\" method.", e);
            // fail safe.
            if (callback != null) {
                callback.onError(new com.ralnevan.android.Error(503,"service unavailable"));
            }
        }
    }



    public static String getIabApiUrl() throws SDKException {
        // Propagates the SDKException from ServerConfig to the caller rather than handling it
        // here.
        return ServerConfig.getInstance().getIabApiUrl();
    }

    public static int pushCallback(OnPurchaseComplete callback){
        // Returns the int id the registry assigns to the stored callback.
        return CallbackRegistry.getInstance().push(callback);
    }

    /**
     * Delegates removal by id to the registry and returns whatever it holds as a plain Object, so
     * the caller must cast it.
     */
    public static Object popCallback(String callbackId){
        return CallbackRegistry.getInstance().pop(callbackId);
    }

    public static Object getCallback(String callbackId){
        return CallbackRegistry.getInstance().get(callbackId);
    }

    public static String getText(String key) {
        return Text.getText(key);
    }

    public static Activity getCurrentActivity(){
        return ActivityStorage.getInstance().getCurrent();
    }

    public static Activity getForegroundActivity(){
        // Unlike getCurrentActivity, which backs the class loader lookup, this asks the storage
        // for its foreground Activity.
        return ActivityStorage.getInstance().getForeground();
    }

    public static JSONObject loadDevelopmentConfig(){
        return Ralnevan.loadDevelopmentConfig();
    }

    /**
     * These overloads forward each level to MLog unchanged, with tag and text supplied by the
     * caller.
     */
    public static void loge(String tag, String text){
        MLog.e(tag, text);
    }
    public static void loge(String tag, String text, Exception e){
        MLog.e(tag, text, e);
    }
    public static void logw(String tag, String text){
        MLog.w(tag, text);
    }
    public static void logw(String tag, String text, Exception e){
        MLog.w(tag, text, e);
    }
    public static void logi(String tag, String text){
        MLog.i(tag, text);
    }
    public static void logd(String tag, String text){
        MLog.d(tag, text);
    }
    public static void logv(String tag, String text){
        MLog.v(tag, text);
    }

}
