/*
 * Keeps one process-wide registry of balance buttons and refreshes them when the balance changes.
 * createInstance must run before getInstance, and each call replaces the singleton with an empty
 * registry, so buttons registered earlier stop being notified. onBalanceChanged walks the registry
 * and updates only the buttons currently shown.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public class BalanceController {
    private static final String TAG = "BalanceController";
    
    private static BalanceController sInstance;
    private ArrayList<BalanceButton> mButtons;
    
    private BalanceController() {
        mButtons = new ArrayList<BalanceButton>();
    }
    
    public static BalanceController createInstance() {
        sInstance = new BalanceController();
        return sInstance;
    }
    
    public static boolean isCreatedInstance() {
        return (sInstance != null);
    }
    
    /**
     * Never creates an instance: before createInstance it logs a warning with a stack trace and
     * returns null.
     */
    public static BalanceController getInstance() {
        if (sInstance == null) {
            MLog.w(TAG, "BalanceControlller's instance is not created yet.", new IllegalStateException());
        }
        return sInstance;
    }
    
    public void addBalanceButton(BalanceButton button) {
        // Duplicates are rejected by equals, so each button is updated at most once per change.
        if (!mButtons.contains(button)) {
            mButtons.add(button);
        }
    }
    
    public void removeBalanceButton(BalanceButton button) {
        mButtons.remove(button);
    }
    
    /**
     * Called when the balance is changed to update balance buttons.
     */
    public void onBalanceChanged() {
        MLog.d(TAG, "Updating balance buttons.");
        for (BalanceButton button : mButtons) {
            // Hidden buttons are not updated here and keep whatever they last displayed.
            if (button.isShown()) {
                button.update();
            }
        }
    }
    
}
