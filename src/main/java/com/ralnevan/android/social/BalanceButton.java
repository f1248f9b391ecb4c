package com.ralnevan.android.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A view that shows the user's coin balance. The platform subclass draws it.
 */
public abstract class BalanceButton extends ImageView {

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Places the button at rect and draws it at the rect's size. */
    public abstract void initialize(Rect rect);

    /** Draws the button at the given size. */
    public abstract void initialize(int width, int height);

    /** Fetches the balance again and redraws. */
    public abstract void update();

    /** The drawn button image. */
    public abstract Bitmap getImage();
}
