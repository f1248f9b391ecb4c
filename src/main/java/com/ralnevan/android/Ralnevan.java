/*
 * Static entry point that wires the SDK together and forwards calls to internal singletons.
 * initialize creates the Platform singleton, then reads an optional JSON development file from
 * external storage to set log levels and a bucket ID. For JP or KR only, it then creates
 * ActivityStorage, cookie syncing, the callback registry, user agent settings, the remote logger
 * and the notification center, and starts the platform and its session heartbeat. Most other
 * methods check that the singleton they need exists, log and return null or do nothing if it does
 * not, and otherwise delegate. The nested enums convert region, server mode, market and grade
 * values to and from strings or ints.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RemoteLogger;
import com.ralnevan.android.utils.Text;
import com.ralnevan.android.utils.UserAgentConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ralnevan SDK のエントリーポイント。<br>
 * プラットフォームの初期化、ログイン、サービス機能やプラットフォームUI画面へのアクセスを提供する。<br>
 * 複数回の initialize 呼び出しは警告を出す。initialize 前にこのクラスの他の関数を利用した場合の動作は保証しない。
 */
public class Ralnevan {

	/**
	 * プラットフォーム接続先リージョンの指定.
	 */
	public enum Region {
		/**
		 * 米国を指定.
		 */
		US,
		
		/**
		 * 日本を指定.
		 */
		JP,
		
		/**
		 * 中国を指定.
		 */
		CN,
		
		/**
		 * 韓国を指定.
		 */
		KR;
		
		/**
		 * Matches the exact, case-sensitive names produced by toString, so "kr" falls through to
		 * JP. Unknown names log an error and default to JP. A null argument throws
		 * NullPointerException at the equals call.
		 */
		static public Region fromString(String regionStr) {
		    for(Region region : values()) {
		        if (regionStr.equals(region.toString())) {
		            return region;
		        }
		    }
		    
		    MLog.e(TAG, "unknown region:" + regionStr);
		    return JP;
		}

		@Override
		public String toString() {
			switch (this) {
				case US: return "US";
				case JP: return "JP";
				case CN: return "CN";
				case KR: return "KR";
				// Reached only if a constant is added without a case here; it logs the error and
				// returns "JP".
				default: MLog.e(TAG, "unknown region:" + this);
			}
			return JP.toString();
		}
		
		/**
		 * Maps by declaration order: 0 US, 1 JP, 2 CN, 3 KR. Any other value logs an error and
		 * gives JP, so reordering the constants changes every stored code.
		 */
		static public Region fromInt(int regionCode) {
		    for(Region region : values()) {
		        if (regionCode == region.ordinal()) {
		            return region;
		        }
		    }
		    
		    MLog.e(TAG, "unknown region:" + regionCode);
		    return JP;
		}
	}

	/**
	 * プラットフォーム接続先サーバ環境の指定.
	 */
	public static enum ServerMode {
		/**
		 * 検証環境を指定.
		 */
		SANDBOX,

		/**
		 * 本番環境を指定.
		 */
		PRODUCTION, 
		
