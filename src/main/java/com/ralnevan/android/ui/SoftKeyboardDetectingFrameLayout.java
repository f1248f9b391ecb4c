/*
 * Infers whether the soft keyboard is up from layout measurement: when the height offered to this
 * layout is well below the screen height minus the status bar, the keyboard counts as shown. A
 * registered listener hears only about changes, and measuring then proceeds as a normal
 * FrameLayout.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnevan.android.utils.MLog;

public class SoftKeyboardDetectingFrameLayout extends FrameLayout {
    // Height difference (in px) above which the soft keyboard is considered shown
    public static final int SOFT_KEYBOARD_MINIMUM_HEIGHT = 100;
    public interface OnSoftKeyShownListener {
        void onSoftKeyboardShown(boolean isShown);
    }

    private Rect mRect = new Rect();
    /**
     * Starts false, so the listener first fires when the keyboard appears.
     */
    private boolean mSoftKeyboardIsShown;
    private OnSoftKeyShownListener mListener;
    private static final String TAG = SoftKeyboardDetectingFrameLayout.class.getSimpleName();

    public SoftKeyboardDetectingFrameLayout(Context context) {
        super(context);
    }

    public void setListener(OnSoftKeyShownListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isShown = false;
        int measureheight = MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity, since its window and window manager supply the frame
        // and screen sizes.
        Activity activity = ((Activity)getContext());

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
        int statusBar = mRect.top;

        int screenheight = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Example: a 1280 px screen with a 50 px status bar and a 700 px measured height gives 530
        // > 100, so shown; a measured height of 1230 gives 0, so hidden.
        int diff = (screenheight - statusBar) - measureheight;

        isShown = (diff > SOFT_KEYBOARD_MINIMUM_HEIGHT);

        // called very often, so only act on changes
        if (isShown != mSoftKeyboardIsShown) {
            mSoftKeyboardIsShown = isShown;

            MLog.d(TAG, "onMeasure: h=" + measureheight + ", isShown=" + isShown);
            if (mListener != null) {
                mListener.onSoftKeyboardShown(isShown);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
