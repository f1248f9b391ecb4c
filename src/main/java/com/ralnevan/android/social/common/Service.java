/*
 * Static entry points for opening a user profile, the friend picker, the bank UI and the portal
 * app, and for getting a balance button. Each method checks Platform.isJP and then Platform.isKR,
 * and in both branches forwards the same arguments to JPService. When neither check holds, the
 * void methods do nothing and getBalanceButton returns null. Only the friend picker is first
 * posted to the UI thread of the current activity.
 */
package com.ralnevan.android.social.common;

import android.app.Activity;
import android.graphics.Rect;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.common.JPService;
import com.ralnevan.android.social.BalanceButton;

import java.util.ArrayList;

public final class Service {
    /**
     * Passed through unchanged to JPService, which decides when onDismiss is called.
     */
    public interface OnDialogComplete {
        void onDismiss();
    }

    public static void openUserProfile(String userId, OnDialogComplete args) {
        if (Platform.isJP()) {
            JPService.openUserProfile(userId, args);
        } else if (Platform.isKR()) {
            JPService.openUserProfile(userId, args);
        }
    }

    public interface OnFriendPickerComplete {
        void onPicked(ArrayList<String> userIds);

        void onDismiss();

        void onInviteSent(ArrayList<String> userIds);
    }

    /**
     * Posts the work to the UI thread of the activity that ActivityStorage holds as current, so it
     * returns before the picker opens. A current activity must exist when this is called.
     */
    public static void openFriendPicker(final int maxFriendsToSelect,
            final OnFriendPickerComplete onComplete) {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                __openFriendPicker(maxFriendsToSelect, onComplete);
            }
        });
    }

    private static void __openFriendPicker(int maxFriendsToSelect,
            final OnFriendPickerComplete onComplete) {
        if (Platform.isJP()) {
            JPService.openFriendPicker(maxFriendsToSelect, onComplete);
        } else if (Platform.isKR()) {
            JPService.openFriendPicker(maxFriendsToSelect, onComplete);
        }
    }

    public static void showBankUi(OnDialogComplete args) {
        if (Platform.isJP()) {
            JPService.showBankUi(args);
        } else if (Platform.isKR()) {
            JPService.showBankUi(args);
        }
    }

    /**
     * Returns null when neither platform check holds, so callers must handle a missing button.
     */
    public static BalanceButton getBalanceButton(Rect rect) {
        BalanceButton retval = null;
        if (Platform.isJP()) {
            retval = JPService.getBalanceButton(rect);
        } else if (Platform.isKR()) {
            retval = JPService.getBalanceButton(rect);
        }
        return retval;
    }

    /**
     * Same dispatch as the Rect overload, sized by width and height instead.
     */
    public static BalanceButton getBalanceButton(int width, int height) {
        BalanceButton retval = null;

        if (Platform.isJP()) {
            retval = JPService.getBalanceButton(width, height);
        } else if (Platform.isKR()) {
            retval = JPService.getBalanceButton(width, height);
        }

        return retval;
    }

    public static void launchPortalApp(OnDialogComplete args) {
        if (Platform.isJP()) {
            JPService.launchPortalApp(args);
        } else if (Platform.isKR()) {
            JPService.launchPortalApp(args);
        }
    }
}
