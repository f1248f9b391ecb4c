/*
 * Full-screen overlay that shows a rotating spinner on a dark rounded square while it is visible.
 * The Activity constructor adds the view to the activity's content and starts it hidden. show and
 * dismiss post the visibility change to the Handler made at construction, so they can be called
 * from other threads. Each onDraw schedules the next frame.
 */
package com.ralnevan.android.jp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnevan.android.utils.MLog;

public class LoadingView extends View {
    private final static String TAG = "LoadingView";

    private Paint mBackgroundPaint;
    
    private RectF mBackgroundRect = new RectF();
    
    private Drawable mSpinner;
       
    /**
     * Bound to the looper of the thread that constructs the view, so posted visibility changes run
     * there.
     */
    private Handler mHandler = new Handler();
    
    public LoadingView(Activity activity, View view) {
        super(activity);
        setVisibility(View.INVISIBLE);
        activity.addContentView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        MLog.e(TAG, "addContentView()");
        
        mSpinner = getContext().getResources().getDrawable(android.R.drawable.ic_popup_sync);
        
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public LoadingView(Context context) {
        super(context); 
        MLog.w(TAG, "LoadingView's default constractor does not work fine.  Please use LoadingView(Activity, View) version.");        
        mSpinner = getContext().getResources().getDrawable(android.R.drawable.ic_popup_sync);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }    

    @Override
    protected void onDraw(Canvas canvas) {
        int screen_width = getWidth();
        // All sizes are in units of one eightieth of the width. On an 800-pixel-wide view the unit
        // is 10, giving a centered 100-pixel backing square with 10-pixel corners and a centered
        // 60-pixel spinner.
        int unit = screen_width/80;
        int screen_height = getHeight();
        
        mBackgroundPaint.setColor(0x80000000);
        mBackgroundRect.set(
                screen_width/2 - unit*5, screen_height/2 - unit*5, 
                screen_width/2 + unit*5, screen_height/2 + unit*5);
        canvas.drawRoundRect(mBackgroundRect, unit, unit, mBackgroundPaint);
        
        // The spinner turns in 12 steps of 30°, advancing one step every 250 ms, which is one full
        // turn per 3 s. Each draw asks for the next one 250 ms later; a hidden view is not drawn.
        int orien   = (int) (System.currentTimeMillis() / 250) % 12;
        // Rotating about the view center keeps the spinner in place while it turns.
        canvas.rotate(orien * 30, screen_width/2, screen_height/2);
        mSpinner.setBounds(
                screen_width/2 - unit*3, screen_height/2 - unit*3,
                screen_width/2 + unit*3, screen_height/2 + unit*3);
        mSpinner.draw(canvas);
        MLog.e(TAG, "onDraw");
        postInvalidateDelayed(250);
    }
    

    
    public void show() {
        mHandler.post(new Runnable() {
            public void run() {
                setVisibility(View.VISIBLE);
                MLog.e(TAG, "set to visible");
            }
        });        
    }

    public void dismiss() {
        mHandler.post(new Runnable() {
            public void run() {
        setVisibility(View.INVISIBLE);
        MLog.e(TAG, "set to invisible");
      }
    });
    }
}
