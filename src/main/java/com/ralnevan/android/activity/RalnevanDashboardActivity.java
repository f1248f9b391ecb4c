/*
 * Runs a full-screen web dashboard that other code opens through openDashboard and that reports
 * back over a local broadcast when it closes. openDashboard registers the caller's receiver for
 * getBroadcastAction() and starts the activity with an optional response id, start URL and POST
 * body. onCreate builds the layout, wraps it in a keyboard-detecting frame, wires the header and
 * footer buttons and loads the first page. Page events and special URLs go through the inner web
 * view client, which drives the progress view, the error page, the purchase flows and the badge
 * counts. dismiss, the onCreate error path and the diary and minimail handlers each broadcast a
 * result with the response id and post the dashboard-dismiss notification before finishing;
 * Platform.isKR and isJP decide which buttons, badges and header colours exist.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GoogleInAppBillingController;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.jp.widget.LocalWebResource;
import com.ralnevan.android.jp.widget.NotificationBadge;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.ui.SoftKeyboardDetectingFrameLayout;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.UrlUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Implements OnSoftKeyShownListener so the SoftKeyboardDetectingFrameLayout built in onCreate can
 * report keyboard changes to onSoftKeyboardShown.
 */
public class RalnevanDashboardActivity extends RalnevanUiActivity
        implements
            SoftKeyboardDetectingFrameLayout.OnSoftKeyShownListener
{
    /**
     * Intent extra keys. onCreate reads default_url, post_data and response_id from the launch
     * intent, and broadcastResult writes response_id, result_type and has_completed into the
     * result intent.
     */
    public static final String EXTRA_DEFAULT_URL  = "default_url";
    public static final String EXTRA_POST_DATA    = "post_data";
    public static final String EXTRA_HTTP_METHOD  = "http_method";
    /**
     * Used in both the launch intent and the result broadcast, so a receiver can match a result to
     * the request that opened the dashboard.
     */
    public static final String EXTRA_RESPONSE_ID  = "response_id";
    public static final String EXTRA_RESULT_TYPE  = "result_type";
    public static final String EXTRA_HAS_COMPLETED  = "has_completed";

    private static String TAG       = RalnevanDashboardActivity.class.getSimpleName();

    /**
     * Created in onCreate; it stays null when onCreate returns early because the SDK is not
     * initialized, which is why onStop checks it.
     */
    private WebView         webView;
    private RelativeLayout  frameView;
    /**
     * May be null when the caller passed no id; broadcastResult sends it as is.
     */
    private String          responseId;

    /**
     * Looked up only on KR in setupFooter. On other platforms these fields stay null, so every use
     * checks for null first.
     */
    private LinearLayout    footerView;
    private ImageButton     homeButton;
    private ImageButton     moreButton;
    private ImageButton     mypageButton;
    private ImageButton     gameButton;
    private ImageButton     notificationButton;

    /**
     * logoButton and backToGameButton are looked up on every platform, reloadButton only on KR and
     * backButton only on JP. Any that are missing stay null.
     */
    private ImageButton     logoButton;
    private ImageButton     backToGameButton;
    private ImageButton     backButton;
    private ImageButton     reloadButton;

    /**
     * Shown when a page starts and hidden when it finishes or fails.
     */
    private LinearLayout    progressView;

    /**
     * Filled lazily in onWindowFocusChanged, and only on KR.
     */
    private LinearLayout    notificationBadgeHolder;
    private LinearLayout    gameNotificationBadgeHolder;
    private NotificationBadge notificationBadge;
    private ImageView       gameNotificationBadge;

    /**
     * Static, so all instances share it. onPause sets it and wasForeground reads and clears it.
     */
    private static boolean mWasForeground = false;

    /**
     * The result action is the canonical class name plus ".Result". The filter registered in
     * openDashboard and the intent sent by broadcastResult both use it, so both must come from
     * here.
     */
    public static String getBroadcastAction()
    {
        return RalnevanDashboardActivity.class.getCanonicalName() + ".Result";
    }

    /**
     * Takes the current activity from ActivityStorage to start the dashboard. It registers the
     * receiver on the application context's LocalBroadcastManager, so the receiver does not depend
     * on the dashboard's own lifetime. Null arguments are left out of the intent, so onCreate
     * reads them back as null.
     */
    public static void openDashboard(String responseId, String url, String postData, BroadcastReceiver callbackReceiver) {
        // Paired with the EVENT_RALNEVAN_DASHBOARD_DISMISS notification in dismiss().
        NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_OPEN, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RalnevanDashboardActivity.getBroadcastAction());

        Activity activity = ActivityStorage.getInstance().getCurrent();

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).
                registerReceiver(callbackReceiver, filter);
        Intent intent = new Intent();
        if(responseId != null){
            intent.putExtra(RalnevanDashboardActivity.EXTRA_RESPONSE_ID, responseId);
        }
        if(url != null){
            intent.putExtra(RalnevanDashboardActivity.EXTRA_DEFAULT_URL, url);
        }
        if(postData != null){
            // String.getBytes() encodes with the platform default charset, and onCreate posts
            // these bytes unchanged.
            intent.putExtra(RalnevanDashboardActivity.EXTRA_POST_DATA, postData.getBytes());
        }
        intent.setClass(activity, RalnevanDashboardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!Ralnevan.isInitialized()){
            // Launches the app's main activity with CLEAR_TOP, then closes this dashboard
            // without setting it up.
            restartApp(this);
            finish();
            return;
        }

        // Any of the three extras may be null; the branch at the end of this method picks the
        // loading path from them.
        responseId = getIntent().getStringExtra(EXTRA_RESPONSE_ID);
        String defaultUrl = getIntent().getStringExtra(EXTRA_DEFAULT_URL);
        byte[] postData = getIntent().getByteArrayExtra(EXTRA_POST_DATA);

        MLog.d(TAG, "Dashboard Activity onCreate called. responseId=" + responseId);

        try
        {
            Resources resource = getResources();
            String packageName = getPackageName();
            // Layouts and ids are resolved by name at runtime from the host package's resources;
            // getIdentifier returns 0 when a name does not exist.
            int dashboardLayoutId = resource.getIdentifier("ralnevan_dashboard", "layout", packageName);

            frameView = (RelativeLayout) LayoutInflater.from(this).inflate(dashboardLayoutId, null);
            int webViewHolderId = getResources().getIdentifier("ralnevan_dashboard_webview_holder", "id", getPackageName());
            LinearLayout webViewHolder = (LinearLayout)frameView.findViewById(webViewHolderId);
            // The client constructor declares SDKException, and the catch at the end of this
            // method handles it.
            webView = new JPUIWebView(this);
            webView.setWebViewClient(new JPDashboardWebViewClient(webView));

            // If the layout has no holder, the web view is never attached: pages still load but
            // nothing of them is shown.
            if ( webViewHolder != null ){
                webViewHolder.addView(webView);
            }else{
                MLog.w(TAG, "Webview holder is null!!");
            }

            // Both must run before setupEventHandlers, which attaches listeners only to the
            // buttons found here.
            setupFooter();
            setupHeader();

            progressView = (LinearLayout)frameView.findViewById(getResourceID("ralnevan_dashboard_progress_view"));
            // Stays hidden until the first onPageStarted.
            hideProgressView();

            RelativeLayout headerView = (RelativeLayout)frameView.findViewById(getResourceID("ralnevan_dashboard_header"));
            if ( headerView != null ){
                setHeaderGradient(headerView);
            }

            final int FP = RelativeLayout.LayoutParams.FILL_PARENT;
            // Wrapping the inflated layout lets the frame measure itself and call
            // onSoftKeyboardShown when the keyboard opens or closes.
            SoftKeyboardDetectingFrameLayout baseLayout = new SoftKeyboardDetectingFrameLayout(this);
            baseLayout.setListener(this);
            baseLayout.addView(frameView);
            setContentView(baseLayout, new RelativeLayout.LayoutParams(FP, FP));

            setupEventHandlers();

            // With no URL, the page at the web URL plus "/_dashboard" loads. A URL with a
            // non-empty POST body is posted directly and skips the scheme check. Any other URL
            // goes through loadUrl, which accepts only http and https; for example, an empty
            // post_data array takes that path.
            if ( defaultUrl == null ){
                loadTopPage();
            }else{
                if ( postData != null && postData.length > 0 ){
                    webView.postUrl(defaultUrl, postData);
                }else{
                    this.loadUrl(defaultUrl);
                }
            }
        }
        catch (SDKException e)
        {
            // Setup failed, for example when the client constructor threw. The caller gets ERROR
            // with hasCompleted false, and the dismiss notification is still sent so listeners of
            // the open event see a matching close.
            e.printStackTrace();
            broadcastResult(ResultType.ERROR, false);
            NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_DISMISS, null);
            finish();
        }
    }

    /**
     * On non-KR platforms this returns before any lookup, so the footer fields stay null and the
     * footer listeners, keyboard handling and badges do nothing.
     */
    private void setupFooter(){
        if( !Platform.isKR() ){
            return;
        }
        footerView = (LinearLayout)frameView.findViewById(getResourceID("ralnevan_dashboard_footer"));

        homeButton = findButtonById(getResourceID("ralnevan_footer_home"));
        moreButton = findButtonById(getResourceID("ralnevan_footer_more"));
        mypageButton = findButtonById(getResourceID("ralnevan_footer_mypage"));
        gameButton = findButtonById(getResourceID("ralnevan_footer_game"));
        notificationButton = findButtonById(getResourceID("ralnevan_footer_notification"));
    }

    /**
     * A platform that is neither KR nor JP gets neither the reload button nor the back button.
     */
    private void setupHeader(){
        logoButton = findButtonById(getResourceID("ralnevan_header_logo"));
        backToGameButton = findButtonById(getResourceID("ralnevan_header_back_to_game"));
        if( Platform.isKR() ){
            reloadButton = findButtonById(getResourceID("ralnevan_header_reload"));
        }else if( Platform.isJP() ){
            backButton = findButtonById(getResourceID("ralnevan_header_back"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records that a dashboard was on screen; the flag stays true until wasForeground reads
        // it.
        RalnevanDashboardActivity.mWasForeground = true;
    }

    @Override
    protected void onStop() {
        // The true argument also clears the disk cache. This runs on every stop, not only when
        // finishing.
        if (webView != null)
        {
            webView.clearCache(true);
        }
        
        // Only on a real close does this refresh the balance and the community badge, so the
        // game-side UI reflects what changed in the dashboard. A RuntimeException is logged and
        // swallowed so super.onStop() still runs.
        if (this.isFinishing()) {
            try {
                BalanceController.getInstance().onBalanceChanged();
                CommunityButtonController.getInstance().checkNotificationBadge();
            } catch (RuntimeException e) {
                MLog.d(TAG, "Could not update notification badge and/or balance.");
            }
        }
        super.onStop();
    }

    /**
     * Read-and-clear: after a pause the first call returns true and any later call returns false
     * until the next pause.
     */
    public static boolean wasForeground()
    {
        boolean ret = mWasForeground;
        mWasForeground = false;

        return ret;
    }

    // Notification badges are only created on KR
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Running only while notificationBadge is null limits setup to the first focus change
        // after the holder is found. It happens here rather than in onCreate because getWidth()
        // returns 0 until the holder has been laid out.
        if( Platform.isKR() ){
            if( notificationBadge == null ){
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                notificationBadgeHolder = (LinearLayout) frameView.findViewById(getResourceID("ralnevan_footer_notification_badge_holder"));
                if( notificationBadgeHolder != null ){
                    // The badge is sized from the holder's laid-out width and the display's
                    // scaledDensity.
                    notificationBadge = new NotificationBadge(this, notificationBadgeHolder.getWidth(), metrics.scaledDensity);
                    notificationBadgeHolder.addView(notificationBadge);
                }
                gameNotificationBadgeHolder = (LinearLayout)frameView.findViewById(getResourceID("ralnevan_footer_game_notification_badge_holder"));
                if( gameNotificationBadgeHolder != null ){
                    gameNotificationBadge = new ImageView(this);
                    Resources resources = getResources();
                    int badgeId = resources.getIdentifier("ralnevan_notification_badge_n", "drawable", getPackageName());
                    gameNotificationBadge.setImageDrawable(resources.getDrawable(badgeId));
                    // Starts hidden; handleNotificationNumUpdate shows it when the featured
                    // new-game count is above zero.
                    gameNotificationBadge.setVisibility(View.INVISIBLE);
                    gameNotificationBadgeHolder.addView(gameNotificationBadge);
                }
            }
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity. addFlags
     * then throws NullPointerException, and this rethrows it as a RuntimeException. CLEAR_TOP
     * brings the launch activity back to the top of the task.
     */
    private static void restartApp(Activity activity){
        try{
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }catch(NullPointerException e){
            throw new RuntimeException("No main activity found");
        }
    }

    /**
     * getWebUrl is read once, and the URLs are built from it at click time. If getWebUrl throws,
     * the catch skips the rest of the block, so the back-to-game and back buttons keep their
     * listeners but the buttons below get none.
     */
    private void setupEventHandlers()
    {
        try{
            if(backToGameButton != null ){
                final RalnevanDashboardActivity activity = this;
                backToGameButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        activity.dismiss();
                    }
                });
            }
            // With no history this button does nothing, whereas onBackPressed dismisses in that
            // case.
            if( backButton != null ){
                backButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if( webView.canGoBack() ){
                            webView.goBack();
                        }
                    }
                });
            }

            final String webBaseURL = ServerConfig.getInstance().getWebUrl();
            if( homeButton != null ){
                homeButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_dashboard");
                    }
                });
            }
            if( moreButton != null ){
                moreButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_gnavi_menu");
                    }
                });
            }
            if( mypageButton != null ){
                mypageButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_my0");
                    }
                });
            }
            if( gameButton != null ){
                gameButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_game_top");
                    }
                });
            }
            if( notificationButton != null ){
                notificationButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_notify_l");
                    }
                });
            }
            // The logo loads the same page as the home button.
            if ( logoButton != null ){
                logoButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(webBaseURL + "/_dashboard");
                    }
                });
            }
            if( reloadButton != null ){
                reloadButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webView.reload();
                    }
                });
            }
        }catch(SDKException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the layout has no view with that id.
     */
    private ImageButton findButtonById(int viewID){
        return (ImageButton)frameView.findViewById(viewID);
    }

    /**
     * Returns 0 when no id of that name exists in the host package.
     */
    private int getResourceID(String name){
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /**
     * Public so the inner client can call it. It does nothing when the layout lacks the progress
     * view, and the same holds for hideProgressView.
     */
    public void showProgressView() {
        if( progressView != null ){
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressView(){
        if( progressView != null ){
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If getWebUrl throws, the exception is only printed and the web view stays on whatever it
     * showed before.
     */
    private void loadTopPage()
    {
        try
        {
            String url = ServerConfig.getInstance().getWebUrl() + "/_dashboard";
            this.webView.loadUrl(url);
        }
        catch (SDKException e)
        {
            e.printStackTrace();
        }
    }

    public void loadUrl(String url) {
        URI uri;
        try {
            uri = new URI(url);
            String scheme = uri.getScheme();
            if ( scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) {
                MLog.e(TAG, "Invalid URL format");
                MLog.v(TAG, " in " + url);
            }else {
                this.webView.loadUrl(url);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }return;
    }

    /**
     * The common close path, used by the back-to-game button, the back key at the start of
     * history, a please_login session response and the store purchase errors. It always reports
     * hasCompleted false.
     */
    public void dismiss()
    {
        broadcastResult(ResultType.DISMISS, false);
        NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_DISMISS, null);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // The back key first walks back through web history and closes the dashboard only when no
        // history is left.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            dismiss();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process, such as
     * those registered by openDashboard, receive it. The enum travels as a Serializable extra.
     */
    public void broadcastResult(ResultType resultType, boolean hasCompleted)
    {
        LocalBroadcastManager.getInstance(this.getApplicationContext()).
                sendBroadcast(new Intent(getBroadcastAction()).
                        putExtra(EXTRA_RESPONSE_ID, responseId).
                        putExtra(EXTRA_RESULT_TYPE, resultType).
                        putExtra(EXTRA_HAS_COMPLETED, hasCompleted));
    }

    private void setHeaderGradient(RelativeLayout headerView)
    {
        // Only KR and JP replace the header background; other platforms keep the one from the
        // layout.
        if ( Platform.isKR() || Platform.isJP() ) {
            // The factory is called with the drawable's actual size, so the gradient is rebuilt to
            // fit whenever the header is resized. It runs top to bottom along x = width / 2, and
            // CLAMP repeats the end colours beyond the range.
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    int[] colors = getGradationColors();
                    float[] positions = getGradationPositions();
                    return new LinearGradient(width / 2, 0, width / 2, height, colors, positions, Shader.TileMode.CLAMP);
                }
            };
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(sf);
            headerView.setBackgroundDrawable(paint);
        }
    }

    /**
     * Colours run top to bottom and pair index by index with getGradationPositions. The arrays
     * must have equal lengths (five on KR, four otherwise) or LinearGradient throws
     * IllegalArgumentException.
     */
    private int[] getGradationColors()
    {
        return Platform.isKR() ? new int[] { 0xFF236B99, 0xFF1B4A71, 0xFF17375A, 0xFF1B5FAA, 0xFF1B5FAA } //Header gradation
                               : new int[] { 0xFF006ACE, 0xFF005AC0, 0xFF002754, 0xFF006ACE };
    }

    private float[] getGradationPositions()
    {
        // On KR, 0.89 appears twice, so the colour jumps instead of blending. In a 100 px header,
        // y 0 to 50 blends the first two colours, 50 to 89 blends toward the third, and at y 89 it
        // switches to the fourth, which equals the fifth, down to the bottom. Otherwise the first
        // and last 1.14% form thin bands, about 1 px each in an 88 px header.
        return Platform.isKR() ? new float[] { 0.0f, 0.5f, 0.89f, 0.89f, 1.0f }
                               : new float[] { 0.0f, 0.0114f, 0.9886f, 1.0f };
    }

    public static boolean isUsingIabV3(String apiName) {
        // The result comes only from GoogleInAppBillingV3Controller.isDefaultVersion().
        boolean bUseV3 = GoogleInAppBillingV3Controller.isDefaultVersion();

        return bUseV3;
    }

    /**
     * ERROR is sent only when onCreate setup fails; every other close sends DISMISS.
     */
    public enum ResultType{
        DISMISS,
        ERROR
    }



    /**
     * A JPWebViewClient whose overrides link web view events to this activity. Page start, finish
     * and error control the progress view. The handle* callbacks become store purchases, follow-up
     * page loads, proxy launches or a close of the dashboard.
     */
    private class JPDashboardWebViewClient extends JPWebViewClient
    {
        /**
         * Set when the error page is shown with no history to go back to. The next onPageFinished
         * clears the history and resets the flag.
         */
        private boolean mNeedToClearHistory = false;

        public JPDashboardWebViewClient( WebView webView ) throws SDKException {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            MLog.v(TAG, "onPageStarted="+ url);
            // Each start is paired with a hide in onPageFinished or onReceivedError.
            showProgressView();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Persist cookies once the page has loaded
            CookieSyncManager.getInstance().sync();
            if( mNeedToClearHistory ){
                view.clearHistory();
                mNeedToClearHistory = false;
            }
            hideProgressView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // On KR the load stops, the view steps back if it can or else marks the history for
            // clearing, and then shows the local error HTML with failingUrl as its history URL.
            // Other platforms only stop loading and hide the progress view.
            MLog.e(TAG, "onReceivedError" + errorCode + ":" + description);
            MLog.v(TAG, " in " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
            if( Platform.isKR() ){
                if( view.canGoBack() ){
                    view.goBack();
                }else{
                    mNeedToClearHistory = true;
                }
                view.loadDataWithBaseURL(null, LocalWebResource.getErrorHtml(), "text/html", "UTF-8", failingUrl);
            }
            hideProgressView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            MLog.v(TAG, "shouldOverrideUrlLoading" + url);
            // The base class gets the first chance. If it takes the URL, it is not examined again
            // here.
            boolean intercepted = super.shouldOverrideUrlLoading(view, url);

            // For the URLs that haven't already been captured by JPWebViewClient
            if ( !intercepted )
            {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();

                if( Platform.isKR() )
                {
                    if( "/_from_sdk".equals(path) )
                    {
                        MLog.v(TAG, "show url in default browser:" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        RalnevanProxyActivity.startActivityViaProxy(view.getContext(), intent);
                        intercepted = true;
                    }
                }

            }

            // Returning true keeps the web view from loading the URL itself.
            return intercepted;
        }

        @Override
        protected void handleSessionResponse(String url) throws SDKException
        {
            Bundle urlBundle = UrlUtils.parseUrl(url);
            // Any please_login key closes the dashboard, whatever its value.
            if( urlBundle.containsKey("please_login") ){
                RalnevanDashboardActivity.this.dismiss();
            }
        }

        @Override
        protected void handleTokenUpdateResponse(String url) throws SDKException
        {
            // do nothing
        }

        @Override
        protected void handleSsoLoginResponse(String url) throws SDKException {
            // do nothing
        }

        @Override
        protected void handleLoginCancelResponse(String url) throws SDKException
        {
            // do nothing
        }

        /**
         * Ignored unless the URL carries order_id. isUsingIabV3 chooses between the V3 controller
         * and the older controller, and each completion loads a page on the web URL.
         */
        @Override
        protected void handleInAppBillingResponse(String url) throws SDKException
        {
            Bundle urlBundle = UrlUtils.parseUrl(url);
            MLog.v(TAG, "urlBundle=" + urlBundle);
            if( !urlBundle.containsKey("order_id") )
            {
                return;
            }
            String orderId = urlBundle.getString("order_id");
            String productId = urlBundle.getString("product_id");
            String productType = urlBundle.getString("type");
            String price = urlBundle.getString("unit_price");

            if (isUsingIabV3(url))
            {
                GoogleInAppBillingV3Controller.getInstance().purchaseItem(
                        orderId,
                        productId,
                        productType,
                        price,
                        new GoogleInAppBillingV3Controller.OnPurchaseComplete() {
                            @Override
                            public void onSuccess(int statusCode, String orderID) {
                                showPage(GoogleInAppBillingV3Controller.getSuccessPage());
                            }

                            @Override
                            public void onAlreadyProcessed(int statusCode, String message) {
                                showPage(GoogleInAppBillingV3Controller.getAlreadyProcessedPage());
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                showPage(GoogleInAppBillingV3Controller.getErrorPage());
                            }

                            // A cancel leaves the current page in place.
                            @Override
                            public void onCancel(int statusCode, String orderID) {
                            }

                            // Sets the SDK cookies before loading the page. If this throws
                            // SDKException, it is logged and the page stays as it was.
                            private void showPage(String page) {
                                try {
                                    LoginController.getInstance().setSDKCookies();

                                    String sURL = ServerConfig.getInstance().getWebUrl() + page;
                                    JPDashboardWebViewClient.this.loadUrl(sURL);

                                } catch (SDKException e) {
                                    MLog.w(TAG, "cannot show coin purchase complete page.", e);
                                }
                            }
                        }
                );
            }
            else
            {
                // The older flow loads "/_coin_iab_done" whenever its dialog is dismissed, without
                // any outcome from the purchase.
                GoogleInAppBillingController.getInstance().purchaseItem(orderId, productId, productType, price, new Service.OnDialogComplete(){
                    @Override
                    public void onDismiss() {
                        try {
                            LoginController.getInstance().setSDKCookies();

                            String sURL = ServerConfig.getInstance().getWebUrl() + "/_coin_iab_done";
                            JPDashboardWebViewClient.this.loadUrl(sURL);

                        } catch (SDKException e) {
                            MLog.w(TAG, "cannot show coin purchase complete page.", e);
                        }
                    }
                });
            }
        }

        /**
         * Ignored unless t_id is present. bp_port goes through Integer.parseInt, so a missing or
         * non-numeric value throws NumberFormatException before purchaseItem is called.
         */
        @Override
        protected void handleTStorePurchaseResponse(String url) throws SDKException {
            Bundle urlBundle = UrlUtils.parseUrl(url);
            MLog.v(TAG, "urlBundle=" + urlBundle);
            if(!urlBundle.containsKey("t_id"))
            {
                return;
            }
            final KRTStoreController ts = KRTStoreController.getInstance();
            String applicationId = urlBundle.getString("app_id");
            String productId = urlBundle.getString("product_id");
            String transactionId = urlBundle.getString("t_id");
            String price = urlBundle.getString("price");
            String bpIP = urlBundle.getString("bp_ip");
            int bpPort = Integer.parseInt(urlBundle.getString("bp_port"));

            ts.purchaseItem(applicationId, productId, transactionId, price, bpIP, bpPort, new KRTStoreController.OnPurchaseComplete() {

                @Override
                public void onSuccess(int resultStatus) {
                    try {
                        int type = 1;
                        LoginController.getInstance().setSDKCookies();
                        // On success with resultStatus 0 this builds "<web
                        // URL>/_coin_done?type=1&status=0".
                        String sURL = ServerConfig.getInstance().getWebUrl() + "/_coin_done";
                        sURL = sURL + "?type=" + String.valueOf(type) + "&status=" + String.valueOf(resultStatus);
                        JPDashboardWebViewClient.this.loadUrl(sURL);
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(com.ralnevan.android.Error result) {
                    MLog.w(TAG, "Cannot complete T Store purchase:" + result);
                    // A failed purchase closes the dashboard and reports DISMISS with hasCompleted
                    // false.
                    RalnevanDashboardActivity.this.dismiss();
                }
            });
            return;
        }

        /**
         * Ignored unless di_id is present. Success loads the same
         * "/_coin_done?type=1&status=<status>" page as T Store, and an error closes the dashboard.
         */
        @Override
        public void handleOllehPurchaseResponse(String url)
        {
            Bundle urlBundle = UrlUtils.parseUrl(url);
            MLog.v(TAG, "urlBundle=" + urlBundle);
            if(!urlBundle.containsKey("di_id"))
            {
                return;
            }
            final KROllehController controller = KROllehController.getInstance();

            String userId               = urlBundle.getString("user_id");
            String appId                = urlBundle.getString("app_id");
            String ollehAppId           = urlBundle.getString("olleh_app_id");
            String digitalItemId        = urlBundle.getString("di_id");

            controller.purchaseItem(userId, appId, ollehAppId, digitalItemId, new KROllehController.OnPurchaseComplete() {

                @Override
                public void onSuccess(int resultStatus) {
                    try {
                        LoginController.getInstance().setSDKCookies();
                        String sURL = ServerConfig.getInstance().getWebUrl() + "/_coin_done";
                        sURL = sURL + "?type=" + String.valueOf(1) + "&status=" + String.valueOf(resultStatus);
                        JPDashboardWebViewClient.this.loadUrl(sURL);
                    } catch (SDKException e) {
                        MLog.w(TAG, "cannot show coin purchase complete page.", e);
                    }
                }

                @Override
                public void onError(com.ralnevan.android.Error result) {
                    MLog.w(TAG, "Cannot complete Olleh purchase:" + result);
                    RalnevanDashboardActivity.this.dismiss();
                }
            });

            return;
        }

        @Override
        protected void handleMailtoLink(String url)
        {
            // The mailto URL becomes ACTION_SENDTO data and is launched through the proxy
            // activity.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));

            RalnevanProxyActivity.startActivityViaProxy(RalnevanDashboardActivity.this, intent);
        }

        @Override
        protected void handleNotificationNumUpdate(int num, int featuredNewGameNum) throws SDKException {
            // Both badges exist only on KR after the first focus change, so elsewhere this does
            // nothing.
            if( notificationBadge != null ){
                notificationBadge.setCount(num);
            }
            if( gameNotificationBadge != null ){
                // Any count above zero shows the game badge; zero or a negative count hides it.
                if( featuredNewGameNum > 0 ){
                    gameNotificationBadge.setVisibility(View.VISIBLE);
                }else{
                gameNotificationBadge.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected void handleDiaryWriterResponse(String url) {
            // Unlike dismiss(), this reports hasCompleted true.
            broadcastResult(ResultType.DISMISS, true);
            NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_DISMISS, null);
            finish();
        }

        @Override
        protected void handleMinimailSenderResponse(String url) {
            // Same result as the diary handler: DISMISS with hasCompleted true.
            broadcastResult(ResultType.DISMISS, true);
            NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_DISMISS, null);
            finish();
        }

        @Override
        protected void showProgressDialog()
        {
            showProgressView();
        }

        @Override
        protected void disableProgressDialog() {
            hideProgressView();
        }
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing)
    {
        // GONE, unlike INVISIBLE, frees the footer's space while the keyboard is up. footerView is
        // null off KR, so nothing changes there.
        if(isShowing){
            //IME shown
            if( footerView != null ){
                footerView.setVisibility(View.GONE);
            }
        }else{
            //IME hidden
            if( footerView != null ){
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

}