		/**
		 * UNKNOWN takes ordinal 2 but has no int code, which is why fromInt subtracts 1 from the
		 * ordinals of the reserved modes.
		 */
		UNKNOWN, // 内部利用だけの SDKユーザが使うべきでないもの
		RESERVED0,
		RESERVED1,
		RESERVED2,
		RESERVED3,
		RESERVED4,
		RESERVED5,
		RESERVED6;
		
		
		/**
		 * Codes 0 and 1 match the ordinals of SANDBOX and PRODUCTION. Reserved modes sit one
		 * ordinal higher because UNKNOWN comes first: RESERVED0 has ordinal 3 and is matched by
		 * code 2, and RESERVED6 has ordinal 9 and is matched by code 8. Anything else, including
		 * -1, logs a warning and yields UNKNOWN, so fromInt(toInt(m)) returns m for every
		 * constant.
		 */
		static public ServerMode fromInt(int serverMode) {
			ServerMode mode = UNKNOWN;
			if (serverMode == SANDBOX.ordinal()) {
				mode = SANDBOX;
			} else if (serverMode == PRODUCTION.ordinal()) { 
				mode = PRODUCTION;
			} else if (serverMode == RESERVED0.ordinal() - 1) { 
				mode = RESERVED0;
			} else if (serverMode == RESERVED1.ordinal() - 1) { 
				mode = RESERVED1;
			} else if (serverMode == RESERVED2.ordinal() - 1) { 
				mode = RESERVED2;
			} else if (serverMode == RESERVED3.ordinal() - 1) { 
				mode = RESERVED3;
			} else if (serverMode == RESERVED4.ordinal() - 1) { 
				mode = RESERVED4;
			} else if (serverMode == RESERVED5.ordinal() - 1) { 
				mode = RESERVED5;
			} else if (serverMode == RESERVED6.ordinal() - 1) { 
				mode = RESERVED6;
			} else {
				MLog.w(TAG, "unknown server mode:" + Integer.toString(serverMode));
			}
			return mode;
		}
		
		public int toInt() {
			// Stays -1 for UNKNOWN, the only constant without a case below.
			int value = -1;
			switch (this) {
				case SANDBOX: value = 0; break;
				case PRODUCTION: value = 1; break;
				case RESERVED0: value = 2; break;
				case RESERVED1: value = 3; break;
				case RESERVED2: value = 4; break;
				case RESERVED3: value = 5; break;
				case RESERVED4: value = 6; break;
				case RESERVED5: value = 7; break;
				case RESERVED6: value = 8; break;
			}
			return value;
		}
	}

	/**
	 * マーケットの指定.<br>
	 */
	public static enum MarketCode {
		/**
		 * toString gives each constant's internal name, and fromString parses those same names
		 * back to the same constant. toShortString gives separate short codes that nothing here
		 * parses.
		 */
		RALNEVAN,
		GOOGLE_ANDROID_MARKET,
		DAUM,
		DAUM_DENA,
		SK_TSTORE,
		SAMSUNG,
		OLLEH,
		NAVER,
		;
		
		/**
		 * The GOOGLE_ANDROID_MARKET result depends on the region at call time: "am_db" when
		 * Platform.isKR(), otherwise "am". RALNEVAN, DAUM and DAUM_DENA all share "dena".
		 */
		public String toShortString() {
			switch (this) {
				case RALNEVAN: 
				case DAUM: 
				case DAUM_DENA: 
					return "dena";
				case GOOGLE_ANDROID_MARKET: 
					return Platform.isKR() ? "am_db" : "am";
				case SK_TSTORE: 
					return "sk";
				case SAMSUNG: 
					return "sa";
				case OLLEH: 
					return "kt";
				case NAVER: 
					return "nv";
				default:
			}
			return "dena";
		}
		
		/**
		 * Input is trimmed and lowercased with Locale.US, so a value such as " AMKT " maps to
		 * GOOGLE_ANDROID_MARKET. Unrecognised names log a warning and keep the RALNEVAN default.
		 */
		public static MarketCode fromString(String marketName) {
			// 空や不明な値は RALNEVAN とする
			MarketCode marketCode = RALNEVAN;
			// Intentionally empty: null or blank input keeps the RALNEVAN default without logging.
			if (marketName == null || marketName.trim().length() == 0) {
				;
			} else {
				// Locale.US keeps lowercasing independent of the device locale, so names with an
				// 'I' still match under locales such as Turkish.
				String name = marketName.trim().toLowerCase(Locale.US);
				if (name.equals("amkt")) {
					marketCode =  GOOGLE_ANDROID_MARKET;
				} else if (name.equals("mbga")) {
					marketCode =  RALNEVAN;
				} else if (name.equals("daum")) {
					marketCode =  DAUM;
				} else if (name.equals("daum_dena")) {
					marketCode =  DAUM_DENA;
				} else if (name.equals("tstore")) {
					marketCode =  SK_TSTORE;
				} else if (name.equals("samsung")) {
					marketCode =  SAMSUNG;
				} else if (name.equals("olleh")) {
					marketCode =  OLLEH;
				} else if (name.equals("naver")) {
					marketCode =  NAVER;
				} else {
					MLog.w(TAG, "unknown market code:" + marketName);
				}
			}
			return marketCode;
		}
		
