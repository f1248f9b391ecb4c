/*
 * Holds the process-wide SDK state for one Android app: device identity, app version, region,
 * market code, per-activity listeners and ad conversion tracking. initialize runs __initialize on
 * the UI thread and blocks until it returns. That step fills the device fields, installs
 * region-specific text, server config and dialog controllers, picks the Regional delegate and
 * finally marks the instance ready. Lifecycle and portal calls are forwarded to that delegate, so
 * they need initialize to have run first. Listener lookups follow the activity held by
 * ActivityStorage, and stopping an activity drops its listeners.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;

import com.ralnevan.android.analytics.EventBase;
import com.ralnevan.android.analytics.HeartbeatController;
import com.ralnevan.android.analytics.SessionHeartbeatReporter;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.JPConfirmDialogController;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.JPPlatform;
import com.ralnevan.android.jp.JPServerConfig;
import com.ralnevan.android.jp.JPText;
import com.ralnevan.android.jp.JPWebDialogController;
import com.ralnevan.android.kr.KRServerConfig;
import com.ralnevan.android.kr.KRText;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Crypt;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;
import com.ralnevan.android.utils.UserAgentConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.peldeVan.android.AdManager;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Android specific platform implementation.
 * attention! this implementation depends on existence of {@code given activity} .
 */
public class Platform {
    /**
     * Sentinel telling getBucketId that no bucket is forced, so it hashes the device id instead;
     * because it is -1, forceSetBucketID(-1) also clears a forced value.
     */
    private static final int ForcedBucketUnsetIndex = -1;

    /**
     * Region-specific half of the platform; Platform keeps one implementation in mRegional and
     * forwards lifecycle and community UI calls to it unchanged.
     */
    public interface Regional {
        /**
         * Call from {@code Activity#onCreate(Bundle)} method.
         *
         * @param activity
         */
        public void activityOnCreate(Activity activity);

        /**
         * Call from {@code Activity#onStart()} method.
         *
         * @param activity
         */
        public void activityOnStart(Activity activity);

        /**
         * Call from {@code Activity#onResume()} method.
         *
         * @param activity
         */
        public void activityOnResume(Activity activity);

        /**
         * Call from {@code Activity#onPause()} method.
         *
         * @param activity
         */
        public void activityOnPause(Activity activity);

        /**
         * Call from {@code Activity#onStop()} method.
         *
         * @param activity
         */
        public void activityOnStop(Activity activity);

        /**
         * Call from {@code Activity#onRestart()} method.
         *
         * @param activity
         */
        public void activityOnRestart(Activity activity);

        /**
         * Call from {@code Activity#onDestroy()} method.
         *
         * @param activity
         */
        public void activityOnDestroy(Activity activity);

        /**
         * Launch portal app.
         *
         * @param listener
         * @throws com.ralnevan.android.lang.SDKException
         */
        public void launchPortalApp(Service.OnDialogComplete listener)
                throws SDKException;

        /**
         * @param listener
         * @throws com.ralnevan.android.lang.SDKException
         */
        public void showCommunityUIFromCommunityButton(
                Service.OnDialogComplete listener) throws SDKException;

        /**
         * @param listener
         * @throws com.ralnevan.android.lang.SDKException
         */
        public void openUserProfile(String userId, Service.OnDialogComplete listener)
                throws SDKException;
    }

    private static final String TAG = "Platform";
    /**
     * Shared instance; createInstance replaces it on every call, so a second call starts over with
     * empty state and initialize must run again.
     */
    private static Platform sInstance = null;
    /**
     * Set false early in __initialize and true as its last step, so it reads true only after a
     * full initialization pass.
     */
    private boolean mIsReady;
    private String mMacAddress;
    /**
     * Filled by calcDeviceId from the telephony id, else the MAC address, else a fixed fallback
     * string; getBucketId hashes it.
     */
    private String mDeviceId;
    private String mCarrier;
    private String mAppId;
    private int mAppVersion;
    private String mAppVersionName;
    private String mAndroidId;
    /**
     * The activity passed to initialize; initializeSessionHeartbeat takes its application context
     * from here rather than from its own argument.
     */
    private Activity mActivity;
    private Ralnevan.ServerMode mServerMode;
    private Ralnevan.Region mRegion;
    private Regional mRegional;
    /**
     * Maps each activity to its listener set; created in __initialize, so the listener methods
     * must not be called before initialize.
     */
    private HashMap<Activity, Set<Ralnevan.PlatformListener>> mListeners;
    private SessionHeartbeatReporter mShbReporter = null;
    /**
     * 0 means login is required and 1 means play is allowed without login; only
     * loadPlayableWithoutLoginConfig or setPlayableWithoutLogin change it.
     */
    private int mPlayableWithoutLogin = 0;
    private int mForcedBucketId = ForcedBucketUnsetIndex;

