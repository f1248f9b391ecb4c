/*
 * Places a floating community button over an activity and shows a notification badge on it when
 * the server reports a positive count. createInstance builds the singleton, which sizes the button
 * from the screen and wraps it in a RelativeLayout frame. showButton attaches that frame to an
 * activity and then runs checkNotificationBadge. The badge check asks the web host for a count for
 * the current user and package, and it shows or hides the badge from the JSON reply. hideButton
 * changes only visibility, so the frame stays attached to its activity.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Session;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.AsyncHttpResponseHandler;
import com.ralnevan.android.network.HttpClient;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityButtonController {

    private static String TAG = "CommunityButtonController";

    /**
     * Fraction of the shorter screen side used as both the width and the height of the button.
     */
    private static double COMMUNITY_BUTTON_SCALE = 0.11875;

    private RelativeLayout frameView;
    private CommunityButton communityButton;

    private static CommunityButtonController sInstance = null;

    public static CommunityButtonController createInstance(Activity activity) {
        sInstance = new CommunityButtonController(activity);
        return sInstance;
    }

    /**
     * Never builds an instance: it throws RuntimeException until createInstance has run.
     */
    public static CommunityButtonController getInstance() {
        if (sInstance == null) {
            throw new RuntimeException();
        }
        return sInstance;
    }

    private String packageName;
    private int buttonSize;

    /**
     * The size comes from the shorter screen side, so it is the same in portrait and in landscape.
     */
    public CommunityButtonController(Activity activity) {
        this.packageName = activity.getPackageName();
        this.buttonSize = calculateButtonSize(activity);

        communityButton = new CommunityButton(activity);
        communityButton.setButtonSize(buttonSize);
        communityButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));

        frameView = new RelativeLayout(activity);
        frameView.addView(communityButton);
    }

    public void showButton(Activity activity, CommunityButton.Gravity gravity, String textColor) {
        communityButton.setVisibility(View.VISIBLE);
        communityButton.setGravity(gravity);
        communityButton.loadImage(gravity, textColor);

        // A view can have only one parent, so the frame is detached from any earlier activity
        // first; without this, addContentView would throw.
        ViewGroup parent = (ViewGroup) frameView.getParent();
        if (parent != null) {
            parent.removeView(frameView);
        }

        int FP = ViewGroup.LayoutParams.FILL_PARENT;
        activity.addContentView(frameView, new RelativeLayout.LayoutParams(FP, FP));

        checkNotificationBadge();
    }

    public void hideButton() {
        communityButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns an Android View visibility constant, not a boolean, and gives INVISIBLE when no
     * button exists.
     */
    public int isNotificationBadgeVisible() {
        int ret = View.INVISIBLE;
        if (communityButton != null) {
            ret = communityButton.isNotificationBadgeVisible();
        }
        return ret;
    }

    /**
     * Compute the dimension of the community button in pixels.
     * the size of the button should always be proportional
     * to the size of the screen
     */
    @SuppressWarnings("deprecation")
    private int calculateButtonSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Example: at 1080x1920 the shorter side is 1080, and 1080 * 0.11875 = 128.25, which is
        // truncated to 128 px.
        int wh = (width < height) ? width : height;

        return (int) (wh * COMMUNITY_BUTTON_SCALE);
    }

    public void checkNotificationBadge() {
        try {
            HttpClient requester = new HttpClient();

            String hostName = ServerConfig.getInstance().getWebHost();
            String playerId = Session.getInstance().getUserId();

            // Without a user id no request is sent and the badge is cleared.
            if (playerId == null || playerId.length() == 0) {
                communityButton.hideBadge();
                return;
            }

            // The package name is URL-encoded before it goes into the query string.
            String url = "http://" + hostName + "/_get_community_button_badge?"
                    + "uid=" + playerId + "&pkg=" + URLEncoder.encode(packageName, "UTF-8");
            requester.setBaseURL(url);
            MLog.d(TAG, "loading url: " + url);
            HttpRequest request = new HttpRequest();

            String sdkVersion = Platform.getInstance().getSdkVersion();
            // The user agent carries the SDK version reported by the platform singleton.
            requester.setUserAgent("NativeSDK-" + sdkVersion + " Android HttpClient");

            requester.sendRequest(request, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    MLog.d(TAG, "response: " + response);

                    // Expects {"result":{"badge":n}}: badge 3 shows the badge, and 0 or below
                    // hides it. A missing key or malformed reply is printed and leaves the badge
                    // as it was.
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        int badge = resultObj.getInt("badge");
                        if (badge > 0) {
                            communityButton.showBadge();
                        }
                        else {
                            communityButton.hideBadge();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Network failures are only logged, and the badge keeps its current state.
                    MLog.w(TAG, "error" + e.toString());
                }

            });
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
