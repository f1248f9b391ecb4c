/*
 * Static social UI calls. The document opener maps a DocumentType to a path and delegates to the
 * kr Service dashboard. The community button is shown and hidden through
 * CommunityButtonController. Message sharing goes through PartialViewController, with the callback
 * registered in CallbackRegistry. Diary and minimail requests are forwarded unchanged to
 * ServiceImpl. Share, hide and show post their work with runOnUiThread, so they return before the
 * UI changes. Share and hide use ActivityStorage's current activity, which must exist when they
 * are called.
 */
package com.ralnevan.android.social.jp;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.ServiceImpl;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

public final class Service {
    private static final String TAG = "JP::Service";

    /**
     * Translated one-to-one into CommunityButton.Gravity in __showCommunityButton.
     */
    public enum Gravity {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    public interface OnDialogComplete extends com.ralnevan.android.social.kr.Service.OnDialogCompleteBase {
        @Override
        void onDismiss();
    }

    public enum DocumentType {
        LEGAL, AGREEMENT, CONTACT, TOS_LITE, AGREEMENT_LITE, SMS_VERIFICATION,
    }

    /**
     * Chooses a path and a redirect flag for the document, then always opens the dashboard. If no
     * case matches, a warning is logged and the call still goes ahead, with path and noRedirect at
     * their initial values.
     */
    public static void openDocument(final DocumentType documentType, final OnDialogComplete onComplete) {
        String path = "";
        boolean noRedirect = false;

        switch (documentType) {
            case LEGAL:
                path = "/thisgame/tokushoho";
                break;
            case AGREEMENT:
                path = "/thisgame/agreement";
                break;
            case CONTACT:
                path = "/thisgame/inquiry";
                break;
            case SMS_VERIFICATION:
                path = "/thisgame/user_verification";
                break;
            // The two lite documents point at static html pages and pass noRedirect true; every
            // other type passes false.
            case TOS_LITE:
                path = "/kiyaku/index_light_fr.html";
                noRedirect = true;
                break;
            case AGREEMENT_LITE:
                path = "/kiyaku/agreement_fr.html";
                noRedirect = true;
                break;
            default:
                MLog.w(TAG, "unknown documemnt type: " + documentType);
                break;
        }

        com.ralnevan.android.social.kr.Service.openDocumentWithDashboard(path, noRedirect, onComplete);
    }

    /**
     * Uses the activity passed in, not ActivityStorage's current one, and posts the work to that
     * activity's UI thread.
     */
    public static void showCommunityButton(final Activity activity, final Gravity gravity, final String theme) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                __showCommunityButton(activity, gravity, theme);

            }

        });

    }

    private static void __showCommunityButton(final Activity activity, final Gravity gravity, final String theme) {


        // TOP_LEFT is the starting value, so the TOP_LEFT constant needs no case of its own and
        // falls to the default.
        CommunityButton.Gravity _gravity = CommunityButton.Gravity.TOP_LEFT;
        switch (gravity) {
            case BOTTOM_LEFT:
                _gravity = CommunityButton.Gravity.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                _gravity = CommunityButton.Gravity.BOTTOM_RIGHT;
                break;
            case TOP_RIGHT:
                _gravity = CommunityButton.Gravity.TOP_RIGHT;
                break;
            default:
                break;
        }
        CommunityButtonController.getInstance().showButton(activity, _gravity, theme);

    }

    /**
     * Needs a current activity in ActivityStorage, whose UI thread runs the hide.
     */
    public static void hideCommunityButton() {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommunityButtonController.getInstance().hideButton();

            }

        });

    }

    public interface OnShareMessageCompleteBase {
        void onDismiss();
    }

    public interface OnShareMessageComplete extends OnShareMessageCompleteBase {
        @Override
        void onDismiss();
    }

    public static void shareMessage(final String message, final String title, final String pictureUrl, final OnShareMessageComplete onComplete) {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        __shareMessage(message, title, pictureUrl, onComplete);
                    }
                }
        );
    }

    private static void __shareMessage(final String message, final String title, final String pictureUrl, final OnShareMessageComplete onComplete) {
        // The callback is registered before the view is shown, and its id is passed to the partial
        // view along with the message, title and picture URL.
        final int callback_id = CallbackRegistry.getInstance().push(onComplete);
        PartialViewController controller = PartialViewController.getInstance();
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("message", message);
        extra.put("title", title);
        extra.put("pictureUrl", pictureUrl);

        try {
            controller.showPartialView(PartialViewController.PartialViewType.ShareMessage, callback_id, extra);
        } catch (SDKException e) {
            e.printStackTrace();
            // If showing fails, the callback is dismissed at once and its registry entry is
            // removed by the id's string form. With a null callback, neither step runs.
            if (onComplete != null) {
                onComplete.onDismiss();

                CallbackRegistry.getInstance().pop(String.valueOf(callback_id));
            }
        }
    }

    public interface OnFriendRequestCompleteBase {
        void onDismiss(ArrayList<String> userIds);
    }

    /**
     * Narrows the ServiceImpl base interface. onDismiss reports whether the diary entry was
     * shared.
     */
    public interface OnDiaryWriterComplete extends ServiceImpl.OnDiaryWriterCompleteBase {
        @Override
        void onDismiss(boolean isShared);
    }

    /**
     * Forwards its arguments to ServiceImpl without posting to the UI thread.
     */
    public static void openDiaryWriter(String subject, String body, String imageUrl, OnDiaryWriterComplete diaryWriterCompleteCallback) {
        ServiceImpl.openDiaryWriter(subject, body, imageUrl, diaryWriterCompleteCallback);
    }

    /**
     * onDismiss reports whether the minimail was sent.
     */
    public interface OnMinimailSenderComplete extends ServiceImpl.OnMinimailSenderCompleteBase {
        @Override
        void onDismiss(boolean isSent);
    }

    /**
     * Forwards its arguments to ServiceImpl without posting to the UI thread.
     */
    public static void openMinimailSender(String userId, String subject, String body, OnMinimailSenderComplete minimailSenderCompleteCallback) {
        ServiceImpl.openMinimailSender(userId, subject, body, minimailSenderCompleteCallback);
    }
}