    /**
     * Starts as RALNEVAN and is replaced by calcMarketCode during initialization.
     */
    private Ralnevan.MarketCode mMarketCode = Ralnevan.MarketCode.RALNEVAN;

    /**
     * Created only for the JP region in PRODUCTION or RESERVED0 mode; while it is null both ad
     * methods do nothing.
     */
    private AdManager mAdManager = null;
    /**
     * Set after the first successful conversion call so that sendConversionForAd reports at most
     * once per instance.
     */
    private boolean mSentConversion = false;
    /**
     * Set at the start of __initialize; getPlatformListeners checks it before touching mListeners.
     */
    private boolean mDidCalledInitialize = false;

    /**
     * Package-private, so code outside this package obtains the object through createInstance.
     */
    Platform() {
    }

    public static Platform createInstance() {
        sInstance = new Platform();
        return sInstance;
    }

    public static boolean isCreatedInstance() {
        return (sInstance != null);
    }

    /**
     * When createInstance has not run, this logs a warning with a fresh exception for its stack
     * trace and returns null.
     */
    public static Platform getInstance() {

        if (sInstance == null) {
            MLog.w(TAG, "Platform's instance is not created yet.",
                    new IllegalStateException());
        }
        return sInstance;
    }

    /*
     * Android Resouce getter. view must have their ids. but other kind of
     * resources does not have their ids. such case you need to use these
     * methods.
     */
    public int getSplashLayoutId() {
        return getResourceId("ralnevan_splash", "layout");
    }

    public int getCloseButtonId() {
        return getResourceId("ralnevan_close", "drawable");
    }

    public int getCoinBlueId() {
        return getResourceId("ralnevan_coin_blue", "drawable");
    }

    public int getCoinWhiteId() {
        return getResourceId("ralnevan_coin_white", "drawable");
    }

    /**
     * Looks the resource up by name and type in the package of the activity held by
     * ActivityStorage, which must be set. getIdentifier yields 0 for a missing resource; that is
     * logged and returned as is, so all four getters above return 0 when the resource is absent.
     */
    private int getResourceId(final String name, final String type) {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        int id = activity.getResources().getIdentifier(name, type,
                activity.getPackageName());
        if (id == 0) {
            MLog.w(TAG, "Could not found resource id for " + name + ":" + type
                    + ":" + activity.getPackageName());
        }
        return id;
    }

