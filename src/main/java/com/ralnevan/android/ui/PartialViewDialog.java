/*
 * Shows a WebView as a drawer-like panel docked to the bottom or right of the owner activity, over
 * a dimmed backdrop, with a gradient strip holding a close button above it. The constructor builds
 * the WebView and its client, the close-button strip and a full-window RelativeLayout whose
 * onMeasure calls fixWebViewLayout, so the panel size and docking style are recomputed from the
 * display on each measure pass. loadUrl sets the client's timeout, attaches the WebView and strip
 * to that layout, shows the dialog and then hands the URL to the client. Tapping the backdrop or
 * the close button, a back key with no WebView history, or a dismiss_window command cancels the
 * dialog, and the client drives a shared progress spinner.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.LoadUrlOption;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.jp.widget.LocalWebResource;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;
import com.ralnevan.android.utils.UrlUtils;

/** A dialog showing WebView partially. */
public class PartialViewDialog extends Dialog{
    /**
     * Docking styles chosen by setPresentationStyle; each carries the name of a window-animation
     * style that fixWebViewLayout looks up by name in the owner activity's package.
     */
    public enum PresentationStyle{
        DrawerDockRightLowDef("switchBackDialogAnimationNoFade"),
        DrawerDockRightHighDef("switchBackDialogAnimationNoFade"),
        DrawerDockBottom80per("bottomDrawerDialogAnimationNoFade");
        String animations;
        PresentationStyle(String animations) {
            this.animations = animations;
        }
        public String getAnimations() {
            return animations;
        }
    }
    private static final String TAG = "PartialViewDialog";
    /**
     * Threshold in density-independent pixels: a display whose width or height is at most this
     * counts as small. The high-definition right drawer also caps its width at 400 dp.
     */
    private static final int HighDef = 400;
    /**
     * Spinner shown while pages load; the client shows and cancels it, and it is also cancelled on
     * timeout and on some load errors.
     */
    private ProgressDialog mProgress;
    private int mCallbackId;
    /**
     * Recomputed on every fixWebViewLayout call and null until the first one.
     */
    private PresentationStyle mCurrentPresentationStyle = null;
    /**
     * Close-button edge in pixels, 40 dp scaled by density; it is also subtracted from the WebView
     * height so the strip fits above the panel.
     */
    private int mCloseButtonSize;
    private PartialWebViewClient mWebViewClient = null;
    private WebView mWebView = null;
    private RelativeLayout mContent = null;
    private LinearLayout mCloseButtonSet = null;