		@Override
		public
		String toString() {
			// Every string returned here is accepted by fromString.
			switch (this) { // return internal names
				case RALNEVAN: return "mbga";
				case GOOGLE_ANDROID_MARKET: return "amkt";
				case DAUM: return "daum";
				case DAUM_DENA: return "daum_dena";
				case SK_TSTORE: return "tstore";
				case SAMSUNG: return "samsung";
				case OLLEH: return "olleh";
				case NAVER: return "naver";

				default:
			}
			return "mbga";
		}
	}
	
	/**
	 * ユーザ状態変化時に通知される interface.
	 */
	public interface PlatformListener {
		/**
		 * プラットフォームのスプラッシュ処理が完了した際に呼び出される。
		 */
		void onSplashComplete();

		/**
		 * ログインが必要な状態だった場合に呼び出される。
		 */
		void onLoginRequired();

		/**
		 * ログイン画面でキャンセルされた場合に呼び出される。
		 */
		void onLoginCancel();

		/**
		 * ログイン完了した場合に呼び出される。
		 * @param userId ログインしたユーザのユニークIDが渡される。
		 */
		void onLoginComplete(String userId);

		/**
		 * ログインできなかった場合などに発行される。
		 * @param err プラットフォームにより返されたエラーインスタンスが渡される。
		 */
		void onLoginError(Error err);
	};
	
	/**
	 * ユーザーの購入グレードの指定.<br>
	 */
	public enum TargetUserGrade {
		/**
		 * デフォルト（グレード3と同じ値になる）.
		 */
		DEFAULT,
		
		/**
		 * グレード2.
		 */
		GRADE2,
		
		/**
		 * グレード3.
		 */
		GRADE3;
		
		@Override
		public
		String toString() {
			// DEFAULT and GRADE3 both give "3". The initial "3" also covers the logged default
			// branch.
			String grade = "3";
			
			switch (this) {
			case GRADE2: 
				grade = "2";
				break;
			case GRADE3: 
				grade = "3";
				break;
			case DEFAULT: 
				grade = "3";
				break;
			default: MLog.e(TAG, "unknown grade:" + this);
			}
			
			return grade;
		}
	}
	
	
	/**
	 * ユーザーレベルアップDialog遷移時のコールバック.<br>
	 * Dialogが閉じる際に呼び出される。<br>
	 * 表示中にエラーが発生した場合にも呼び出される。
	 */
	public interface OnUpgradeDialogComplete {
		/**
		 * ダイアログが閉じる際に呼び出される。
		 */
		void onDismiss();
	}

	/**
	 * Log tag shared by this class and all its nested types.
	 */
	private static final String TAG = "Ralnevan";
	
	/**
	 * プラットフォーム SDK のバージョン取得.
	 * @return バージョン文字列が返る。未初期化時は null。
	 */
	public static String getSdkVersion() {
        if (!Platform.isCreatedInstance()) {
            MLog.w(TAG, "Ralnevan system is not initialized.");
            return null;
        } else {
        	return Platform.getInstance().getSdkVersion();
        }
	}
	
	/**
	 * SDKの対応マーケットコードの取得を行う.
	 * 
	 * @return マーケットコード。未初期化時は null。
	 */
	public static MarketCode getMarketCode() {
        if (!Platform.isCreatedInstance()) {
            MLog.w(TAG, "Ralnevan system is not initialized.");
            return null;
        } else {
        	return Platform.getInstance().getMarketCode();
        }
	}