    public void initialize(final Activity activity, final String appId,
                           final Ralnevan.Region region, final Ralnevan.ServerMode serverMode,
                           final String consumerKey, final String consumerSecret,
                           final boolean showSplashScreen, final JSONObject developmentConfig) {
        // Runs the initialization on the UI thread and waits for it to finish.
        try {
            // One-count latch released by the UI runnable; await holds the calling thread until
            // __initialize returns. When called on the UI thread, runOnUiThread runs the runnable
            // at once, so await returns immediately.
            final CountDownLatch latch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    __initialize(activity, appId, region, serverMode, consumerKey,
                            consumerSecret, showSplashScreen, developmentConfig);
                    latch.countDown();
                }
            });
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt only prints the trace, and the method returns even though __initialize
            // may still be pending on the UI thread.
            e.printStackTrace();
        }
    }

    private void __initialize(final Activity activity, final String appId,
                              Ralnevan.Region region, final Ralnevan.ServerMode serverMode,
                              final String consumerKey, final String consumerSecret,
                              final boolean showSplashScreen, final JSONObject developmentConfig) {

        // Fields are assigned first because the helper calls below read them, for example
        // registerForRemoteNotification reads mServerMode and mRegion.
        mActivity = activity;
        mAppId = appId;
        mServerMode = serverMode;
        mRegion = region;
        mDidCalledInitialize = true;

        // For other regions only an error is logged and no Text instance is installed here.
        switch (region) {
            case JP:
                Text.setInstance(JPText.createInstance());
                break;
            case KR:
                Text.setInstance(KRText.createInstance());
                break;
            default:
                MLog.e(TAG, "unknown region:" + region);
                break;
        }

        // calcMacAddress must precede calcDeviceId, which falls back to mMacAddress when there is
        // no telephony id.
        calcMacAddress(activity);
        calcDeviceId(activity);
        calcCarrier(activity);
        calcAppVersion(activity);
        calcMarketCode(activity, region);
        calcAndroidId(activity);
        // This and loadPlayableWithoutLoginConfig read the activity from ActivityStorage, not the
        // activity argument, so ActivityStorage must already hold one; the second also calls
        // getInstance, so createInstance must have produced this object.
        registerForRemoteNotification();
        loadPlayableWithoutLoginConfig();
        BalanceController.createInstance();

        // A fresh map discards listeners registered under any earlier initialize call.
        mListeners = new HashMap<Activity, Set<Ralnevan.PlatformListener>>();
        // JP and KR both get a JPPlatform delegate; any other region leaves mRegional unset, so
        // the forwarding methods below need JP or KR.
        switch (region) {
            case JP:
                mRegional = new JPPlatform(activity);
                break;
            case KR:
                mRegional = new JPPlatform(activity);
                break;
            default:
                MLog.e(TAG, "unknown region:" + region);
                break;
        }
        // Kept false while the rest of setup runs; setReady(true) at the end flips it.
        mIsReady = false;

        final Session session = Session.createInstance();
        session.setConsumer(consumerKey, consumerSecret);

        // The ServerConfig installed here is what isJP, isKR, isUS, getCustomUrlScheme and
        // sendConversionForAd later read the region and URLs from.
        switch (region) {
            case JP:
                final JPServerConfig serverConfig = new JPServerConfig();
                serverConfig.setServerMode(serverMode);
                ServerConfig.setInstance(serverConfig);
                break;
            case KR:
                final KRServerConfig krServerConfig = new KRServerConfig();
                krServerConfig.setServerMode(serverMode);
                ServerConfig.setInstance(krServerConfig);
                break;
            default:
                MLog.e(TAG, region.name() + " is not implemented yet.");
                break;
        }
        // The development hosts apply before the login controller, whose constructor sends the
        // launch report, and before the heartbeat, which reads the analytics URL.
        Ralnevan.loadHostConfigForDevelopment(region, serverMode, developmentConfig);

        // An SDKException from any constructor skips the remaining controllers in this block, so a
        // failed login controller also leaves the confirm and web dialog controllers unset; the
        // error is only logged.
        if (region == Ralnevan.Region.JP || region == Ralnevan.Region.KR) {
            try {
                final JPLoginController loginController = new JPLoginController();
                loginController.setConsumerInfo(consumerKey, consumerSecret);
                // The splash uses the layout named ralnevan_splash; when it is missing
                // getSplashLayoutId returns 0.
                if (showSplashScreen) {
                    loginController.showSplashScreen(Platform.getInstance()
                            .getSplashLayoutId());
                }
                LoginController.setInstance(loginController);

                final JPConfirmDialogController confirm = new JPConfirmDialogController();
                ConfirmDialogController.setInstance(confirm);

                final JPWebDialogController webDialog = new JPWebDialogController();
                WebDialogController.setInstance(webDialog);
            } catch (SDKException e) {
                MLog.e(TAG, "initialize error:", e);
            }

            // Advertisement conversion tracking is only used for JP production servers.
            if (region == Ralnevan.Region.JP) {
                if (serverMode == Ralnevan.ServerMode.PRODUCTION ||
                        serverMode == Ralnevan.ServerMode.RESERVED0) {
                    mAdManager = new AdManager(activity);
                }
            }
        } else {
            MLog.e(TAG, "Region:" + region.name() + " is not implemented yet.");
        }

        //output commonly used log.
        MLog.i(TAG, "Client Type:\t" + UserAgentConfig.getTarget());
        MLog.i(TAG, "SDK Version:\t" + UserAgentConfig.getSdkVersion());
        MLog.i(TAG, "Build Hash:\t\t" + UserAgentConfig.getBuildHash());
        MLog.i(TAG, "Server Mode:\t" + serverMode + "(" + serverMode.ordinal() + ")");
        MLog.i(TAG, "App ID:\t\t\t" + appId);
        MLog.i(TAG, "OS Type:\t\tandroid");
        // Runs whether or not an earlier step logged an error, so readiness means initialization
        // finished, not that every part succeeded.
        setReady(true);
    }

    /**
     * Needs the ServerConfig and mActivity set by initialize. A null or empty analytics URL skips
     * the heartbeat entirely, leaving mShbReporter null and the heartbeat controller unset. An
     * SDKException from ServerConfig is only printed.
     */
    public void initializeSessionHeartbeat(Activity activity) {
        try {
            String heartbeatUrl = ServerConfig.getInstance().getAnalyticsUrl();
            if (heartbeatUrl != null && heartbeatUrl.length() > 0) {
                mShbReporter = new SessionHeartbeatReporter(mActivity.getApplicationContext(), heartbeatUrl);
                HeartbeatController.initialize(activity);
                // start heartbeat
                HeartbeatController.getInstance().startHeartbeat();
            } else {
                MLog.v(TAG, "The server doesn't support session heartbeat.");
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    public void setReady(boolean status) {
        mIsReady = status;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Package name taken from the component of the activity held by ActivityStorage, not from the
     * activity given to initialize.
     */
    public String getCanonicalizedBundleIdentifier() {
        return ActivityStorage.getInstance().getCurrent().getComponentName().getPackageName();
    }

    /**
     * Return the Android Id of the device.
     */
    public String getAndroidId() {
        return mAndroidId;
    }

    /**
     * A null ANDROID_ID becomes the empty string, so after this runs getAndroidId never returns
     * null.
     */
    public void calcAndroidId(Activity activity) {
        mAndroidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (mAndroidId == null) {
            mAndroidId = "";
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Fallback order: a non-null telephony id wins; otherwise a non-empty mMacAddress; otherwise a
     * fixed string is used and logged as an error. If calcMacAddress has not run, mMacAddress is
     * null and the chain skips to the fixed string.
     */
    public void calcDeviceId(Activity activity) {
        TelephonyManager tMgr = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyId = tMgr.getDeviceId();

        if (telephonyId != null) {
            mDeviceId = telephonyId;
        } else if (mMacAddress != null && mMacAddress.length() > 0) {
            mDeviceId = mMacAddress;
        } else {
            MLog.e(TAG, "device has no Telephony or Wifi id");
            mDeviceId = "DEAD-BEEF";

        }
    }

    public String getCarrier() {
        return mCarrier;
    }

    /**
     * A null or empty operator name is stored as "unknown", so getCarrier never returns an empty
     * value after this runs.
     */
    public void calcCarrier(Activity activity) {
        TelephonyManager telephonyManager =
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier != null && carrier.length() > 0) {
            mCarrier = carrier;
        } else {
            mCarrier = "unknown";
        }
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * A null MAC becomes the empty string, which calcDeviceId treats as having no MAC.
     */
    public void calcMacAddress(Activity activity) {
        WifiManager wMgr = (WifiManager) activity
                .getSystemService(Context.WIFI_SERVICE);
        mMacAddress = wMgr.getConnectionInfo().getMacAddress();
        if (mMacAddress == null) {
            mMacAddress = "";
        }
    }

    public String getSdkVersion() {
        return UserAgentConfig.getSdkVersion();

    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    /**
     * On NameNotFoundException the version fields keep their earlier values, 0 and null on a first
     * run, and only an error is logged.
     */
    public void calcAppVersion(Activity activity) {

        PackageManager pm = activity.getPackageManager();
        final String packageName = activity.getPackageName();
        MLog.d(TAG, "calcAppVersion:Application's package name=" + packageName);
        try {
            PackageInfo pi;
            pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            mAppVersion = pi.versionCode;
            mAppVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "AppVersion error:" + packageName, e);
        }
        MLog.d(TAG, "calcAppVersion:Application version=" + mAppVersion);
    }

    public static String getPlatformOS() {
        return "Android";
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getPlatformHardware() {
        return Build.CPU_ABI;
    }

    public static String getPlatformOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Rejects a null listener with IllegalArgumentException. The set for an activity is created on
     * its first listener; a listener already present is logged and skipped, so each listener
     * appears once per activity.
     */
    public synchronized void addPlatformListener(Activity activity,
                                                 Ralnevan.PlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }

        Activity currentActivity = activity;

        Set<Ralnevan.PlatformListener> listenersForCurrentActivity = mListeners
                .get(currentActivity);
        if (listenersForCurrentActivity == null) {
            listenersForCurrentActivity = new HashSet<Ralnevan.PlatformListener>();
            mListeners.put(currentActivity, listenersForCurrentActivity);

        }

        // duplicated check.
        if (listenersForCurrentActivity.contains(listener)) {
            MLog.w(TAG, "Skipping duplicated addPlatformListener("
                    + currentActivity + ", " + listener);
        } else {
            listenersForCurrentActivity.add(listener);
        }

    }

    /**
     * @return variations of listeners those are associated to the Activity
     * which you're inside.
     */
    protected Set<Ralnevan.PlatformListener> getPlatformListeners() {
        Set<Ralnevan.PlatformListener> listeners = null;
        if (mDidCalledInitialize) {
            listeners = mListeners.get(ActivityStorage.getInstance()
                    .getCurrent());
            if (listeners == null) {
                MLog.w(TAG, "Please setup login listener.");
            }
        } else {
            MLog.w(TAG, "Please initialize Ralnevan.");
        }
        return listeners;
    }

    /**
     * Copies under the lock into a new set, which is empty rather than null when there are no
     * listeners, so callers can iterate while listeners are added or removed.
     */
    public synchronized Set<Ralnevan.PlatformListener> clonePlatformListeners() {
        Set<Ralnevan.PlatformListener> originals = getPlatformListeners();
        Set<Ralnevan.PlatformListener> clones = new HashSet<Ralnevan.PlatformListener>();
        if (originals != null) {
            clones.addAll(originals);
        }
        return clones;
    }

    /**
     * An activity with no set only logs a warning; removing a listener that is not present changes
     * nothing. Any exception here is logged and swallowed.
     */
    public synchronized void removePlatformListener(Activity activity,
                                                    Ralnevan.PlatformListener listener) {

        Activity currentActivity = activity;
        try {

            Set<Ralnevan.PlatformListener> listenersForCurrentActivity = mListeners
                    .get(currentActivity);
            if (listenersForCurrentActivity == null) {
                MLog.w(TAG, "The activity(" + currentActivity + ") is not handled in Ralnevan Native SDK.");
            } else {
                listenersForCurrentActivity.remove(listener);
            }
        } catch (Exception e) {
            MLog.e(TAG, "json serialize error:" + e.getMessage());
        }

    }

    /**
     * Drops the whole set for the activity, so after an activity stops its listeners must be added
     * again.
     */
    private synchronized void clearPlatformListenersForActivity(
            Activity activity) {
        Set<Ralnevan.PlatformListener> removed = mListeners.remove(activity);
        if (removed == null) {
            MLog.w(TAG, "We could not find the activity to remove:" + activity);
        } else {
            for (Ralnevan.PlatformListener listener : removed) {
                MLog.d(TAG, "REMOVED: " + listener);
            }
        }
    }

    /**
     * Notifies the listeners of every registered activity, not only the current one, and iterates
     * the live sets directly.
     */
    public void onSplashComplete() {
        for (Set<Ralnevan.PlatformListener> listenersByActivity : mListeners.values()) {
            Iterator<Ralnevan.PlatformListener> ite = listenersByActivity.iterator();
            while (ite.hasNext()) {
                ite.next().onSplashComplete();
            }
        }
    }

    /**
     * Reads the region from ServerConfig; before initialization the SDKException is logged and
     * false is returned, as in isKR and isUS.
     */
    public static boolean isJP() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.JP) {
                result = true;
            }
        } catch (SDKException e) {
            MLog.e(TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    public static boolean isKR() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.KR) {
                result = true;
            }
        } catch (SDKException e) {
            MLog.e(TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    public static boolean isUS() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.US) {
                result = true;
            }
        } catch (SDKException e) {
            MLog.e(TAG, "Ralnevan system is not initialized.", e);
        }
        return result;
    }

    /**
     * Sends only when mAdManager exists and nothing was sent before. The URL is the web URL plus
     * "/_aff_app_launch?app_id=<appId>&sdk_device_id=<hash>"; for app id "123" the second argument
     * is "123a". The flag is set only after the call returns, so an SDKException leaves a later
     * retry possible.
     */
    public void sendConversionForAd() {
        if (mAdManager != null && !mSentConversion) {
            try {
                StringBuilder url = new StringBuilder();
                url.append(ServerConfig.getInstance().getWebUrl())
                        .append("/_aff_app_launch")
                        .append("?")
                        .append("app_id=")
                        .append(mAppId)
                        .append("&")
                        .append("sdk_device_id=")
                        .append(EventBase.getDeviceIdHash());
                MLog.v(TAG, "sendConversionForRalnevan: " + url.toString());
                mAdManager.sendConversionForRalnevan(url.toString(), mAppId + "a");
                mSentConversion = true;
            } catch (SDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The hash is logged even when it is null; it is passed on only when the ad manager exists and
     * the hash is non-null.
     */
    public void sendUserIdForAd() {
        String idHash = Session.getInstance().getUserIdHash();
        MLog.v(TAG, "sendUserIdForRalnevan: [" + idHash + "]");
        if (mAdManager != null && idHash != null) {
            mAdManager.sendUserIdForRalnevan(idHash);
        }
    }

    /**
     * Forwarded to the delegate chosen in __initialize, as are the two methods below.
     */
    public void launchPortalApp(Service.OnDialogComplete listener)
            throws SDKException {
        mRegional.launchPortalApp(listener);
    }

    /**
     * @param listener
     * @throws com.ralnevan.android.lang.SDKException
     */
    public void showCommunityUIFromCommunityButton(
            Service.OnDialogComplete listener) throws SDKException {
        mRegional.showCommunityUIFromCommunityButton(listener);
    }

    public void openUserProfile(String userId, Service.OnDialogComplete listener)
            throws SDKException {
        mRegional.openUserProfile(userId, listener);
    }

    public Ralnevan.MarketCode getMarketCode() {
        return mMarketCode;
    }

    /**
     * The default is DAUM for KR and RALNEVAN otherwise. The asset billing_config.xml is parsed,
     * and any non-blank text that follows a marketCode start tag sets mMarketCode, the last one
     * winning. A missing file, a setInput failure or any exception while parsing falls back to the
     * default.
     */
    public void calcMarketCode(Activity activity, Ralnevan.Region region) {

        Ralnevan.MarketCode defaultMarketCode = Ralnevan.MarketCode.RALNEVAN;
        switch (region) {
            case JP:
                defaultMarketCode = Ralnevan.MarketCode.RALNEVAN;
                break;
            case KR:
                defaultMarketCode = Ralnevan.MarketCode.DAUM;
                break;
            default:
                break;
        }

        XmlPullParser parser = Xml.newPullParser();
        AssetManager assets = activity.getResources().getAssets();
        InputStream is = null;
        try {
            is = assets.open("billing_config.xml");
        } catch (IOException e) {
            // When there is no billing_config.xml, the region default is used: DAUM for KR, RALNEVAN
            // for everything else.
            MLog.v(TAG, "Billing configuration file not found.", e);
            mMarketCode = defaultMarketCode;
            return;
        }

        InputStreamReader isr = new InputStreamReader(is);
        try {
            parser.setInput(isr);
        } catch (XmlPullParserException e) {
            MLog.v(TAG, "Billing configuration file parse error.", e);
            mMarketCode = defaultMarketCode;
            return;
        }

        try {
            // Holds the name of the latest start tag only. For
            // <config><marketCode>X</marketCode></config> the text "X" follows the marketCode
            // start tag, so fromString("X") is stored; whitespace between tags fails the trim
            // check and is ignored.
            String tag = "";
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        if (value.trim().length() != 0) {
                            if (tag.equals("marketCode")) {
                                mMarketCode = Ralnevan.MarketCode.fromString(value);
                            }
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            MLog.e(TAG, "Billing configuration file parse error.", e);
            mMarketCode = defaultMarketCode;
            return;
        }
        MLog.d(TAG, "calcMarketCode:Application's market code=" + mMarketCode);
    }

    /**
     * Stores the raw int; this file itself only writes 1 through the config loader.
     */
    public void setPlayableWithoutLogin(int playableWithoutLogin) {
        mPlayableWithoutLogin = playableWithoutLogin;
    }

    public int isPlayableWithoutLogin() {
        return mPlayableWithoutLogin;
    }

    public void activityOnCreate(Activity activity) {
        mRegional.activityOnCreate(activity);
    }

    public void activityOnStart(Activity activity) {
        mRegional.activityOnStart(activity);
    }

    /**
     * Order: resume the login controller, refresh the community badge with RuntimeException
     * ignored, forward to the delegate, then restart the heartbeat only when a controller exists.
     * A failed login resume is logged and the other steps still run.
     */
    public void activityOnResume(Activity activity) {
        try {
            LoginController.getInstance().onResume();
        } catch (SDKException e) {
            MLog.e(TAG, "LoginController.onResume() failure.");
        }
        try {
            CommunityButtonController.getInstance().checkNotificationBadge();
        } catch (RuntimeException e) {
            MLog.d(TAG, "Could not update notification badge.");
        }
        mRegional.activityOnResume(activity);

        HeartbeatController hbc = HeartbeatController.getInstance();
        if (hbc != null) {
            hbc.startHeartbeat();
        }
    }

    public void activityOnPause(Activity activity) {
        mRegional.activityOnPause(activity);
    }

    /**
     * Listeners for the activity are cleared before the delegate sees onStop.
     */
    public void activityOnStop(Activity activity) {
        clearPlatformListenersForActivity(activity);
        mRegional.activityOnStop(activity);
    }

    /**
     * Registration for remote notifications is sent again on every restart.
     */
    public void activityOnRestart(Activity activity) {
        mRegional.activityOnRestart(activity);
        registerForRemoteNotification();
    }

    public void activityOnDestroy(Activity activity) {
        mRegional.activityOnDestroy(activity);
    }

    /**
     * Returns true, asking the caller to consume the event, only for one device model and only for
     * a long-pressed MENU key; every other event returns false.
     */
    public static boolean dispatchKeyEventDeviceDependPatch(KeyEvent event) {

        boolean result = false;
        String modelName = Build.MODEL;
        if (modelName.equals("SC-03D")) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                MLog.d(TAG, modelName + ":Suppressing LONG PRESS MENU key event.");
                result = true;
            }
        }
        return result;
    }

    /**
     * @param context mustn't null
     * @return May return null.
     */
    public static Map<String, String> loadKeyValueXml(Context context, String xmlFileName) {

        XmlPullParser parser = Xml.newPullParser();
        Map<String, String> keyValue = null;
        if (context == null || context.getResources() == null
                || context.getResources().getAssets() == null) {
            MLog.v(TAG, "Application assets is null");
            return null;
        }

        AssetManager assets = context.getResources().getAssets();
        InputStream is;
        try {
            is = assets.open(xmlFileName);
        } catch (IOException e) {
            MLog.v(TAG, "File not found:" + xmlFileName, e);
            return null;
        }

        InputStreamReader isr = new InputStreamReader(is);
        try {
            parser.setInput(isr);
        } catch (XmlPullParserException e) {
            MLog.v(TAG, "File parse error:" + xmlFileName, e);
            return null;
        }

        try {
            String tag = "";
            String key = "";
            int keyDepth = 0;
            keyValue = new HashMap<String, String>();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        // A string element without a name sets key to null, so its text is skipped
                        // by the null check below even though keyDepth still holds an older depth.
                        if (tag.equals("string")) {
                            // We only Parse {key-name} of string in xml.
                            key = parser.getAttributeValue(null, "name");
                            if (key != null) {
                                keyDepth = parser.getDepth();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text inside a string element reports the element's depth, for example 2
                        // under a root; whitespace between top-level elements sits at depth 1 and
                        // is not taken.
                        if (parser.getDepth() == keyDepth) {
                            String value = parser.getText();
                            if (key != null && key.trim().length() != 0) {
                                MLog.v(TAG, "new key-value:" + key + ":" + value);
                                keyValue.put(key, value);
                            }
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            MLog.e(TAG, "File parse error:" + xmlFileName, e);
            keyValue = null;
        }

        return keyValue;
    }

    /**
     * Force today's bucket ID to be the value specified by bucketID
     * @param bucketID
     */
    public void forceSetBucketID(int bucketID) {
        mForcedBucketId = bucketID;
    }
    /**
     * Return an bucket ID calculated depending on deviceID & total buckets count.
     * This function ensure that if compute bucket ID for same device with the same buckets count,
     * no matter you call it in which game, or how many times totally, it will always return same result to you.
     * @param totalBuckets : total buckets count.
     */
    public int getBucketId(int totalBuckets) {
        int bucketID;
        if (mForcedBucketId != ForcedBucketUnsetIndex) {
            bucketID = mForcedBucketId;
        } else {
            /*
             *  Generate a consistent random number based on device id. Here is how we do it:
             *  1. apply SHA1 to device id and calculate the sha1 value
             *  2. Get the last 2 characters from the value generated in first step
             *  3. these two characters represent an 8 bit hex value, which is parsed
             *     as a 16 bit integer.
             *  4. We use modulus to "assign" device to certain bucket based on the total number of buckets we have.
             */

            // 1. & 2: apply SHA1 to device id and get the last two chars from calculate sha1 value.
            String sha1 = Crypt.sha1Hex(getDeviceId());
            // The last two hex digits encode the final digest byte, so the parsed value is never
            // negative.
            String twoCharHex = sha1.substring(sha1.length() - 2, sha1.length());
            Log.i(TAG, "value 2chars = " + twoCharHex);

            // 3.Convert the hex value into a 16 bit(short) integer value.
            short  num = Short.parseShort(twoCharHex, 16);

            // 4. assign device to certain bucket based on total bucket count.
            bucketID = num % totalBuckets;
        }
        return bucketID;
    }

    /**
     * Returns custom url scheme.
     *
     * @return
     */
    public String getCustomUrlScheme() {
        final StringBuilder customScheme = new StringBuilder("ralnevan-");
        Ralnevan.Region region = Ralnevan.Region.JP;
        try {
            region = ServerConfig.getInstance().getRegion();
        } catch (SDKException e) {
            e.printStackTrace();
        }

        switch (region) {
            case JP:
                customScheme.append("jp-");
                break;

            case KR:
                customScheme.append("kr-");
                break;

            default:
                throw new IllegalStateException("Unknown region:" + region.name());
        }

        customScheme.append(getAppId()).append("://");

        return customScheme.toString();
    }


    /**
     * Reads ralnevan_config.xml through the activity held by ActivityStorage. For a region other
     * than JP or KR without a config entry the sender id stays empty. Without the RECEIVE
     * permission only a warning is logged and nothing is sent.
     */
    private void registerForRemoteNotification() {
        final Activity activity = ActivityStorage.getInstance().getCurrent();

        String gcmSenderId = "";
        Map<String, String> ralnevanConfig = Platform.loadKeyValueXml(activity, "ralnevan_config.xml");
        // A c2dm_sender_id entry in ralnevan_config.xml takes priority over the built-in values. Any
        // server mode other than SANDBOX takes the live branch.
        if (ralnevanConfig != null && ralnevanConfig.containsKey("c2dm_sender_id")) {
            gcmSenderId = ralnevanConfig.get("c2dm_sender_id");
        } else if (mServerMode == Ralnevan.ServerMode.SANDBOX) {
            if (mRegion == Ralnevan.Region.JP) {
                gcmSenderId = "YOUR_GCM_SENDER_ID_JP_SANDBOX";
            } else if (mRegion == Ralnevan.Region.KR) {
                gcmSenderId = "YOUR_GCM_SENDER_ID_KR_SANDBOX";
            }
        } else { /* LIVE mode */
            if (mRegion == Ralnevan.Region.JP) {
                gcmSenderId = "YOUR_GCM_SENDER_ID_JP";
            } else if (mRegion == Ralnevan.Region.KR) {
                gcmSenderId = "YOUR_GCM_SENDER_ID_KR";
            }
        }
        MLog.d(TAG, "GCM SenderID: " + gcmSenderId);

        // register for receiving message.
        PackageManager pm = activity.getPackageManager();
        if (pm.checkPermission("com.google.android.c2dm.permission.RECEIVE",
                activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            // The C2DM registration request identifies the app through the "app" PendingIntent
            // extra and names the sender through the "sender" extra.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", gcmSenderId);
            activity.startService(registrationIntent);
        } else {
            MLog.w(TAG, "permission for remote notification is not configured.");
        }
    }

    /**
     * Only the exact, case-sensitive value "true" sets the flag to 1; any other value or a missing
     * entry leaves it as it was, 0 on a fresh instance.
     */
    private void loadPlayableWithoutLoginConfig() {
        Activity activity = ActivityStorage.getInstance().getCurrent();

        Map<String, String> ralnevanConfig = Platform.loadKeyValueXml(activity, "ralnevan_config.xml");
        if (ralnevanConfig != null && ralnevanConfig.containsKey("isPlayableWithoutLogin")) {
            if (ralnevanConfig.get("isPlayableWithoutLogin").equals("true")) {
                Platform.getInstance().setPlayableWithoutLogin(1);
            }
        }
    }

    public boolean didInvokedInitialize() {
        return mDidCalledInitialize;
    }

    /**
     * Null until initializeSessionHeartbeat finds a non-empty analytics URL.
     */
    public SessionHeartbeatReporter getSessionHeartbeatReporter() {
        return mShbReporter;
    }
}
