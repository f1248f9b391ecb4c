/*
 * Acts as a trampoline in two directions. startActivityViaProxy wraps a target intent under
 * "OriginalIntent" and starts this activity. dispatch then strips the selector and the URI-grant
 * flags, refuses any target in this app's own package, and launches the rest in a new task.
 * Intents with no wrapped target come from outside: dispatch broadcasts SSO responses locally,
 * cancels a notification when asked, and relaunches the app's launcher activity. Two flags let
 * onPause and onResume keep the activity alive across one external round trip and finish it on the
 * following resume.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * The purpose of this activity is to jump out of the application to an external activity
 * and to finish itself when the user comes back.
 * Intents from external apps are received here as well and forwarded to the main app.
 *
 */
public class RalnevanProxyActivity extends Activity {
    
    private static final String TAG = "RalnevanProxyActivity";
    private static final String KEY_ORIGINAL = "OriginalIntent";
    public static final String KEY_FROM_NOTIFICATION = "FromNotification";
    public static final String EXTRA_URL_COMMAND = "url_command";
    public static final String URL_BACK_FROM_AFF_APP_LAUNCH = "/from_aff_app_launch";
    public static final String URL_COMMAND_SSO_RESPONSE = "/sso_response";
    
    /**
     * Set once dispatch has tried to launch a wrapped intent. While it is set, intents arriving
     * from outside do not relaunch the main app. onResume clears it whenever it finishes the
     * activity.
     */
    private boolean mIsWaitingForComingBack = false;
    /**
     * Lets the first onResume after a launch pass without finishing; the next onPause clears it.
     */
    private boolean mWillSkipFinishOnNextResume = false;
    
    /**
     * The action is named after RalnevanDashboardActivity, not this class. Receivers must register
     * for exactly this string.
     */
    public static String getBroadcastAction() {
        return RalnevanDashboardActivity.class.getCanonicalName() + ".Command";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        dispatch(this.getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        MLog.d(TAG, "onNewIntent()");
        dispatch(intent);
    }
    
    @Override
    public void onResume() {
        MLog.d(TAG, "onResume()");
        super.onResume();
        // Example: onCreate dispatches and sets the skip flag, so the first onResume keeps the
        // activity. The launched app then covers it, and onPause clears the flag. When the user
        // returns, this resume finishes the activity.
        if (mWillSkipFinishOnNextResume) {
            MLog.d(TAG, "I'm waiting you for come back...");
        } else {
            MLog.d(TAG, "I'm going down.");
            mIsWaitingForComingBack = false;
            if (this.isFinishing()) {
                MLog.d(TAG, "This activity is finishing now.");
            } else {
                MLog.d(TAG, "This activity is not finishing now, We will kill this here.");
                this.finish();
            }
        }
    }
    
    @Override
    public void onPause() {
        MLog.d(TAG, "onPause()");
        super.onPause();
        if (mWillSkipFinishOnNextResume) {
            mWillSkipFinishOnNextResume = false;
            MLog.d(TAG, "setting mWillSkipFinishOnNextResume false");
        }
    }
    
    protected void dispatch(Intent intent) {
        Intent original = intent.getParcelableExtra(KEY_ORIGINAL);
        if (original != null) {
            MLog.d(TAG, "Starting Activity:" + original);
            // The selector is cleared so that both the resolution check below and startActivity
            // use the intent's own action and data. The URI-grant flags are removed so the
            // launched app gets no access to this app's content URIs through this intent.
            original.setSelector(null);
            original.setFlags(original.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // Any resolved candidate in this app's own package aborts the launch, even when other
            // apps could also handle the intent. The skip flag stays false, so the next onResume
            // finishes the activity.
            List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(original, 0);
            if (candidates != null) {
                final List<PackageItemInfo> targetPackages = new ArrayList<PackageItemInfo>();
                for (ResolveInfo resolveInfo : candidates) {
                    if(resolveInfo.activityInfo != null) {
                        targetPackages.add(resolveInfo.activityInfo);
                    }
                }
                final String myPackageName = getPackageName();
                for (PackageItemInfo targetPackage : targetPackages) {
                    if (targetPackage.packageName.equals(myPackageName)) {
                        MLog.e(TAG, "Cannot launch internal Activity:" + targetPackage.packageName + "/" + targetPackage.name);
                        mIsWaitingForComingBack = true;
                        mWillSkipFinishOnNextResume = false;
                        return;
                    }
                }
            }
            
            original.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIsWaitingForComingBack = true;
            mWillSkipFinishOnNextResume = true;
            try {
                this.startActivity(original);
            } catch (ActivityNotFoundException e) {
                MLog.d(TAG, "No available activity for" + original);
                Toast.makeText(this, Text.getText("端末に該当アプリが設置されていません。"), Toast.LENGTH_SHORT).show();
                mWillSkipFinishOnNextResume = false;
            }
        } else {
            MLog.d(TAG, "received a intent: from external app" + intent);
            String url = intent.getDataString();
            Uri uri = url != null ? Uri.parse(url) : null;
            String path = uri != null ? uri.getPath() : null;
            // Only the path "/sso_response" triggers the local broadcast, which carries the full
            // data URL under "url_command" with the action from getBroadcastAction.
            if (URL_COMMAND_SSO_RESPONSE.equals(path)) {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(getBroadcastAction()).putExtra(EXTRA_URL_COMMAND, url));
            }
            if(intent.hasExtra(KEY_FROM_NOTIFICATION)) {
                // The extra holds the id of the notification to cancel; 0 is used if the extra is
                // present but is not an int.
                int notificationId = intent.getIntExtra(KEY_FROM_NOTIFICATION, 0);
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
            
            // Don't wake the application when the URL path indicates that this is an affiliate return.
            if(!mIsWaitingForComingBack && !URL_BACK_FROM_AFF_APP_LAUNCH.equals(path)){
                // Relaunches the app's launcher activity with the incoming data, type and extras
                // copied onto it, so the main app receives what the external app sent.
                Intent bootable = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent.getData() != null) {
                    if (intent.getType() != null) {
                        bootable.setDataAndType(intent.getData(), intent.getType());
                    } else {
                        bootable.setData(intent.getData());
                    }
                }
                bootable.putExtras(intent);
                MLog.i(TAG, "booting main app: " + bootable);
                this.startActivity(bootable);
            }
            // Cleared so that the following onResume finishes this activity once the intent has
            // been forwarded.
            mWillSkipFinishOnNextResume = false;
        }
    }
    
    /**
     * Opens url with ACTION_VIEW through this proxy.
     */
    public static void out(String url, Context parent) {
        startActivityViaProxy(parent, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    
    public static void startActivityViaProxy(Context parent, Intent original) {
        MLog.d(TAG, "startActivity()");
        if (parent == null) {
            // A null parent falls back to the current activity from ActivityStorage.
            parent = ActivityStorage.getInstance().getCurrent();
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_ORIGINAL, original);
        intent.setClassName(parent.getPackageName(), RalnevanProxyActivity.class.getName());
        // SINGLE_TOP makes a request that arrives while this activity is on top go through
        // onNewIntent instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parent.startActivity(intent);
    }
}
