/*
 * Static entry points for the SDK's dialogs, bank page and balance button. The dialog openers hand
 * off to Platform, PartialViewController or the dashboard activity, and on SDKException they call
 * the caller's onDismiss. For Google's market, showBankUi first looks for an orphaned purchase.
 * The result picks a completion page or the normal bank page, and both paths end in
 * showDashboardWithUrl. That method ties the dashboard's close broadcast back to the callback
 * through a random response id. The balance-button builders read the region from ServerConfig and
 * create a JPBalanceButton sized from a Rect or from a width and height.
 */
package com.ralnevan.android.jp.social.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class JPService {

    private static final String TAG = "JPService";
    /**
     * Shared across calls: showBankUiWithDashboard assigns a new non-daemon Timer here on each
     * call where GoogleInAppBillingController reports a valid market.
     */
    private static Timer msOrphenedReceiptTimer;
    
    ////////////////////////////////////////////////////////////////////////
    // Dialog Open / Close
    ////////////////////////////////////////////////////////////////////////

    /**
     * Open Ralnevan's User Profile.
     * @param guid User ID for the profile to display
     * @param dialogCallback
     *            dialog callback
     */
    public static void openUserProfile(String guid,
            Service.OnDialogComplete dialogCallback) {
        try {
            // A null guid is sent to Platform as an empty string rather than passed through.
            if (guid == null) {
                guid = "";
            }
            Platform.getInstance().openUserProfile(guid, dialogCallback);
        }
        catch (SDKException e) {
            MLog.e(TAG, "openUserPrafile() failure.", e);
            // Dismissing on failure lets the caller's flow finish even though no profile was
            // shown.
            if (dialogCallback != null) {
                dialogCallback.onDismiss();
            }
        }
    }
    
    
    public static void openFriendPicker(int maxFriendsToSelect,
                                        Service.OnFriendPickerComplete friendPickerCompleteCallback) {
    	// The callback is stored in the registry, and the int id it returns is what the partial
    	// view receives in place of the callback object.
    	int responseId = CallbackRegistry.getInstance().push(friendPickerCompleteCallback);
    	PartialViewController pController = PartialViewController.getInstance();
    	HashMap<String, Object> options = new HashMap<String, Object>();
    	// The selection limit reaches the friend picker only through this options map, under the
    	// key "maxFriendsToSelect".
    	options.put("maxFriendsToSelect", maxFriendsToSelect);
    	try {
    		pController.showPartialView(PartialViewController.PartialViewType.FriendPicker, responseId,
						options);
    	} catch (SDKException e) {
    		e.printStackTrace();
    		
    		//Dismiss if there is an error
    		if (friendPickerCompleteCallback!= null) {
    			// On a failed show the callback is dismissed here; its registry entry is left as
    			// pushed.
    			friendPickerCompleteCallback.onDismiss();
    		}
    	}
    }

    /**
     * Open Ralnevan's Bank UI.
     */
    public static void showBankUi(final Service.OnDialogComplete dialogCallback) {
    	/*
    	 * current market is Google, So check a number of orphened purchases.
    	 * call the implicit ralnevan dashboard only when there is no orphened purchases
    	 */
        if (GoogleInAppBillingV3Controller.isValidMarket() && GoogleInAppBillingV3Controller.isDefaultVersion()) {
            // The bank page is not opened directly here: it is opened only from onAlreadyProcessed
            // with code -4, and the other outcomes show a completion page or nothing.
            GoogleInAppBillingV3Controller.getInstance().checkOrphenedReceipt(new GoogleInAppBillingV3Controller.OnPurchaseComplete() {
				@Override
				public void onSuccess(int requestCode, String receipt) {
					MLog.d(TAG, "Orphened item was found, and consumed successfully.");
					showBankCompletePage(GoogleInAppBillingV3Controller.getSuccessPage(), dialogCallback);
				}
				@Override
				public void onAlreadyProcessed(int requestCode, String receipt) {
					// -4: no orphened item
					if (requestCode == -4) {
						MLog.d(TAG, "Orphened item was not found.");
						// This is the only branch of the check that falls through to the normal
						// bank page.
						showBankUiWithDashboard(dialogCallback);
					} else {
						MLog.d(TAG, "Orphened item was found, and consumed successfully.");
						showBankCompletePage(GoogleInAppBillingV3Controller.getAlreadyProcessedPage(), dialogCallback);
					}
				}
				@Override
				public void onCancel(int requestCode, String receipt) {
				}
				@Override
				public void onError(int requestCode, String receipt) {
					MLog.d(TAG, "checkOrphanedReceipt() got error:" + requestCode + ":" + receipt);
					// Every error code except -1012 shows the error page; on -1012 nothing is
					// opened and the callback is not dismissed.
					if (requestCode != -1012) {
						showBankCompletePage(GoogleInAppBillingV3Controller.getErrorPage(), dialogCallback);
					}
				}
            });
        } else {
        	showBankUiWithDashboard(dialogCallback);
        }
    }

    // Opens the bank page in the dashboard, then checks for orphaned receipts
    private static void showBankUiWithDashboard(Service.OnDialogComplete dialogCallback) {
    	try {
    		// The path and query depend on region. Non-KR gives webUrl + "/_coin_t?app_id=" +
    		// appId + "&location=500", and KR gives webUrl + "/_coin_callback?code=APP&app_id=" +
    		// appId + "&location=500".
    		String coinBankPath = "/_coin_t";
    		if (Platform.isKR()) {
    			coinBankPath = "/_coin_callback";
    		}
            String callbackUrl = ServerConfig.getInstance().getWebUrl()
                    + coinBankPath + "?";
            if (Platform.isKR()) {
                callbackUrl = callbackUrl + "code=APP&";
            }
            callbackUrl = callbackUrl + "app_id="
                    + Platform.getInstance().getAppId();
            String location = "&location=500";
            showDashboardWithUrl(callbackUrl + location, dialogCallback);
        } catch (SDKException e) {
            e.printStackTrace();
            if (dialogCallback != null) {
                dialogCallback.onDismiss();
            }
        }
        // This check runs after the try block, so it is scheduled even when opening the dashboard
        // threw. It uses the older controller's market test, not the V3 one.
        if (GoogleInAppBillingController.isValidMarket()) {
        	// A non-daemon timer thread, whose task runs checkOrphanedReceipt 500 ms after the
        	// dashboard request.
        	msOrphenedReceiptTimer = new Timer(false);
            msOrphenedReceiptTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	GoogleInAppBillingController.getInstance().checkOrphanedReceipt();
                }
            }, 500);
        }
    }

    
    private static void showBankCompletePage(String callbackPage, Service.OnDialogComplete oldDialogCallback) {
        try {
            // The callback page from the V3 controller is a path appended directly to the server's
            // web URL.
            String callbackUrl = ServerConfig.getInstance().getWebUrl()
                + callbackPage;
        	showDashboardWithUrl(callbackUrl, oldDialogCallback);
        } catch (SDKException e) {
            e.printStackTrace();
            if (oldDialogCallback != null) {
            	oldDialogCallback.onDismiss();
            }
        }
    }
    
    private static void showDashboardWithUrl(String url, final Service.OnDialogComplete dialogCallback) {
        // A fresh UUID per call marks this dashboard instance. The receiver compares it with the
        // intent's "response_id" extra, so broadcasts for other dashboards do not dismiss this
        // callback.
        String responseId = UUID.randomUUID().toString();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentResponseId = intent.getStringExtra("response_id");
                if (responseId.equals(intentResponseId)) {
                    if (dialogCallback != null) {
                        dialogCallback.onDismiss();
                    }
                }
            }
        };
        RalnevanDashboardActivity.openDashboard(responseId, url, null, receiver);
    }
    
    /**
     * Create a Balance button.
     * @param frame Position and size of balancButton
     * @return new BalanceButton { @link JPBalanceButton }
     */
    public static BalanceButton getBalanceButton(Rect frame) {
        // A null frame becomes an empty Rect before the button is initialized.
        if (frame == null) {
            frame = new Rect();
        }
        Ralnevan.Region region;
        try {
        	// If the region cannot be read, the error is logged and the method returns null
        	// instead of a button.
        	region = ServerConfig.getInstance().getRegion();
        } catch (SDKException se) {
        	MLog.e(TAG, "getBalanceButton error:", se);
            return null;
        } 
        Context c = ActivityStorage.getInstance().getCurrent();
        BalanceButton button = null;
        // JP and KR both map to JPBalanceButton, built on the activity currently held by
        // ActivityStorage.
        switch(region) {
        case JP:
        	button = new JPBalanceButton(c);
        	break;
        case KR:
        	button = new JPBalanceButton(c);
        	break;
        }
        // The frame is applied here, after construction, so the button is sized before the caller
        // gets it.
        button.initialize(frame);
        return button;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Balance Button
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a Balance button.
     * @param frameWidth width of the balance button, in pixels
     * @param frameHeight height of the balance button, in pixels
     * @return new BalanceButton { @link JPBalanceButton }
     */
    public static BalanceButton getBalanceButton(int frameWidth, int frameHeight) {
        Ralnevan.Region region;
        try {
        	region = ServerConfig.getInstance().getRegion();
        } catch (SDKException se) {
        	MLog.e(TAG, "getBalanceButton error:", se);
            return null;
        }
        Context c = ActivityStorage.getInstance().getCurrent();
        BalanceButton button = null;
        switch(region) {
        case JP:
        	button = new JPBalanceButton(c);
        	break;
        case KR:
        	button = new JPBalanceButton(c);
        	break;
        }
        // Same as the Rect overload, except the size comes from a width and height in pixels and
        // there is no null check to make.
        button.initialize(frameWidth, frameHeight);
        return button;
    }
    
    /**
     * Create a Balance button and return its image.
     * @param frame Position and size of balancButton
     * @return image of a new { @link JPBalanceButton }
     */
    public static Bitmap getBalanceImage(Rect frame) {
        if (frame == null) {
            frame = new Rect();
        }
        Ralnevan.Region region;
        try {
        	region = ServerConfig.getInstance().getRegion();
        } catch (SDKException se) {
        	MLog.e(TAG, "getBalanceButton error:", se);
            return null;
        } 
        Context c = ActivityStorage.getInstance().getCurrent();
        BalanceButton button = null;
        switch(region) {
        case JP:
        	button = new JPBalanceButton(c);
        	break;
        case KR:
        	button = new JPBalanceButton(c);
        	break;
        }
        button.initialize(frame);
        // A button is built and initialized only to render its image; the button itself is
        // discarded and only the Bitmap is returned.
        return button.getImage();
    }
    
    /**
     * Open Ralnevan PortalApp
     * @param dialogCallback
     *          dialog callback
     */
    public static void launchPortalApp(Service.OnDialogComplete dialogCallback) {
        try {
            // On SDKException, launching falls back to dismissing the callback, as the other
            // dialog openers do.
            Platform.getInstance().launchPortalApp(dialogCallback);
        }
        catch (SDKException e) {
            MLog.e(TAG, "launchPortalApp() failure.", e);
            if (dialogCallback != null) {
                dialogCallback.onDismiss();
            }
        }
    }
}
