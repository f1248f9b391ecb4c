/*
 * Opens one web-based partial view dialog at a time for the friend picker, friend request sender,
 * share message and user upgrade screens. showPartialView dismisses any dialog still showing and
 * builds a new one on the current activity for the requested type. It then loads a URL that getUrl
 * assembles from the server configuration and the caller's extra map, whose keys differ by type.
 * The dialog is kept in the shared instance so isPartialViewShowing can report on it.
 */
package com.ralnevan.android.ui;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartialViewController {

    private static final String TAG = "PartialViewController";
    static private PartialViewController sInstance = null;
    
    private PartialViewDialog mPartialViewDialog;
    
    private PartialViewController() {
        mPartialViewDialog = null;
    }
    
    /**
     * Creates the shared controller on the first call and returns that same instance afterwards.
     */
    static public PartialViewController getInstance() {
        if (sInstance == null) {
            sInstance = new PartialViewController();
        }
        return sInstance;
    }
    
    /**
     * The dialog is attached to the activity that ActivityStorage reports as current, and is given
     * callbackId so it can look up its registered callback. An unknown type yields null.
     */
    private PartialViewDialog createPartialView(PartialViewType type, int callbackId) throws SDKException {
        PartialViewDialog dialog = null;
        switch (type) {
            case FriendPicker:
                dialog = new FriendPickerDialog(ActivityStorage.getInstance().getCurrent(), callbackId);
                break;
            case UpgradeUser:
                dialog = new UpgradeUserDialog(ActivityStorage.getInstance().getCurrent(), callbackId);
                break;
            case ShareMessage:
                dialog = new ShareMessageDialog(ActivityStorage.getInstance().getCurrent(), callbackId);
                break;
            case FriendRequestSender:
                dialog = new FriendRequestSenderDialog(ActivityStorage.getInstance().getCurrent(), callbackId);
                break;
            default:
                MLog.d(TAG, "Invalid PartialViewType");
                break;
        }
        return dialog;
    }
    
    /**
     * Splits every entry on commas and keeps each trimmed piece that is not only spaces. A null
     * list or null entries are skipped. For example, ["a, b", " ", null, "c,,"] gives [a, b, c].
     */
    private List<String> trimUserIds(List<String> userIds) {        
        List<String> trimmedUserIds = new ArrayList<String>();
        if (userIds != null) {
            for (String id : userIds) {
                if (id != null) {
                    String[] splitIdsArray = id.split(",");
                    for (String splitId : splitIdsArray) {
                        if (!splitId.replaceAll(" ", "").isEmpty()) {
                            trimmedUserIds.add(splitId.trim());
                        }
                    }
                }
            }
        }
        return trimmedUserIds;
    }
    
    /**
     * Builds the page URL for the type from keys in extra. An unknown type leaves the URL null.
     */
    private String getUrl(PartialViewType type, HashMap<String, Object> extra) throws SDKException {
        String url = null;
        switch (type) {
            case FriendPicker:
                url = ServerConfig.getInstance().getWebUrl();
                url += "/_pf_sdk_pick_friend_list?gid=";
                url += Platform.getInstance().getAppId();
                url += "&maxFriendsToSelect=";
                // extra must hold an Integer under maxFriendsToSelect, or unboxing a missing value
                // throws NullPointerException.
                int maxFriendsToSelect = (Integer)extra.get("maxFriendsToSelect");
                url += Integer.toString(maxFriendsToSelect);
                url += "&_sdk_api=1";
                break;
            case UpgradeUser:
                // Uses the SSL web URL. grade is the enum name and specified_grade is its mapped
                // value, so GRADE2 gives grade=GRADE2&specified_grade=2 and DEFAULT gives
                // specified_grade=none. A grade that is not listed gets an empty specified_grade,
                // and a null grade leaves the URL ending in grade=.
                url = ServerConfig.getInstance().getSslWebUrl() + "/_quick_upgrade_sdk_pf?grade=";
                Ralnevan.TargetUserGrade grade = (Ralnevan.TargetUserGrade)extra.get("targetGrade");
                if (grade != null) {
                    String specified_grade = "";
                    switch (grade) {
                        case GRADE3:
                            specified_grade = "3";
                            break;
                        case GRADE2:
                            specified_grade = "2";
                            break;
                        case DEFAULT:
                            specified_grade = "none";
                            break;
                    }
                    url += grade.toString() + "&specified_grade=" + specified_grade;
                } else {
                    MLog.e(TAG, "Target user grade is empty");
                }
                break;
            case ShareMessage:
                url = ServerConfig.getInstance().getWebUrl();        
                url += "/_pf_share_message";
                String pictureUrl = (String)extra.get("pictureUrl");
                String message = (String)extra.get("message");
                String title = (String)extra.get("title");
                
                try {
                    // Each value is URL-encoded separately, and a null value becomes an empty
                    // parameter; for example, a null title yields &title=&message=...
                    url += "?img_path=" + (pictureUrl != null ? URLEncoder.encode(pictureUrl, "UTF-8") : "")
                            + "&title=" + (title != null ? URLEncoder.encode(title, "UTF-8") : "")
                            + "&message=" + (message != null ? URLEncoder.encode(message, "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {                    
                    e.printStackTrace();
                }                
                break;
            case FriendRequestSender:
                url = ServerConfig.getInstance().getWebUrl();        
                url += "/_pf_friend_request_sender?user_ids=";
                
                List<String> userIds = (List<String>)extra.get("userIds");
                List<String> trimmedUserIds = trimUserIds(userIds);
                
                // Check if user IDs have been set
                if (trimmedUserIds == null || trimmedUserIds.size() <= 0) {
                    // With no usable IDs, the URL is left ending in user_ids=.
                    MLog.w(TAG, "No user IDs set");
                    break;
                }
                
                // Generate comma-separated user IDs
                String userIdsStr = "";
                // Joins the IDs with commas, and the whole string is then encoded, so [a, b] is
                // sent as user_ids=a%2Cb.
                for (int i=0; i < trimmedUserIds.size()-1; i++) {
                    userIdsStr += trimmedUserIds.get(i);
                    userIdsStr += ",";
                }
                userIdsStr += trimmedUserIds.get(trimmedUserIds.size()-1);
                
                try {
                    url += URLEncoder.encode(userIdsStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {                    
                    e.printStackTrace();
                }  
                break;
            default:
                MLog.d(TAG, "Invalid PartialViewType");
                break;
        }
        MLog.v(TAG, "URL: " + url);
        return url;
    }
    
    public void showPartialView(PartialViewType type, int callbackId, HashMap<String, Object> extra) throws SDKException {
        // Only one dialog is kept. A showing one is dismissed first, which runs its dismiss
        // listener, and then the field is replaced.
        if (mPartialViewDialog != null && mPartialViewDialog.isShowing()) {
            mPartialViewDialog.dismiss();
        }
        // If creation fails, the field becomes null, so isPartialViewShowing then reports false.
        mPartialViewDialog = createPartialView(type, callbackId);
        if (mPartialViewDialog == null) {
            MLog.d(TAG, "Failed to create partial view dialog");
        } else {
            // Turns on progress display and timeout checking and does not wait for an ngcore
            // command. The dialog's loadUrl decides how each option is applied.
            LoadUrlOption option = new LoadUrlOption();
            option.showProgress = true;
            option.checkTimeout = true;
            option.waitingForNgCommand = false;
            mPartialViewDialog.loadUrl(getUrl(type, extra), option);
        }
    }
    
    public boolean isPartialViewShowing() {
        boolean ret = false;
        if (mPartialViewDialog != null && mPartialViewDialog.isShowing()) {
            ret = true;
        }
        return ret;
    }
    
    public enum PartialViewType {
        FriendPicker,
        FriendRequestSender,
        ShareMessage,
        UpgradeUser
    }
    
}