	/**
	 * Has the same effect as setCurrentActivity: it replaces the single current activity in
	 * ActivityStorage, and no stack is kept here.
	 */
	public static void pushActivity(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
			MLog.e(TAG, "Ralnevan system is not initialized.");
		} else {
			ActivityStorage.getInstance().setCurrent(activity);
		}
	}

	public static void popActivity(Activity activity) {
	}

	/**
	 * 現在のAndroidアクティビティを取得する.<br>
	 * 最前面のActivityと違うものが必要な場合は setCurrentActivity() で上書きすること。
	 * 
	 * @return 現在のActivity。未初期化時は null。
	 */
	public static Context getCurrentActivity() {
		// Returned as a Context although an Activity is stored. It follows the last activity set
		// through pushActivity, setCurrentActivity or onResume.
		if (!ActivityStorage.isCreatedInstance()) {
			MLog.w(TAG, "Ralnevan system is not initialized.");
			return null;
		} else {
			return ActivityStorage.getInstance().getCurrent();
		}
	}
	
	/**
	 * 現在のAndroidアクティビティを直接指定する.<br>
	 * @param activity Activityのインスタンス
	 */
	public static void setCurrentActivity(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
			MLog.e(TAG, "Ralnevan system is not initialized.");
		} else {
			ActivityStorage.getInstance().setCurrent(activity);
		}
	}
	
	/**
	 * リソースID登録（不要）.<br>
	 * @deprecated 
	 * 警告を出すのみで何もしない。
	 * @param loadingLayoutResourceId スプラッシュ表示用レイアウトリソースのID (Android)
	 * @param closeBtnResourceId 閉じるボタン画像のID (Android)
	 * @param coinBlueResourceId コイン画像のID (Android)
	 * @param coinWhiteResourceId コイン画像のID (Android)
	 */
	public static void registerResources(int loadingLayoutResourceId, int closeBtnResourceId, int coinBlueResourceId, int coinWhiteResourceId) {
		MLog.w(TAG, "Ralnevan.registerResoures() was deprecated sinse SDK version 1.4.2.  This function is no longer necessary.");
	}

	/**
	 * プラットフォーム初期化.
	 * @param region 接続先リージョンの指定
	 * @param serverMode 接続先サーバ環境の指定
	 * @param consumerKey プラットフォーム申請時に割り当てられたゲーム Consumer Key
	 * @param consumerSecret プラットフォーム申請時に割り当てられたゲーム Consumer Secret
	 * @param platformAppId プラットフォーム申請時に割り当てた appId
	 * @param mainActivity メインのActovitiy
	 */
	public static void initialize(Ralnevan.Region region, Ralnevan.ServerMode serverMode, String consumerKey,
			String consumerSecret, String platformAppId, Activity mainActivity) {
		// Shows the splash screen automatically by passing true.
		Ralnevan.initialize(region, serverMode, consumerKey, consumerSecret, platformAppId, mainActivity, true);
	}

	/**
	 * プラットフォーム初期化.
	 * @param region 接続先リージョンの指定
	 * @param serverMode 接続先サーバ環境の指定
	 * @param consumerKey プラットフォーム申請時に割り当てられたゲーム Consumer Key
	 * @param consumerSecret プラットフォーム申請時に割り当てられたゲーム Consumer Secret
	 * @param platformAppId プラットフォーム申請時に割り当てた appId
	 * @param mainActivity メインのActovitiy
	 * @param showSplashScreen 自動でスプラッシュ画面を表示させるかどうか
	 */
	public static void initialize(Ralnevan.Region region, Ralnevan.ServerMode serverMode, String consumerKey,
			String consumerSecret, String platformAppId, Activity mainActivity, boolean showSplashScreen) {
	    // A second call only warns; the rest of initialize still runs.
	    if (Platform.isCreatedInstance() && Platform.getInstance().didInvokedInitialize()) {
	    	MLog.w(TAG, "You cannot call Ralnevan.initialize() twice.");
	    }
	    // Must come before setupLogLevel, which may call Platform.getInstance() to force the
	    // bucket ID.
	    Platform.createInstance();

	    // Null when the development file is missing, unreadable or not valid JSON. Every later
	    // step accepts null.
	    JSONObject developmentConfig = loadDevelopmentConfig();
	    setupLogLevel(developmentConfig);
	    MLog.v(TAG, "developmentConfig:" + developmentConfig);
	    
	    // For other regions only the Platform instance exists afterwards. ActivityStorage is never
	    // created, so lifecycle and activity methods just log that the system is not initialized.
	    if (region == Region.JP || region == Region.KR) {
	        // ActivityStorage must exist before pushActivity, which otherwise only logs an error
	        // and drops the main activity.
	        ActivityStorage.createInstance();
			pushActivity(mainActivity);
			// CookieSyncManager is given the application context taken from the main activity.
			Context context = mainActivity.getApplication().getApplicationContext();
			CookieSyncManager.createInstance(context);
			CallbackRegistry.createInstance();
	        UserAgentConfig.initialize();

			Platform platform = Platform.getInstance();
			// The development config is passed on so the platform can apply it together with the
			// region and server mode.
			platform.initialize(mainActivity, platformAppId, region, serverMode, consumerKey,
					consumerSecret, showSplashScreen, developmentConfig);
			platform.initializeSessionHeartbeat(mainActivity);
			RemoteLogger.createInstance();
			NotificationCenter.initialize();
			
			platform.sendConversionForAd();
		} else {
			MLog.e(TAG, "Only Region.JP and KR available in this SDK version.");
		}
	}
	
	/**
	 * 何もしない.<br>
	 * @deprecated
	 */
	public static void tick() {
		// Not in use
	}

	/**
	 * 警告を出すのみで何もしない.<br>
	 * @deprecated
	 */
	public static void registerTick() {
		MLog.w(TAG, "As of version 1.4.4, Ralnevan.registerTick() was deprecated.  This function is no longer supported.");
	}

	/**
	 * プラットフォーム状態通知用リスナ登録.
	 * @param listener リスナ登録
	 */
	public static void addPlatformListener(Activity activity, PlatformListener listener) {
        // Logs an error and drops the listener if initialize has not created the Platform yet.
        if (!Platform.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	Platform.getInstance().addPlatformListener(activity, listener);
        }
	}

	/**
	 * プラットフォーム状態通知用リスナ削除.<br>
	 * @param listener リスナ登録
	 */
	public static void removePlatformListener(Activity activity, PlatformListener listener) {
        if (!Platform.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	Platform.getInstance().removePlatformListener(activity, listener);
        }
	}

	// ----------------------------------------------------------------
	// User methods
	// ----------------------------------------------------------------

	/**
	 * プラットフォーム上のユーザログイン状態更新.<br>
	 * リスナ経由でステータス取得.<br>
	 */
	public static void checkLoginStatus() {
		// No initialization check here; any SDKException from LoginController is logged. The login
		// state itself is reported through the registered PlatformListener callbacks.
		try {
			LoginController.getInstance().checkLoginStatus();
		} catch (SDKException e) {
			MLog.e(TAG, "Ralnevan.checkLoginStatus() failure.", e);
		}
	}

	/**
	 * プラットフォームユーザログインダイアログの表示.<br>
	 * キャンセル不可 (false) で表示する。<br>
	 */
	public static void showLoginDialog() {
	    // The no-argument form always shows a dialog the user cannot cancel.
	    boolean cancelable = false;
		Ralnevan.showLoginDialog(cancelable);
	}

	/**
	 * プラットフォームユーザログインダイアログの表示.<br>
	 * @param cancelable ユーザのキャンセルを許すかどうかを指定
	 */
	public static void showLoginDialog(boolean cancelable) {
		try {
			LoginController.getInstance().showLoginDialog(cancelable);
		} catch (SDKException e) {
			MLog.e(TAG, "showLoginDialog() failure.", e);
		}
	}

	/**
	 * ログアウト完了時のコールバック.<br>
	 * プラットフォームログアウト後に呼び出される。<br>
	 * また、キャンセルされた場合に呼び出される。
	 */
	public interface OnLogoutComplete {
		/**
		 * ユーザがログアウトを選択し成功した場合に呼び出される。<br>
		 * ログイン中から非ログイン中への状態になったことを意味する。
		 */
		void onSuccess();

		/**
		 * ユーザがログアウトをキャンセルした場合に呼び出される。<br>
		 * ログイン中から非ログイン中への状態遷移が発生していないことを意味する。
		 */
		void onCancel();
	}

	/**
	 * プラットフォームユーザログアウトダイアログの表示.<br>
	 * OK でログアウトを行い、キャンセル時や失敗時には onCancel() が呼ばれる。
	 * @param logoutCompleteListener ログアウト処理に対するリスナ (null 可)
	 */
	public static void showLogoutDialog(final OnLogoutComplete logoutCompleteListener) {
		// Dialog strings are localized through Text before the dialog is built.
		String title = Text.getText("ログアウト");
		String message = Text.getText("ログアウトします。よろしいですか？");
		String ok = Text.getText("OK");
		String cancel = Text.getText("キャンセル");
		try {
			// onCancel is the single signal for every outcome other than a started logout: the
			// user taps No, logout throws, or the dialog cannot be shown. On Yes, the listener is
			// handed to LoginController.logout, which reports the result.
			ConfirmDialogController.getInstance().showConfirmYesNoDialog(title, message, ok, cancel,
				new ConfirmDialogController.YesNoOnClickListener() {
					@Override
					public void onClickYes() { 
						try {
							LoginController.getInstance().logout(logoutCompleteListener);
						} catch (SDKException e) {
							MLog.e(TAG, "Ralnevan logout failure.", e);
							// The listener is optional, so every callback invocation is
							// null-checked.
							if (logoutCompleteListener != null) { logoutCompleteListener.onCancel(); }
						}
					}
	
					@Override
					public void onClickNo() { 
						if (logoutCompleteListener != null) { logoutCompleteListener.onCancel(); }
					}
			});
		} catch (SDKException e) {
			MLog.e(TAG, "Ralnevan.showLogoutDialog failure.", e);
			if (logoutCompleteListener != null) { logoutCompleteListener.onCancel(); }
		}
	}

	
	/**
	 * スプラッシュ画面を閉じる.
	 */
	public static void hideSplashScreen() {
		try {
			LoginController.getInstance().hideSplashScreen();
		} catch (SDKException e) {
			MLog.e(TAG, "Ralnevan.hideSplashScreen failure.", e);
		}
	}

	/**
	 * Application lifecycle methods.<br>
	 * Activity.onCreate時に呼び出すこと。
	 */
	public static void onCreate(Activity activity) {
        // Only ActivityStorage is checked. It is created in initialize after
        // Platform.createInstance, so Platform.getInstance() is already set whenever this check
        // passes.
        if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onCreate(activity);
        	Platform.getInstance().activityOnCreate(activity);
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * 
	 * Activity.onStart時に呼び出すこと。
	 */
	public static void onStart(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onStart(activity);
        	Platform.getInstance().activityOnStart(activity);
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * Activity.onPause時に呼び出すこと。
	 */
	public static void onPause(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onPause(activity);
        	Platform.getInstance().activityOnPause(activity);

        	// Both controllers share one try block, so if LoginController throws,
        	// WebDialogController.onPause is skipped. The log records only the message, without
        	// the exception.
        	try {
				LoginController.getInstance().onPause();
				WebDialogController.getInstance().onPause();
			} catch (SDKException e) {
				MLog.e(TAG, "Ralnevan.onPause() failure.");
			}
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * Activity.onResume時に呼び出すこと。
	 */
	public static void onResume(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onResume(activity);
        	// Re-setting the current activity on every resume keeps getCurrentActivity pointing at
        	// the foreground activity.
        	setCurrentActivity(activity);
        	Platform.getInstance().activityOnResume(activity);
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * Activity.onStop時に呼び出すこと。
	 */
	public static void onStop(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onStop(activity);
        	Platform.getInstance().activityOnStop(activity);
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * Activity.onRestart時に呼び出すこと。
	 */
	public static void onRestart(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onRestart(activity);
        	Platform.getInstance().activityOnRestart(activity);
        }
	}
	
	/**
	 * Application lifecycle methods.<br>
	 * Activity.onDestroy時に呼び出すこと。
	 */
	public static void onDestroy(Activity activity) {
		if (!ActivityStorage.isCreatedInstance()) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {
        	ActivityStorage.getInstance().onDestroy(activity);
        	Platform.getInstance().activityOnDestroy(activity);
        }
	}
	
	/**
	 * プラットフォームの初期済みかどうかのチェック.
	 * @return 初期化済みなら true
	 */
	public static boolean isInitialized() {
		// Requires both that the Platform exists and that it reports ready. A Platform created for
		// a region other than JP or KR is never initialized here.
		return (Platform.isCreatedInstance() && Platform.getInstance().isReady());
	}
	
	/**
	 * 画面上にいずれのActivityも表示されていないか判定.<br>
	 * @return 表示中のActivityがなければ true
	 */
	public static boolean isRootActivityPaused() {
		// Unlike the other accessors this does not check that ActivityStorage exists; it calls
		// getInstance directly.
		return !ActivityStorage.getInstance().isAnyoneOnScreen();
	}
	
    /**
     * Only the presence of the .ralnevan.debug marker file at the external storage root matters;
     * its contents are never read.
     */
    private static boolean checkExistDebugFile() {  
    	File path = Environment.getExternalStorageDirectory();
    	String filename = path.getAbsolutePath() + "/.ralnevan.debug";

        File file = new File(filename);
        return file.exists();
    }
    
	/**
	 * Reads .ralnevan.debug.internal.json from the external storage root. It returns null if the
	 * file is absent or its text does not parse as JSON; an empty file gives "" and therefore
	 * null.
	 */
	public static JSONObject loadDevelopmentConfig() {
		JSONObject config = null;

		File path = Environment.getExternalStorageDirectory();
    	String filename = path.getAbsolutePath() + "/.ralnevan.debug.internal.json";

        File file = new File(filename);
        if (! file.exists()) {
			MLog.v(TAG, "internal config file not found");
        	return null;
        }

        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
          reader = new BufferedReader(new FileReader(filename));

          // Lines are appended without separators because readLine strips line endings. JSON
          // tolerates this, since newlines are only whitespace there.
          while(reader.ready()) {
            sb.append(reader.readLine());
          }
        } catch (FileNotFoundException e) {
          MLog.v(TAG, "file read error:", e);
        } catch (IOException e) {
          MLog.v(TAG, "file read error:", e);
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
              MLog.v(TAG, "file read error:", e);
            }
          }
        }
        // After a read error, whatever text was buffered before the failure is still parsed.
        String developmentConfig = sb.toString();
        try {
			config = new JSONObject(developmentConfig);
		} catch (JSONException e) {
        	MLog.e(TAG, "json serialize error:", e);
		}

	    return config;
	}
	
	/**
	 * Applies only outside PRODUCTION. It expects regions.<REGION>.hostConfig, for example
	 * regions.JP.hostConfig, and passes that object to ServerConfig. Any missing key raises a
	 * JSONException, which is logged verbosely and leaves ServerConfig unchanged.
	 */
	static void loadHostConfigForDevelopment(Ralnevan.Region region, Ralnevan.ServerMode serverMode, JSONObject developmentConfig) {
		if (serverMode == Ralnevan.ServerMode.PRODUCTION) { // for development
			MLog.v(TAG, "loadHostConfigForDevelopment skiped.  servermode is mismatch:" + serverMode);
			return;
		}
		if (developmentConfig == null) {
			MLog.v(TAG, "Internal development config not found.");
			return;
		}
		
		try {
			JSONObject regionConfig = developmentConfig.getJSONObject("regions");

			JSONObject config = regionConfig.getJSONObject(region.toString()).getJSONObject("hostConfig");
			
			try {
                // Requires ServerConfig.setInstance to have been called earlier; otherwise the
                // SDKException is logged and the config is skipped.
                ServerConfig.getInstance().loadConfigFromJson(config);
			} catch (SDKException e) {
				MLog.e(TAG, "ServerConfig is not initialized.", e);
			}
			
		} catch (JSONException e) {
			MLog.v(TAG, "loadHostConfigForDevelopment does not complete:", e);
		}
    }

	
	
	/**
	 * Only turns logging on, never off, except when a debug build has the JSON config, where the
	 * JSON flags set both levels outright. Release builds consult only the marker file and never
	 * enable verbose logging here.
	 */
	private static void setupLogLevel(JSONObject developmentConfig) {
		boolean isDebugBuild = UserAgentConfig.isDebugBuild();

		if (isDebugBuild) {
		// デバッグビルド時のログ可視化ロジック
		// 		・内部設定（.ralnevan.debug.internal.json）がある場合は従い
		//		・なければ簡易設定（.ralnevan.debug）で判定
			if (developmentConfig == null) {
				// Without the JSON config, the presence of .ralnevan.debug alone enables debug logs.
				// Verbose logging stays untouched.
				if (checkExistDebugFile()) {
					MLog.setDebugLogEnabled(true);
				}
			} else {
				// With the JSON config, its flags decide, and each is false when missing. The
				// .ralnevan.debug file is then ignored in debug builds.
				boolean debugLogEnable = developmentConfig.optBoolean("DebugLogEnabled", false);
				MLog.setDebugLogEnabled(debugLogEnable);

				boolean verboseLogEnable = developmentConfig.optBoolean("VerboseLogEnabled", false);
				MLog.setVerboseLogEnabled(verboseLogEnable);
			}
		} else {
		// リリースビルド時のログ可視化ロジック
		//	    簡易設定（.ralnevan.debug）で判定
			if (checkExistDebugFile()) {
			    MLog.setDebugLogEnabled(true);
			}
		}
		
		// BucketID is optional; a missing or non-integer value is ignored silently. This relies on
		// Platform.createInstance having run earlier in initialize.
		if (developmentConfig != null) {
			try {
				int bucketID = developmentConfig.getInt("BucketID");
				Platform.getInstance().forceSetBucketID(bucketID);
			} catch (JSONException ignored) {
			}
		}
    }
	
	/**
	 * アップグレードダイアログ表示.<br>
	 * @param targetUserGrade ユーザ階層
	 * @param listener ダイアログコンプリート受信用リスナ
	 */
	public static void openUpgradeDialog(TargetUserGrade targetUserGrade, OnUpgradeDialogComplete listener) {
		// With a null grade nothing is registered or shown, and the listener is dismissed
		// immediately.
		if(targetUserGrade == null) {
			MLog.e(TAG, "Target user grade is empty");
			if(listener != null) {
				listener.onDismiss();
			} else {
				MLog.e(TAG, "callback is empty");
			}
			return;
		}
		
		// The listener, even if null, is stored in the registry. The returned index is passed to
		// the partial view so that it can find this callback later.
		int idx = CallbackRegistry.getInstance().push(listener);
		MLog.i(TAG, "Now callback " + Integer.toString(idx) + " is pushed");
		
		PartialViewController controller = PartialViewController.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The grade is stored as the enum itself, not as its string form.
		params.put("targetGrade", targetUserGrade);
		try {
			controller.showPartialView(PartialViewController.PartialViewType.UpgradeUser, idx, params);
		} catch (SDKException e) {
			e.printStackTrace();
			// If the view cannot be shown, the listener is dismissed directly.
			if(listener != null) {
				listener.onDismiss();
			}
		}
	}
}
