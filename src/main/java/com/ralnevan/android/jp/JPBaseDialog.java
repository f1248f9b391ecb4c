/*
 * Base dialog that frames a WebView in a white rounded border over a dimmed backdrop, with a close
 * button hanging off the border's top-right corner and a centered loading spinner. The constructor
 * picks a translucent theme matching whether the parent activity is fullscreen and prepares the
 * spinner, hidden. A subclass then calls createDialog with its WebView and a size in dp, and it
 * toggles the spinner through setActivityIndicatorVisible. The cancelable flags are shared by
 * setCancelable and createDialog; they decide whether the close button is visible and whether
 * tapping the backdrop cancels.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.jp.widget.ActivityIndicatorView;
import com.ralnevan.android.utils.MLog;

public class JPBaseDialog extends Dialog {
    private static final String TAG = "JPBaseDialog";
    /**
     * The corner radius and border width are raw pixels and are not scaled by density.
     */
    static final int CORNER_RADIUS = 4;
    static final int BORDER_WIDTH = 2;
    /**
     * These are negative margins, scaled by getDynamicSize, that push the close button past the
     * border's top-right corner.
     */
    static final int CLOSE_BUTTON_POSITION_RIGHT = -30;
    static final int CLOSE_BUTTON_POSITION_TOP = -30;

    protected RelativeLayout backGroundView;
    protected RelativeLayout whiteBorderView;
    protected WebView mWebView;
    protected LinearLayout mCloseButtonLayout = null;
    protected ImageButton closeButton;

    protected int closeButtonResID;
    protected boolean isCancelable = false;
    /**
     * Separates an explicit setCancelable(false) from the default false, so the close button is
     * hidden only after an explicit call.
     */
    private boolean isCancelableSet = false;
    private static final int VIEWID_BORDER = 1;
    private ActivityIndicatorView mActivityIndicator;

    public JPBaseDialog(final Context context) {
        super(context, getTheme(context));
        // getIdentifier returns 0 when the app has no such drawable, and the close button then has
        // no image.
        closeButtonResID = context.getResources().getIdentifier("ralnevan_close_circle", "drawable",
                context.getPackageName());
        mActivityIndicator = new ActivityIndicatorView(context, true);
        mActivityIndicator.setVisibility(View.INVISIBLE);
    }

    protected static int getTheme(final Context context) {
        int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        Activity parentActivity = null;

        // A context that is not an Activity falls back to the fullscreen translucent theme.
        try {
            parentActivity = (Activity) context;
        } catch (ClassCastException e) {
            MLog.e(TAG, "Received context is not a activity.", e);
            return theme;
        }

        // A parent with no window also falls back to the fullscreen theme.
        if (parentActivity.getWindow() == null) {
            MLog.w(TAG, "Parent activity is not visible.");
            return theme;
        }

        // The dialog follows the parent's FLAG_FULLSCREEN: a fullscreen parent gets the fullscreen
        // theme, and any other parent gets the variant that keeps the status bar.
        boolean parentIsFullscreen =
                (parentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (parentIsFullscreen) {
            MLog.d(TAG, "The parent of Dialog is fullscreen.");
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            MLog.d(TAG, "The parent of Dialog is not fullscreen.");
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }

        return theme;
    }

    protected void createDialog(WebView webView, final float[] dialogSize) {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // dialogSize holds two dp values, [0] as the width and [1] as the height in portrait, and
        // they swap when the screen is wider than tall.
        float dialogWidth = (width < height) ? dialogSize[0] : dialogSize[1];
        float dialogHeight = (width < height) ? dialogSize[1] : dialogSize[0];

        // Only positive sizes are converted: 300 dp at density 2 gives 300*2 + 0.5 + 4 = 604.5,
        // cast to 604 px including both borders. A zero or negative value, such as MATCH_PARENT
        // (-1), passes through as a layout constant.
        if (dialogWidth > 0) {
            dialogWidth = (dialogWidth * density + 0.5f) + (BORDER_WIDTH * 2);
        }
        if (dialogHeight > 0) {
            dialogHeight = (dialogHeight * density + 0.5f) + (BORDER_WIDTH * 2);
        }
        whiteBorderView = new RelativeLayout(getContext());
        whiteBorderView.setLayoutParams(new RelativeLayout.LayoutParams((int) dialogWidth, (int) dialogHeight));
        GradientDrawable whiteBorderRectShape =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.WHITE, Color.WHITE });
        whiteBorderRectShape.setCornerRadius(CORNER_RADIUS);
        whiteBorderRectShape.setStroke(BORDER_WIDTH, Color.WHITE);
        whiteBorderView.setBackgroundDrawable(whiteBorderRectShape);
        // This id lets the close button's layout rules below align to the border.
        whiteBorderView.setId(VIEWID_BORDER);
        backGroundView = new RelativeLayout(getContext());
        backGroundView.setGravity(Gravity.CENTER);
        // An alpha of 0x99 (153 of 255) gives a backdrop of about 60% black.
        backGroundView.setBackgroundColor(0x99000000);
        backGroundView.addView(whiteBorderView);
        backGroundView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCancelable) {
                    cancel();
                }
            }
        });
        addContentView(backGroundView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = createCloseButton(density);
        // By default the close button stays visible; only an explicit setCancelable(false) made
        // before this point hides it.
        if (isCancelableSet && !isCancelable) {
            closeButton.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, VIEWID_BORDER);
        lp.addRule(RelativeLayout.ALIGN_TOP, VIEWID_BORDER);
        // Negative top and right margins pull the button up and right past the corner; at density
        // 3.0, -30 becomes -60 px.
        lp.setMargins(0, getDynamicSize(CLOSE_BUTTON_POSITION_TOP), getDynamicSize(CLOSE_BUTTON_POSITION_RIGHT), 0);
        backGroundView.addView(closeButton, lp);
        RelativeLayout.LayoutParams lpForWebview =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // Insetting the web view by the border width keeps the white border visible around it.
        lpForWebview.setMargins(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
        webView.setLayoutParams(lpForWebview);
        whiteBorderView.addView(webView);
        // The 40 dp spinner is centered in the border and added after the web view, so it draws on
        // top of it.
        int viewSpinnerSize = (int) (40 * density);
        RelativeLayout.LayoutParams lpForSpinner =
                new RelativeLayout.LayoutParams(viewSpinnerSize, viewSpinnerSize);
        lpForSpinner.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpForSpinner.addRule(RelativeLayout.CENTER_VERTICAL);
        mActivityIndicator.setLayoutParams(lpForSpinner);
        whiteBorderView.addView(mActivityIndicator);
    }

    private ImageButton createCloseButton(final float density) {
        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setImageResource(closeButtonResID);
        closeButton.setAdjustViewBounds(true);
        // Caps the close button at 70 scaled units, which is 70 px at density 1.5 and 140 px at
        // 3.0.
        closeButton.setMaxHeight(getDynamicSize(70));
        closeButton.setMaxWidth(getDynamicSize(70));
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setBackgroundResource(0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels without checking isCancelable; the dialog is limited only by the button
                // being hidden.
                cancel();
            }
        });
        return closeButton;
    }

    /**
     * Scales a size given for density 1.5 to the current density with ratio = density / 1.5, and
     * the cast truncates toward zero, so -30 at density 1.0 gives -20.
     */
    private int getDynamicSize(final float size) {
        DisplayMetrics metrics = null;
        metrics = getContext().getResources().getDisplayMetrics();
        float screenDensity = metrics.density;
        double currentRatio = screenDensity / 1.5f;

        return ((int) (size * currentRatio));
    }

    @Override
    public void setCancelable(final boolean flag) {
        // Recording the explicit call lets a later createDialog honor it, and the close button is
        // updated at once if it already exists.
        isCancelable = flag;
        isCancelableSet = true;
        if (closeButton != null) {
            if (isCancelable) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
        setCanceledOnTouchOutside(flag);
        super.setCancelable(flag);
    }

    /**
     * The spinner appears on screen only after createDialog has added it to the border.
     */
    protected void setActivityIndicatorVisible(final boolean visible) {
        mActivityIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
