/*
 * Adapts this package's Ralnevan interface onto the com.ralnevan.android SDK, forwarding lifecycle
 * calls and turning SDK events into this package's notifications. initialize maps the ServerMode,
 * stores the activity and versions, and then, on the UI thread, starts the SDK, fetches the
 * Platform and registers the shared platform listener. The lifecycle methods forward to the SDK
 * with that stored activity, so initialize must run first. Login runs in a loop: executeLogin
 * queues a callback and asks the SDK to check status, the platform listener posts notifications,
 * and the observers registered by executeLogin either show the login dialog or answer every queued
 * callback through answerLogins. The static loginRequired flag, set by onLoginRequired and cleared
 * by onLoginComplete, decides whether a finished login is reported as a new login or as a
 * reestablished session.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ralnevan.android.Platform;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.notification.RalnevanDashboardObserver;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.RalnevanNotificationsImpl;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenterImpl;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.android.utils.Crypt;

import java.util.Observer;

/**
 * Maps this package's Ralnevan API onto the com.ralnevan.android SDK. A single instance is created
 * when the class loads and is registered with Ralnevan.
 */
public class RalnevanImpl implements IRalnevanImpl {

    protected static final String TAG = RalnevanImpl.class.getSimpleName();

    /**
     * Receives the version synchronously from the static getSDKVersion, always with success status
     * and a null error.
     */
    public interface IGetSDKVersionCallback {
        void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String sdkVersion);
    }

    public interface IGetRalnevanVendorIdCallback {
        void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String ralnevanVendorId);
    }

    /**
     * The static block below registers this instance, so loading the class is what connects Ralnevan
     * to it.
     */
    private static RalnevanImpl impl = new RalnevanImpl();
    
    static {
        Ralnevan.setRalnevanImpl(impl);
    }

    /**
     * Stored by initialize and returned unchanged by getAppVersion; it is not passed to the SDK.
     */
    private String appVersion;
    /**
     * Keeps the caller's own ServerMode rather than the mapped SDK mode, so getServerMode returns
     * exactly what initialize received.
     */
    private ServerMode serverMode;

    /**
     * Created once by setPlatformListener and shared across activities; onRestart registers this
     * same instance again.
     */
    private static com.ralnevan.android.Ralnevan.PlatformListener platformListener;

    /**
     * These observers are created only on the first executeLogin call and are never replaced
     * afterwards. They answer the callbacks of the calls still waiting, each once.
     */
    private static Observer userLoginObserver;
    private static Observer sessionReestablishedObserver;
    private static Observer loginRequiredObserver;
    private static Observer loginCanceledObserver;
    private static Observer loginErrorObserver;
    /**
     * Callbacks from executeLogin calls that are still waiting for an outcome; every access
     * synchronizes on this list.
     */
    private static final java.util.List<Service.IExecuteLoginCallback> pendingLogins = new java.util.ArrayList<Service.IExecuteLoginCallback>();
    /**
     * Cancelable flag of the most recent executeLogin call. The LoginRequired observer reads it
     * when it shows the dialog, so when several calls are waiting, the last one decides.
     */
    private static boolean loginCancelable;
    
    /**
     * Set by initialize. The lifecycle forwarders, getRalnevanVendorId and getApplicationContext
     * all use it, so they need initialize to have run.
     */
    private Activity activity;

    /**
     * Assigned inside the UI-thread runnable of initialize, so getSDKVersion and getAppKey can
     * read it only after that runnable has run.
     */
    private Platform platform;
    
    /**
     * Added by onResume when null and removed by onPause when the activity is finishing; the null
     * check stops repeated onResume calls from adding a second observer.
     */
    private RalnevanDashboardObserver mObserver = null;

    @Override
    public void initialize(
			final Activity activity,
			ServerMode serverMode,
			final String appKey,
			final String appVersion,
            final String socialConsumerKey, 
            final String socialConsumerSecret) {
		com.ralnevan.android.utils.MLog.setDebugLogEnabled(MLog.getDebugLogEnabled());
		com.ralnevan.android.utils.MLog.setVerboseLogEnabled(MLog.getVerboseLogEnabled());
		
		final com.ralnevan.android.Ralnevan.Region region = Config.getV1Region();
		// Any ServerMode that no branch matches, including null, keeps this SANDBOX default. For
		// example, TESTING maps to RESERVED1 and PRODUCTION_STAGING maps to RESERVED2.
		com.ralnevan.android.Ralnevan.ServerMode mode = com.ralnevan.android.Ralnevan.ServerMode.SANDBOX;

		if(ServerMode.PRODUCTION == serverMode) {
			mode = com.ralnevan.android.Ralnevan.ServerMode.PRODUCTION;
		} else if (ServerMode.PRODUCTION_STAGING == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED2;
		} else if (ServerMode.TESTING == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED1;
		} else if (ServerMode.SANDBOX_STAGING == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED0;
		} else if (ServerMode.PRODUCTION_WITHOUT_SSL == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED3;
		} else if (ServerMode.SANDBOX_DEVELOPMENT == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED4;
		} else if (ServerMode.SANDBOX_TESTING == serverMode) {
            mode = com.ralnevan.android.Ralnevan.ServerMode.RESERVED5;
        }
		
		// These fields are set before the runnable is posted, so getServerMode and getAppVersion
		// answer at once, even before the SDK has started.
		this.activity = activity;
		this.serverMode = serverMode;
		this.appVersion = appVersion;
		
		// The anonymous Runnable can capture only an effectively final variable, and mode is
		// reassigned above, so a final copy is taken here.
		final com.ralnevan.android.Ralnevan.ServerMode mode1 = mode;
		// runOnUiThread runs the block at once when already on the UI thread and otherwise queues
		// it, so initialize may return before the SDK is started.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.ralnevan.android.Ralnevan.initialize(
				   region, 
				   mode1, 
				   socialConsumerKey, 
				   socialConsumerSecret, 
				   appKey, 
				   activity, false);
				platform = Platform.getInstance();
				// The SDK's NotificationCenter starts without observers, so onResume adds the
				// dashboard observer again.
				mObserver = null;
				// Registered after the SDK initialize call and before the lifecycle replay below,
				// so the listener is in place when the SDK receives the replayed calls.
				RalnevanImpl.setPlatformListener(activity);
				// Replays create, start and resume in that order, calling the SDK directly rather
				// than this class's own lifecycle methods.
				com.ralnevan.android.Ralnevan.onCreate(activity);
				com.ralnevan.android.Ralnevan.onStart(activity);
				com.ralnevan.android.Ralnevan.onResume(activity);
			}
		});
    }

	@Override
	public void onPause() {
		com.ralnevan.android.Ralnevan.onPause(activity);

        if (mObserver != null) {
            if (activity != null) {
                // Only a finishing activity drops the observer. A plain pause keeps it, and
                // onResume's null check then skips adding another.
                if (activity.isFinishing()) {
                    NotificationCenter.removeObserver(mObserver);
                    mObserver = null;
                }
            }
        }

	}

    @Override
    public void onResume() {
        com.ralnevan.android.Ralnevan.onResume(activity);
        if (mObserver == null) {
            mObserver = new RalnevanDashboardObserver() {

                @Override
                public void onDashboardOpen() {
                    sendRalnevanUIVisibleNotification(true);
                }

                @Override
                public void onDashboardDismiss() {
                    sendRalnevanUIVisibleNotification(false);
                }

                private void sendRalnevanUIVisibleNotification (boolean visible) {
                    MLog.d(TAG, "sendRalnevanUIVisibleNotification : " + visible);
                    // The cast relies on the "RalnevanUIVisible" name producing a
                    // RalnevanUIVisibleImpl.
                    RalnevanNotificationsImpl.RalnevanUIVisibleImpl notification = (RalnevanNotificationsImpl.RalnevanUIVisibleImpl) Notification.__private.notification("RalnevanUIVisible");
                    notification.setVisible(visible);
                    // Posted through this package's NotificationCenter, not through the SDK
                    // NotificationCenter that the observer itself is registered with.
                    com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(notification);
                }
            };
            NotificationCenter.addObserver(mObserver);
        }
    }
	
	@Override
	public void onStop() {
	    com.ralnevan.android.Ralnevan.onStop(activity);
	}
	
	@Override
	public void onStart() {
	    com.ralnevan.android.Ralnevan.onStart(activity);
	}

	@Override
	public void onDestroy() {
	    com.ralnevan.android.Ralnevan.onDestroy(activity);
	}

	@Override
	public void onCreate() {
        com.ralnevan.android.Ralnevan.onCreate(activity);
	}

	@Override
	public void onRestart() {
        com.ralnevan.android.Ralnevan.onRestart(activity);
        // After a restart, the shared platform listener is registered with the SDK again for the
        // stored activity.
        setPlatformListener(activity);
	}
	
	@Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
	    //not supported
	    return false;
	}

	@Override
	public String getSDKVersion() {
    	return platform.getSdkVersion();
    }
	
    /**
     * Answers synchronously on the caller's thread with success and a null error; the version
     * comes from the shared instance's Platform.
     */
    public static void getSDKVersion(IGetSDKVersionCallback callback) {
        callback.onComplete(SimpleAPIStatus.success, null, impl.getSDKVersion());
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppKey() {
    	return platform.getAppId();
    }

    @Override
    public boolean isInitialized() {
    	return com.ralnevan.android.Ralnevan.isInitialized();
    }
    
    /**
     * Both analytics factories throw a RuntimeException on every call.
     */
    @Override
    public IAnalyticsActivity newAnalyticsActivity() {
        throw new RuntimeException("Not supported");
    }

    @Override
    public IAnalyticsActivity newAnalyticsActivity(String activityName) {
        throw new RuntimeException("Not supported");
    }

    @Override
    public ServerMode getServerMode() {
        return serverMode;
    }

	@Override
	public String getRalnevanVendorId() {
	    // Reads the Wi-Fi MAC address through the WifiManager of the stored activity.
	    WifiManager wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String macAddress = wifiInfo.getMacAddress();
	    // A null MAC, or one equal to this fixed address, falls back to the ANDROID_ID secure
	    // setting. If that is also null, an empty string is hashed, so the result is still a SHA-1
	    // hex string.
	    if (macAddress == null || "02:00:00:00:00:00".equals(macAddress)) {
	        macAddress = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }
	    // sha-1 hash the mac address (or the device id when none is available) to generate mvid
	    return Crypt.sha1Hex(macAddress == null ? "" : macAddress);
	}
	
    /**
     * Hashes synchronously and reports success with a null error; like the instance method, it
     * needs initialize to have stored an activity.
     */
    public static void getRalnevanVendorId(IGetRalnevanVendorIdCallback callback) {
        callback.onComplete(SimpleAPIStatus.success, null, impl.getRalnevanVendorId());
    }

	@Override
	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}
    
    /**
     * Builds the listener only when none exists, so every call, whether from initialize or
     * onRestart, registers the same object; the activity argument only chooses where it is
     * registered.
     */
    private static void setPlatformListener(final Activity activity) {
        if (platformListener == null) {
            platformListener = new com.ralnevan.android.Ralnevan.PlatformListener() {
                @Override
                public void onLoginComplete(final String userId) {
                    MLog.d(TAG, "onLoginComplete: " + userId);
                    // Example: onLoginRequired sets the flag, so the next completion posts
                    // UserLogin, while a completion with no onLoginRequired before it posts
                    // UserSessionReestablished. Either way, executeLogin's observers answer with
                    // success.
                    if (loginRequired) {
                        com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(Notification.__private.notification("UserLogin"));
                    } else {
                        com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(Notification.__private.notification("UserSessionReestablished"));
                    }
                    // Cleared after posting, so the next completion counts as a reestablished
                    // session unless onLoginRequired runs again first.
                    loginRequired = false;
                }
                
                @Override
                public void onLoginCancel() {
                    com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(
                            new NotificationCenterImpl.__private.LoginCanceled());
                }

                @Override
                public void onLoginRequired() {
                    MLog.d(TAG, "onLoginRequired");
                    // Set before posting, so the flag is already true when the LoginRequired
                    // observer shows the dialog and the user then logs in.
                    loginRequired = true;
                    com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(
                            new NotificationCenterImpl.__private.LoginRequired());
                }
                
                @Override
                public void onSplashComplete() {
                    // A finished splash only hides the splash screen; no notification is posted.
                    com.ralnevan.android.Ralnevan.hideSplashScreen();
                }

                @Override
                public void onLoginError(com.ralnevan.android.Error error) {
                    // The SDK error travels inside the notification, and the executeLogin observer
                    // converts it to this package's Error.
                    com.ralnevan.global.android.notification.NotificationCenter.__private.getInstance().postNotification(
                            new NotificationCenterImpl.__private.LoginError(error));
                }
            };
        }
        com.ralnevan.android.Ralnevan.addPlatformListener(activity, platformListener);
    }

	/**
	 * Read and written only by the platform listener callbacks above.
	 */
	private static boolean loginRequired = false;

	/**
	 * Observers are registered only on the first call; every call queues its callback and
	 * cancelable flag, and the next login outcome answers each queued callback once.
	 */
	public static void executeLogin(final Activity activity, 
	                                final boolean cancelable, 
	                                final Service.IExecuteLoginCallback callback) {
		MLog.d(TAG, "executeLogin called");
		// Example: two calls before any outcome, the first with cancelable true and the second
		// with false, leave two callbacks queued and loginCancelable false. The dialog is then
		// non-cancelable, and both callbacks get the same answer.
		synchronized (pendingLogins) {
		    pendingLogins.add(callback);
		    loginCancelable = cancelable;
		}
		// Only userLoginObserver is checked because all five observers are assigned together in
		// this block.
		if (userLoginObserver == null) {
		    userLoginObserver = AuthNotifications.UserLogin.addObserver(new com.ralnevan.global.android.notification.NotificationCenter.INotificationCenterCallback() {
                @Override
                public void onNotificationReceived(Notification note) {
                    answerLogins(CancelableAPIStatus.success, null);
                }
            } );
	        sessionReestablishedObserver = AuthNotifications.UserSessionReestablished.addObserver(new com.ralnevan.global.android.notification.NotificationCenter.INotificationCenterCallback() {
                @Override
                public void onNotificationReceived(Notification note) {
                    answerLogins(CancelableAPIStatus.success, null);
                }
            } );	        
	        
	        loginRequiredObserver = NotificationCenterImpl.__private.LoginRequired.addObserver(new com.ralnevan.global.android.notification.NotificationCenter.INotificationCenterCallback() {
                @Override
                public void onNotificationReceived(Notification note) {
                    // A required login answers no callbacks; it only shows the dialog, and the
                    // callbacks keep waiting for the following UserLogin, LoginCanceled or
                    // LoginError.
                    com.ralnevan.android.Ralnevan.showLoginDialog(loginCancelable);
                }
            } );
	        
	        loginCanceledObserver = NotificationCenterImpl.__private.LoginCanceled.addObserver(new com.ralnevan.global.android.notification.NotificationCenter.INotificationCenterCallback() {
                @Override
                public void onNotificationReceived(Notification note) {
                    answerLogins(CancelableAPIStatus.cancel, null);
                }
            } );
	        
	        loginErrorObserver = NotificationCenterImpl.__private.LoginError.addObserver(new com.ralnevan.global.android.notification.NotificationCenter.INotificationCenterCallback() {
                @Override
                public void onNotificationReceived(Notification note) {
                    // The cast holds because this observer is registered for LoginError
                    // notifications, which carry the SDK error.
                    NotificationCenterImpl.__private.LoginError error = (NotificationCenterImpl.__private.LoginError) note;
                    answerLogins(CancelableAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error.getError()));
                }
            } );
		}
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status is checked only after the callback is queued and the observers exist, so
                // even an immediate outcome finds the callback waiting.
                com.ralnevan.android.Ralnevan.checkLoginStatus();
            }
        });
	}

	/** Answers every waiting executeLogin callback once. */
	private static void answerLogins(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
		java.util.List<Service.IExecuteLoginCallback> callbacks;
		synchronized (pendingLogins) {
			// Copy and clear under the lock, then call outside it, so a callback that calls
			// executeLogin again is queued for the next outcome instead of being answered in this
			// loop.
			callbacks = new java.util.ArrayList<Service.IExecuteLoginCallback>(pendingLogins);
			pendingLogins.clear();
		}
		for (Service.IExecuteLoginCallback callback : callbacks) {
			callback.onComplete(status, error);
		}
	}

}
