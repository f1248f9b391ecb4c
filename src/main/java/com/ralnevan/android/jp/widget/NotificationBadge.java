/*
 * Count badge built as a horizontal row of a left cap image, a center button showing the number,
 * and a right cap image. The three-argument constructor loads the drawables by name, styles the
 * button and starts at count 0, which hides the badge. setCount picks a total width from the
 * number of digits and stores it through setFrameWidth. layoutSubviews then gives each cap a fixed
 * 8dp width and the button whatever is left.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevan.android.utils.MLog;

public class NotificationBadge extends LinearLayout {
    private static String TAG = "NotificationBadge";
    /**
     * Width of each side cap in dp; it is multiplied by scaledDensity to get pixels.
     */
    private static double SIDE_IMAGE_WIDTH = 8.0;   // constant. 8.0dp
    private ImageView   leftImage;
    private ImageView   rightImage;
    private Button      button;
    /**
     * Last width set by setFrameWidth. It stays zero until the first non-zero count, and
     * layoutSubviews reads it.
     */
    private int         frameWidth;
    private int         parentViewWidth;
    private float       scaledDensity;

    //Just in case
    public NotificationBadge(Context context) {
        super(context); 
        MLog.w(TAG, "NotificationBadge's default constractor does not work well.  Please use NotificationBadge(Context, int, float) version.");        
    }    

    public NotificationBadge(Context context, int parentViewWidth, float scaledDensity) {
        super(context);
        this.parentViewWidth = parentViewWidth;
        this.scaledDensity = scaledDensity;
        
        // Initialize
        leftImage = new ImageView(context);
        addView(leftImage);
        
        button = new Button(context);
        addView(button);

        rightImage = new ImageView(context);
        addView(rightImage);
        
        // Image resources by ID
        int leftImageId  = 0;
        int rightImageId = 0;
        int centerImageId = 0;
        
        Resources resources = context.getResources();
        // Drawables are looked up by name in the app's own package at runtime; getIdentifier
        // returns 0 when a name is not present.
        leftImageId   = resources.getIdentifier("ralnevan_notification_badge_left", "drawable", context.getPackageName());
        rightImageId  = resources.getIdentifier("ralnevan_notification_badge_right", "drawable", context.getPackageName());
        centerImageId = resources.getIdentifier("ralnevan_notification_badge", "drawable", context.getPackageName());
        
        // Set Resources to each image      
        leftImage.setBackgroundDrawable(    resources.getDrawable(leftImageId) );
        button.setBackgroundDrawable(       resources.getDrawable(centerImageId) );
        rightImage.setBackgroundDrawable(   resources.getDrawable(rightImageId) );
           

        // set initial frame
        layoutSubviews();
        
        // Button & Text
        button.setPadding(0, 0, 0, 10); //TODO: remove fixed value 10.0dp from padding
        button.setTextColor(Color.WHITE);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  (float) 12.0);
        
        // initial value
        setCount(0);
    }
    
    /*
     * Set count value
     */
    public void setCount(int count) {
        // hidden when zero
        if (count == 0) {
            // INVISIBLE hides the badge but keeps its space in the parent layout.
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);

            button.setText(Integer.toString(count));
            
            // The digit count decides the width. With parentViewWidth 60 and scaledDensity 2, one
            // digit gives 40, two digits give 50 and three or more give the full 60. A minus sign
            // counts as a digit, so -5 takes the two-digit width.
            int digits = Integer.toString(count).length();
            int newWidth = 0;
            
            if (digits == 1)        // 1-digit number
            {
                newWidth = (int) (parentViewWidth - 10.0f * scaledDensity);    // TODO: remove fixed value 10.0f from newWidth
            }
            else if (digits == 2)   // 2-digits number
            {                
                newWidth = (int) (parentViewWidth - 5.0f * scaledDensity);    // TODO: remove fixed value 5.0f from newWidth
            }
            else                    // 3 or more digits
            {
                newWidth = parentViewWidth;
            }
            
            // The width must be stored before layoutSubviews runs, because the button width is
            // derived from it.
            setFrameWidth(newWidth);
            layoutSubviews();
        }
    }

    private void setFrameWidth(int width)
    {
        int FP = LayoutParams.FILL_PARENT;
        setLayoutParams(new LinearLayout.LayoutParams(width, FP));
        frameWidth = width;
    }
    
    /*
     * Layouts images and button
     */
    private void layoutSubviews() {
        int FP = LayoutParams.FILL_PARENT;
        // The button gets the frame minus both caps: a 40-pixel frame at density 2 leaves 40 - 2 ×
        // 16 = 8 pixels.
        int buttonWidth = (int) (frameWidth - SIDE_IMAGE_WIDTH*scaledDensity*2.0);
        int imageWidth = (int) (SIDE_IMAGE_WIDTH*scaledDensity);
        
        // left
        leftImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, FP));
        
        // center
        button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, FP));

        // right
        rightImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, FP));
    }
}
