package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Opens JP dashboard pages for a diary post or a minimail. Each call reports its outcome once its
 * response ID comes back in a local broadcast.
 */
public class ServiceImpl {

    /**
     * The callback interface for Ralnevan JP specific behaviour. Not for public use.
     */
    public static interface OnDiaryWriterCompleteBase {
        public void onDismiss(boolean hasWritten);
    }

    /**
     * The callback interface for Ralnevan JP specific behaviour. Not for public use.
     */
    public static interface OnMinimailSenderCompleteBase {
        public void onDismiss(boolean isSent);
    }

    /**
     * JP specific method. Not for public use.
     */
    public static void openDiaryWriter(
            String subject,
            String content,
            String imageUrl, final OnDiaryWriterCompleteBase onComplete) {
        try {
            // getting the current activity context.
            Activity activity = ActivityStorage.getInstance().getCurrent();

            // generate unique response ID for diary-writer
            final String responseId = UUID.randomUUID().toString();

            // Every dashboard result uses one action, so only the response ID tells this call's
            // result apart from others.
            // set BroadcastReceiver
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // get onDismiss parameters
                    String rsp = intent.getStringExtra("response_id");
                    // A broadcast without the extra counts as not written.
                    boolean hasWritten = intent.getBooleanExtra("has_completed", false);

                    // compare response ID
                    if (responseId.equals(rsp)) {
                        // call onDismiss listener if they have set one
                        if (onComplete != null) {
                            // Broadcasts carrying another call's response ID are ignored.
                            onComplete.onDismiss(hasWritten);
                        }
                    }
                }
            };
            // openDashboard registers the receiver.

            String url = ServerConfig.getInstance().getWebUrl() + "/_dia_post";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("subject", subject));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("image", imageUrl));
            params.add(new BasicNameValuePair("new", "1"));
            params.add(new BasicNameValuePair("_sdk_api", "1"));
            if (Platform.isKR()) {
                // The _CODE value depends only on whether the platform is KR.
                params.add(new BasicNameValuePair("_CODE", "도"));
            } else {
                params.add(new BasicNameValuePair("_CODE", "あ"));
            }
            // Form-encoded as UTF-8, e.g. a subject of "a b" is sent as "subject=a+b".
            String postData = URLEncodedUtils.format(params, "UTF-8");

            // open WebDialog
            RalnevanDashboardActivity.openDashboard(
                    responseId,
                    url,
                    postData,
                    receiver);

        } catch (SDKException e) {
            e.printStackTrace();
            if (onComplete != null) {
                // When setup throws, the dashboard never opens and the callback gets false
                // instead.
                onComplete.onDismiss(false);
            }
        }
    }

    /**
     * JP specific method. Not for public use.
     */
    public static void openMinimailSender(
            final String userId,
            String subject,
            String body,
            final OnMinimailSenderCompleteBase callback) {
        try {
            // generate unique response ID for minimail-sender
            final String responseId = UUID.randomUUID().toString();

            // set BroadcastReceiver
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // get onDismiss parameters
                    String rsp = intent.getStringExtra("response_id");
                    boolean isSent = intent.getBooleanExtra("has_completed", false);

                    // compare response ID
                    if (responseId.equals(rsp)) {
                        // call onDismiss listener if they have set one
                        if (callback != null) {
                            callback.onDismiss(isSent);
                        }
                    }
                }
            };

            // get app id
            String appId = Platform.getInstance().getAppId();

            String url = ServerConfig.getInstance().getWebUrl() + "/_mm_send";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // "u" carries the recipient's user ID, and app_id carries the platform's app ID.
            params.add(new BasicNameValuePair("u", userId));
            params.add(new BasicNameValuePair("subject", subject));
            params.add(new BasicNameValuePair("content", body));
            params.add(new BasicNameValuePair("app_id", appId));
            params.add(new BasicNameValuePair("new", "1"));
            params.add(new BasicNameValuePair("_sdk_api", "1"));
            if (Platform.isKR()) {
                params.add(new BasicNameValuePair("_CODE", "도"));
            } else {
                params.add(new BasicNameValuePair("_CODE", "あ"));
            }
            String postData = URLEncodedUtils.format(params, "UTF-8");

            // open WebDialog
            RalnevanDashboardActivity.openDashboard(
                    responseId,
                    url,
                    postData,
                    receiver);
        } catch (SDKException e) {
            e.printStackTrace();
            if (callback != null) {
                // On SDKException the callback is told nothing was sent, and no dashboard opens.
                callback.onDismiss(false);
            }
        }
    }

}
