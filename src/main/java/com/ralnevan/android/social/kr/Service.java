/*
 * Opens web documents, a community button and partial views for friend requests and message
 * sharing, and reports their dismissal through caller callbacks. Documents are shown in the
 * dashboard activity, together with a broadcast receiver that matches a per-call random id against
 * the dismissal intent. Partial views instead store the callback in CallbackRegistry and pass the
 * number it returns to the view. When opening throws, the catch blocks call the callback at once,
 * so the caller still sees a dismissal.
 */
package com.ralnevan.android.social.kr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class Service {
    private static final String TAG = "KR::Service";

    public enum DocumentType {
        AGREEMENT,
        CONTACT,
        SMS_VERIFICATION
    }

    public enum Gravity {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Web paths appended to the configured web URL; openDocument(DocumentType) picks one per enum
     * value.
     */
    private static final String DocumentPathAgreement = "/thisgame/agreement";
    private static final String DocumentPathContact = "/thisgame/inquiry";
    private static final String DocumentPathSMSVerification = "/thisgame/user_verification";

    public interface OnDialogCompleteBase {
        void onDismiss();
    }

    /**
     * Callback type for the document methods; openDocumentWithDashboard accepts any
     * OnDialogCompleteBase.
     */
    public interface OnDialogComplete extends OnDialogCompleteBase{
        void onDismiss();
    }

    public interface OnFriendRequestComplete extends com.ralnevan.android.social.jp.Service.OnFriendRequestCompleteBase {
        void onDismiss(ArrayList<String> requestedUserIds);
    }

    public interface OnShareMessageComplete extends com.ralnevan.android.social.jp.Service.OnShareMessageCompleteBase {
        void onDismiss();
    };

    public static void openDocument(DocumentType docType, final OnDialogComplete onComplete) {
        String path;
        switch (docType) {
            case AGREEMENT:
                path = DocumentPathAgreement;
                break;
            case CONTACT:
                path = DocumentPathContact;
                break;
            case SMS_VERIFICATION:
                path = DocumentPathSMSVerification;
                break;
            // Reached only for a value not listed above; it logs and returns without calling
            // onComplete.
            default:
                MLog.w(TAG, "unknown documemnt type:" + docType);
                return;
        }

        openDocument(path, onComplete);
    }

    /**
     * Always uses the redirect form of the URL, since noRedirect is passed as false.
     */
    public static void openDocument(String path, final OnDialogComplete onComplete){
        openDocumentWithDashboard(path, false, onComplete);
    }

    public static void openDocumentWithDashboard(String path, boolean noRedirect, final OnDialogCompleteBase onComplete){
        try {
            // A fresh random id per call lets the receiver ignore dismissal broadcasts meant for
            // other dashboard pages; the same id is handed to openDashboard.
            final String responseId = UUID.randomUUID().toString();
            BroadcastReceiver dismissListener = new BroadcastReceiver() {
                @Override 
                public void onReceive(Context context, Intent intent) {
                    String intentResponseId = intent.getStringExtra("response_id");
                    if (responseId.equals(intentResponseId) && onComplete != null) {
                        // onComplete is null-checked here, as in the catch blocks below.
                        onComplete.onDismiss(); 
                    }
                }
            };

            String appId = Platform.getInstance().getAppId();
            Intent intent = new Intent();
            String url;
            // With noRedirect the path is appended as it is. Otherwise it goes through the
            // redirect page URL-encoded, e.g. "/thisgame/agreement" becomes
            // path=%2Fthisgame%2Fagreement, followed by &app_id= and the app id.
            if (noRedirect) {
                url = ServerConfig.getInstance().getWebUrl() + path;
            } else {
                url = ServerConfig.getInstance().getWebUrl() + "/_sdk_page_redirect?path=" + URLEncoder.encode(path, "UTF-8") + "&app_id=" + appId;
            }
            RalnevanDashboardActivity.openDashboard(responseId, url, null, dismissListener);
        } catch (SDKException e) {
            e.printStackTrace();
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        }
    }

    public static void showCommunityButton(Activity activity, Gravity gravity, String target) {
        // Values not matched by a case fall to default and map to TOP_LEFT, the same as the
        // explicit case.
        CommunityButton.Gravity internalGravity = CommunityButton.Gravity.TOP_LEFT;
        switch (gravity) {
            case TOP_LEFT:
            default:
                internalGravity = CommunityButton.Gravity.TOP_LEFT;
                break;
            case TOP_RIGHT:
                internalGravity = CommunityButton.Gravity.TOP_RIGHT;
                break;
            case BOTTOM_LEFT:
                internalGravity = CommunityButton.Gravity.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                internalGravity = CommunityButton.Gravity.BOTTOM_RIGHT;
                break;
        }
        CommunityButtonController.getInstance().showButton(activity, internalGravity, target);
    }

    public static void hideCommunityButton() {
        CommunityButtonController.getInstance().hideButton();
    }

    public static void openFriendRequestSender(ArrayList<String> userIds, final OnFriendRequestComplete onComplete) { 
        // The callback is stored in the registry, and the number returned by push is what the
        // partial view receives in its place.
        int cnt = CallbackRegistry.getInstance().push(onComplete);
        PartialViewController controller = PartialViewController.getInstance();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userIds", userIds);
        try {
            controller.showPartialView(PartialViewController.PartialViewType.FriendRequestSender, cnt, parameters);
        } catch (SDKException e) {
            e.printStackTrace();
            if (onComplete != null) {
                // On failure the callback receives an empty list of requested user ids.
                onComplete.onDismiss(new ArrayList<String>());
            }
        }
    }

    /**
     * Follows the same registry-and-partial-view flow as openFriendRequestSender, with message,
     * title and pictureUrl passed as view parameters.
     */
    public static void shareMessage(String message, String title, String pictureUrl, final OnShareMessageComplete onComplete) {
        int cnt = CallbackRegistry.getInstance().push(onComplete);
        PartialViewController controller = PartialViewController.getInstance();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("message", message);
        parameters.put("title", title);
        parameters.put("pictureUrl", pictureUrl);
        try {
            controller.showPartialView(PartialViewController.PartialViewType.ShareMessage, cnt, parameters);
        } catch (SDKException e) {
            e.printStackTrace();
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        }
    }
}