    /**
     * The context must be an Activity: it is cast for setOwnerActivity, which createWebView relies
     * on to build the WebView, so a non-Activity context fails here with a ClassCastException even
     * though getTheme tolerates one.
     */
    public PartialViewDialog(Context context, int callbackId) throws SDKException {
        super(context, getTheme(context));

        // store for finding the activity
        setOwnerActivity((Activity)context);

        // by default, this is not cancel-able
        setCancelable(false);

        // create the WebView
        createWebView();

        // store callback id
        mCallbackId = callbackId;

        // add close button
        setCloseButton();

        // make it pop up from the bottom
        getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full-window container. Sizing the panel inside onMeasure means a rotation or a changed
        // window size re-derives the panel geometry before the children are measured.
        mContent = new RelativeLayout(context){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                MLog.i(TAG, "onMeasure(" + widthMeasureSpec + "," + heightMeasureSpec + ")");
                MLog.i(TAG, "widthMeasureSpec:" + Integer.toHexString(MeasureSpec.getMode(widthMeasureSpec)) + ":" + width );
                MLog.i(TAG, "heightMeasureSpec:" + Integer.toHexString(MeasureSpec.getMode(heightMeasureSpec)) + ":" + height );
                // Runs before super.onMeasure so the layout params it sets on the WebView and
                // strip are used in this same measure pass.
                fixWebViewLayout(width, height);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };

        // offer to expand to fill parent
        setContentView(mContent, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Applied after setContentView so the window is stretched to the whole screen with the dim
        // backdrop behind it.
        windowConfig();

        // Not cancelable by the user; only the client and the timeout handler dismiss it.
        mProgress = new ProgressDialog(context);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(Text.getText("読み込み中\nしばらくお待ちください"));
        mProgress.setCancelable(false);

        mContent.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The container fills the window, so a tap that lands outside the WebView and the
        // close-button strip reaches this listener and cancels the dialog.
        mContent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MLog.d(TAG, "WebView frame onClick");
                cancel();
            }
        });
    }

    /**
     * Falls back to Theme_Panel when the context is not an Activity or its window is null;
     * otherwise picks the app's WebView.Translucent.Fullscreen or WebView.Translucent style by
     * name, matching whether the parent window is fullscreen.
     */
    protected static int getTheme(Context context) {
        int theme = android.R.style.Theme_Panel;

        Activity activity = null;
        try {
            activity = (Activity)context;
        } catch (ClassCastException e) {
            // do not throw exception, fall back to the default theme
            MLog.e(TAG,"Received context is not a activity.", e);
            return theme;
        }
        if (activity.getWindow() == null) {
            MLog.w(TAG,"Parent activity is not visible.");
        } else {

            boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if ( isFullscreen ) {
                MLog.d(TAG, "The parent of PartialViewDialog is fullscreen.");
                theme = activity.getResources().getIdentifier("WebView.Translucent.Fullscreen", "style", activity.getPackageName());
            } else {
                MLog.d(TAG, "The parent of PartialViewDialog is not fullscreen.");
                theme = activity.getResources().getIdentifier("WebView.Translucent", "style", activity.getPackageName());
            }
        }
        return theme;
    }

    /**
     * Builds the close-button strip: a right-aligned LinearLayout with a gradient background
     * holding one image button that cancels the dialog. It is only created here; showPartialView
     * adds it to the content and fixWebViewLayout positions it.
     */
    private void setCloseButton() {
        Resources resources = getContext().getResources();
        // Resolved by name in the host app's package; if no drawable has this name the identifier
        // is 0 and the button shows no image.
        int cancelIcon = resources.getIdentifier("ralnevan_partialview_close", "drawable", getContext().getPackageName());

        final ImageButton closeButton = new ImageButton(getContext());
        // Example: at density 2.0 this is 80 px.
        mCloseButtonSize = (int)(40 * getContext().getResources().getDisplayMetrics().density);

        closeButton.setImageResource(cancelIcon);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        closeButton.setPadding(0,0,0,0);
        // With adjustViewBounds, the max width and height scale the icon to fit within
        // mCloseButtonSize in both directions while keeping its aspect ratio.
        closeButton.setAdjustViewBounds(true);
        closeButton.setMaxHeight(mCloseButtonSize);
        closeButton.setMaxWidth(mCloseButtonSize);
        // Clears the default button background so only the icon shows over the gradient.
        closeButton.setBackgroundResource(0);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        mCloseButtonSet = new LinearLayout(getContext());
        // swallow clicks so they do not reach the content frame
        mCloseButtonSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mCloseButtonSet.setGravity(Gravity.RIGHT);
        mCloseButtonSet.addView(closeButton, lp);

        setHeaderGradient(mCloseButtonSet);
        mCloseButtonSet.setPadding(0, 0, 0, 0);
    }

    /**
     * Used by subclasses; ShareMessageDialog finds its registered callback with this id.
     */
    protected int getCallbackId() {
        return mCallbackId;
    }

    /**
     * Called from the constructor after the owner activity is set and before subclass fields
     * exist; subclasses override it to supply their own WebView and client.
     */
    protected void createWebView() throws SDKException {
        // create the WebView
        mWebView = new JPUIWebView(getOwnerActivity());

        // create the WebView client
        mWebViewClient = new PartialWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * Re-attaches the current client if one exists, so the order of this and
     * setPartialWebViewClient does not matter.
     */
    protected void setJPUIWebView(JPUIWebView useMWebView) {
        mWebView = useMWebView;
        if (mWebViewClient != null) {
            mWebView.setWebViewClient(mWebViewClient);
        }
    }

    /**
     * Attaches the new client to the current WebView only when one exists; otherwise
     * setJPUIWebView attaches it later.
     */
    protected void setPartialWebViewClient(PartialWebViewClient useWebViewClient) {
        mWebViewClient = useWebViewClient;
        if (mWebView != null) {
            mWebView.setWebViewClient(mWebViewClient);
        }
    }

    /**
     * Dims everything behind the dialog to 60% and copies only the fullscreen bit from
     * getActivityFlags, then stretches the window to the full screen so the content layout can
     * dock the panel at any edge.
     */
    private void windowConfig() {
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | (getActivityFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(flags, flags);

        getWindow().getAttributes().dimAmount = .6f;
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /**
     * Reads the flags of this dialog's own window, whose theme getTheme chose to match the parent;
     * returns 0 when the window or its attributes are missing.
     */
    private int getActivityFlags() {
        if (getWindow() != null && getWindow().getAttributes() != null) {
            return getWindow().getAttributes().flags;
        }
        return 0;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** Loads the specified url in the WebView, taking care of setting up WebView configuration. */
    public Dialog loadUrl(String url, LoadUrlOption option){
        if (mWebViewClient == null) {
            MLog.w(TAG, "No WebView client is set!");
            return null;
        }

        if (option.checkTimeout == true) {
            setTimeout(JPWebViewClient.CONNECTION_TIMEOUT);
        } else {
            setTimeout(0);
        }

        showPartialView();
        mWebViewClient.loadUrl(url);
        return this;
    }

    /**
     * Adds the WebView, then the strip on top of it, to the content and shows the dialog. Android
     * refuses to add a view that already has a parent, so this runs once per dialog.
     */
    private void showPartialView() {
        mContent.addView(getWebView(), new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        if (mCloseButtonSet != null) {
            mContent.addView(mCloseButtonSet, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        show();
    }
    /**
     * Installs the timeout value and a handler that logs the WebView's current URL, or an empty
     * one when there is no WebView, and cancels the progress spinner; the handler leaves the
     * dialog open.
     */
    private void setTimeout(int newTimeoutValue) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.setTimeout(newTimeoutValue);
        mWebViewClient.setTimeoutHandler(new JPWebViewClient.TimeoutHandler() {
            public void onTimeout() {
                String url = "";
                if (mWebView != null) {
                    url = mWebView.getUrl();
                }
                MLog.e(TAG, "WebView is timeout!:");
                MLog.v(TAG, " in " + url);
                com.ralnevan.android.Error err = new com.ralnevan.android.Error();
                err.setCode(500);
                err.setDescription("Error.  Request timeout.");
                mProgress.cancel();
            }
        });
    }

    /**
     * Converts the full display size to dp and picks the style. Example: 1280x720 px at density
     * 2.0 in landscape is 640x360 dp; 360 <= 400, so DrawerDockRightLowDef. The same phone in
     * portrait is 360 dp wide, giving DrawerDockBottom80per. A 1920x1200 px display at density 1.5
     * is 1280x800 dp, above 400 both ways, so DrawerDockRightHighDef in either orientation.
     */
    private void setPresentationStyle(int orientation, int displayWidth, int displayHeight) {
        boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        float density = getContext().getResources().getDisplayMetrics().density;
        float wdef = (displayWidth / density);
        float hdef = (displayHeight / density);
        if (landscape) {
            if (wdef <= HighDef || hdef <= HighDef) {
                mCurrentPresentationStyle = PresentationStyle.DrawerDockRightLowDef;
            } else {
                mCurrentPresentationStyle = PresentationStyle.DrawerDockRightHighDef;
            }
        } else {
            if (wdef <= HighDef || hdef <= HighDef) {
                mCurrentPresentationStyle = PresentationStyle.DrawerDockBottom80per;
            } else {
                mCurrentPresentationStyle = PresentationStyle.DrawerDockRightHighDef;
            }
        }
    }

    /**
     * Arrange the WebView such that it does not occupy the entire screen. Allow some room for the
     * game to show through around the dialog. Different behavior for landscape vs. portrait
     * orientations.
     *
     * @param displayWidth
     *            the available width; if not positive, the visible display frame is used.
     * @param displayHeight
     *            the available height; if not positive, the visible display frame is used.
     */
    public void fixWebViewLayout(int displayWidth, int displayHeight) {
        // The style is always chosen from the full display size, while the panel itself is sized
        // from the given or visible-frame dimensions.
        int orientation = getOwnerActivity().getResources().getConfiguration().orientation;
        Display display = getOwnerActivity().getWindowManager().getDefaultDisplay();
        setPresentationStyle(orientation, display.getWidth(), display.getHeight());
        // Nothing changes until a style exists and a WebView is present.
        if (mCurrentPresentationStyle != null && getWebView() != null) {
            MLog.v(TAG, "Fixing layout for " + mCurrentPresentationStyle + ", orientation " + orientation);

            if (displayWidth <= 0 || displayHeight <= 0) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                displayWidth = r.width();
                displayHeight = r.height();
            }

            // variables used to set the WebView location
            int webviewWidth = -1, webviewHeight = -1, webviewVerb = RelativeLayout.CENTER_IN_PARENT;
            String webviewVerbString = "center in parent";
            // The -1 and -2 used here and for the WebView width match the FILL_PARENT and
            // WRAP_CONTENT constants, so unless a case overrides them the WebView and strip span
            // the full width and the strip takes its natural height.
            int headerWidth = -1;
            int headerHeight = -2;


            // size and placement of the WebView depend on the presentation style
            switch (mCurrentPresentationStyle) {
            case DrawerDockBottom80per:
                // Example: a 1280 px tall area with an 80 px button gives 1024 - 80 = 944 px, and
                // the width stays full.
                webviewHeight = (int) (displayHeight * .8f
                        - (mCloseButtonSet == null ? 0 : mCloseButtonSize));
                webviewVerb = RelativeLayout.ALIGN_PARENT_BOTTOM;
                webviewVerbString = "align parent bottom";
                break;
            case DrawerDockRightLowDef:
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // The width equals the available height, giving a square-ish panel at the right
                // edge; a 1280x720 area with an 80 px button gives 720 wide by 640 tall.
                webviewHeight = displayHeight - (mCloseButtonSet == null ? 0 : mCloseButtonSize);
                webviewWidth = displayHeight;
                webviewVerb = RelativeLayout.ALIGN_PARENT_RIGHT;
                webviewVerbString = "align parent right";
                headerWidth = webviewWidth;
                break;
            case DrawerDockRightHighDef:
                DisplayMetrics metricsH = new DisplayMetrics();

                float density = getContext().getResources().getDisplayMetrics().density;
                display.getMetrics(metricsH);
                webviewHeight = displayHeight - (mCloseButtonSet == null ? 0 : mCloseButtonSize);
                // 400 dp in pixels, capped at the available width; at density 1.5 that is 600 px.
                webviewWidth = (int) Math.min((400 * density), displayWidth);
                webviewVerb = RelativeLayout.ALIGN_PARENT_RIGHT;
                webviewVerbString = "align parent right";
                headerWidth = webviewWidth;
                break;
            default:
                break;
            }

            MLog.d(TAG, String
                    .format("Positioning WebView at [%4d x %4d]\n                within [%4d x %4d], "
                            + webviewVerbString, webviewWidth, webviewHeight, displayWidth,
                            displayHeight));

            // change the size of the WebView
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(webviewWidth,
                    webviewHeight);
            // -1 is RelativeLayout.TRUE for these boolean rules. Every style also pins the WebView
            // to the bottom, so the right-docked styles sit in the bottom-right corner.
            layout.addRule(webviewVerb, -1);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layout.alignWithParent = true;
            // Resolves the animation style by name for the current style, so a rotation that
            // changes the style also changes the enter and exit animation.
            getWindow().setWindowAnimations(
                    getOwnerActivity().getResources().getIdentifier(mCurrentPresentationStyle.getAnimations(), "style", getOwnerActivity().getPackageName()));

            getWebView().setLayoutParams(layout);
            // A fixed id lets the strip's ABOVE and ALIGN_RIGHT rules refer to the WebView inside
            // this RelativeLayout.
            getWebView().setId(1);


            // Places the strip directly above the WebView with right edges aligned; in the
            // right-docked styles it is as wide as the panel.
            RelativeLayout.LayoutParams layoutRelativeTo = new RelativeLayout.LayoutParams(headerWidth, headerHeight);
            layoutRelativeTo.addRule(RelativeLayout.ABOVE, getWebView().getId());
            layoutRelativeTo.addRule(RelativeLayout.ALIGN_RIGHT, getWebView().getId());
            if (mCloseButtonSet != null) {
                mCloseButtonSet.setLayoutParams(layoutRelativeTo);
                // Keeps the strip at least as tall as the close button even if its content
                // measures smaller.
                mCloseButtonSet.setMinimumHeight(mCloseButtonSize);
            }
        }
    }

    /**
     * Platform-specific handling gets the first chance at every key. The back key is acted on at
     * ACTION_UP: the WebView steps back in its history when it can, otherwise the dialog is
     * cancelled, and the event is consumed either way. cancel() closes the dialog despite
     * setCancelable(false), since that flag only governs the default back and outside-touch
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // handle device dependent process
        if (Platform.dispatchKeyEventDeviceDependPatch(event)) {
            return true;
        }

        // on back key
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                mWebView != null) {

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // dispatch to cancel event listeners
                cancel();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Paints a vertical gradient down the horizontal centre. The shader factory receives the
     * drawable's actual size, so the three colours at 0, 0.5 and 0.89 of the height follow the
     * strip's height, and CLAMP repeats the last colour below 0.89.
     */
    private void setHeaderGradient(LinearLayout headerView) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(width/2, 0, width/2, height,
                        new int[] {0XFF236B99, 0XFF1B4A71, 0XFF17375A},
                        new float[] { 0, (float)0.5, (float)0.89 },
                        Shader.TileMode.CLAMP);
                return lg;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        headerView.setBackgroundDrawable(p);
    }

    /** Handles WebView client events. */
    protected class PartialWebViewClient extends JPWebViewClient {

        /**
         * Set when an error page is loaded with no back history; the next onPageFinished clears
         * the history so that page leaves no back entry, then resets the flag.
         */
        private boolean mNeedToClearHistory = false;

        public PartialWebViewClient(WebView useWebView) throws SDKException {
            super(useWebView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mNeedToClearHistory) {
                view.clearHistory();
                mNeedToClearHistory = false;
            }
        }

        @Override
        protected void handleNgcoreCommand(WebView webView, String url,
                Bundle intentBundle) throws SDKException {
            super.handleNgcoreCommand(webView, url, intentBundle);
            // Checked after the base class has handled the command; a dismiss_window command then
            // closes the dialog.
            if (url.startsWith("ngcore:///dismiss_window")) {
                PartialViewDialog.this.cancel();
            }
        }

        @Override
        protected void showProgressDialog() {
            // Shares the dialog's spinner, so the base client's loading state shows on it.
            mProgress.show();
        }

        @Override
        protected void disableProgressDialog() {
            mProgress.cancel();
        }

        @Override
        protected void handleSessionResponse(String url) throws SDKException {
            // Only a URL whose parsed parameters contain please_login starts the login flow; other
            // session responses are ignored.
            if (UrlUtils.parseUrl(url).containsKey("please_login")) {
                MLog.v(TAG, "please_login" + " received");
                LoginController.getInstance().onLoginRequired();
            }
        }

        @Override
        protected void handleTokenUpdateResponse(String url) throws SDKException {
            // These commands are not supported in this dialog and are only logged.
            MLog.w(TAG, "Cannot handle token update command:");
            MLog.v(TAG, "command=" + url);
        }

        @Override
        protected void handleLoginCancelResponse(String url) throws SDKException {
            MLog.w(TAG, "Cannot handle login cancel command:");
            MLog.v(TAG, "command=" + url);
        }

        @Override
        protected void handleInAppBillingResponse(String url) throws SDKException {
            MLog.w(TAG, "Cannot handle in-app billing command:");
            MLog.v(TAG, "command=" + url);
        }

        @Override
        protected void handleTStorePurchaseResponse(String url) throws SDKException {
            MLog.w(TAG, "Cannot handle T Store purchase command:");
            MLog.v(TAG, "command=" + url);
        }

        @Override
        protected void handleOllehPurchaseResponse(String url) throws SDKException {
            MLog.w(TAG, "Cannot handle Olleh purchase command:");
            MLog.v(TAG, "command=" + url);
        }

        /**
         * Unread notification counts are ignored here.
         */
        @Override
        protected void handleNotificationNumUpdate(int unreadMessageNumber,
                int size) throws SDKException {
        }

        @Override
        protected void handleSsoLoginResponse(String url) throws SDKException {
            MLog.w(TAG, "Cannot handle SSO login command:");
            MLog.v(TAG, "command=" + url);
        }

        @Override
        public void onReceivedError(WebView webView, int err, String des, String uri) {
            MLog.d(TAG, "onReceivedError" + err + ":" + des);
            MLog.v(TAG, " in " + uri);

            super.onReceivedError(webView, err, des, uri);
            if (Platform.isKR()) {
                webView.stopLoading();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // dirty trick to avoid a about:blank entry to be added to the back stack
                    // cannot use mWebView.clearHistory() immediately because it still loads the error html
                    mNeedToClearHistory = true;
                }
                // Passing the failing URL as the history URL lets the error page stand in for it
                // in history.
                webView.loadDataWithBaseURL(null, LocalWebResource.getErrorHtml(), "text/html", "UTF-8", uri);
                mProgress.cancel();
            } else if (Platform.isJP()) {
                MLog.v(TAG, "errorCode: " + err);
                showConnectionAlertDialog();
            }
        }

        @Override
        protected void handleMailtoLink(String url){
            // A mailto link becomes an ACTION_SENDTO intent, started from the currently stored
            // activity through the proxy activity.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            Activity current = ActivityStorage.getInstance().getCurrent();
            RalnevanProxyActivity.startActivityViaProxy(current, intent);
        }
    }
}
