/*
 * Builds a large spinning progress indicator with a rounded, translucent gradient background and a
 * small even padding.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;

public class ActivityIndicatorView extends ProgressBar {

    private static final int PADDING = 2;

    public ActivityIndicatorView(Context context, boolean useWhiteStyle) {
        // useWhiteStyle picks the large inverse spinner style; false gives the normal large style.
        super(context, null, useWhiteStyle? android.R.attr.progressBarStyleLargeInverse : android.R.attr.progressBarStyleLarge);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x66666666,0x66999999});
        gd.setCornerRadius(4.0f);
        setPadding(PADDING, PADDING, PADDING, PADDING);
        this.setBackgroundDrawable(gd);
    }
}
