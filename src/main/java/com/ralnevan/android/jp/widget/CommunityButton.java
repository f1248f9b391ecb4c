package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;

/**
 * Community icon button with a notification badge overlaid near its top-right corner.
 */
public class CommunityButton extends RelativeLayout{

	private static String TAG = "CommunityButton";
	
	public enum Gravity {
	    TOP_LEFT,
	    TOP_RIGHT,
	    BOTTOM_LEFT,
	    BOTTOM_RIGHT
	}
	
	private ImageButton mainButton;
	private ImageView notificationBadge;
	
	private int buttonSize;
	
	public CommunityButton(Context context) {
		super(context);
		
		mainButton = new ImageButton(context);
		addView(mainButton);
		notificationBadge = new ImageView(context);
		addView(notificationBadge);
		
		// buttonSize is still 0 here, so these params start at 0 by 0. setButtonSize resizes these
		// params and re-lays the children but does not apply gravity again.
		this.setGravity(Gravity.TOP_LEFT);
        hideBadge();
		
		try {
			Resources resources = context.getResources();
			// getIdentifier returns 0 for a missing drawable, and getDrawable(0) then throws. That
			// exception is caught below and only logged.
			int id = resources.getIdentifier("ralnevan_notification_badge_n_community", "drawable", context.getPackageName());
	        Drawable badgeDrawable = resources.getDrawable(id);
			notificationBadge.setBackgroundDrawable(badgeDrawable);
        } catch (Exception e) {
            	MLog.e(TAG, "failed to find ralnevan_notification_badge_n_community.png");
		}
		
		mainButton.setOnClickListener(new OnClickListener() {				
                @Override
                public void onClick(View v) {
                	// open CommunityUI
        			try {
                        // The dismiss callback is empty, so a click only opens the community UI.
                        Platform.getInstance().showCommunityUIFromCommunityButton(new Service.OnDialogComplete() {
                            @Override
                            public void onDismiss() {
                            }
                        });
        			} 
        			catch (SDKException e) {
        				e.printStackTrace();
        			}
                }
            });
		layoutSubviews();
	}
	
	public void setButtonSize(int size) {
		buttonSize = size;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = size;
			params.height = size;
			setLayoutParams(params);
		}
		this.layoutSubviews();
	}
	
	public void setGravity(Gravity gravity) {

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);

		switch (gravity) {
		case TOP_RIGHT:
			// -1 is RelativeLayout.TRUE, which enables the rule.
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			break;

		case BOTTOM_LEFT:
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			break;

		case BOTTOM_RIGHT:
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			break;

		// This is the default case to cover TOP_LEFT gravity as well as other
		// gravity values passed to this function.
		default:
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			break;
		}

		setLayoutParams(layout);
	}
	
	public void loadImage(Gravity gravity, String theme) {
	    // KR always uses the basic theme, whatever is passed in. Gravity is not used for either
	    // region.
	    if (Platform.isKR()) {
	        loadImageForTheme("basic");
	    } else if (Platform.isJP()) {
	        // TODO: Figure out a way to incorporate gravity
	        loadImageForTheme(theme);
	    }
	}
	
    private void loadImageForTheme(String theme) {
        // Theme names match case-insensitively. A null or unknown theme falls back to basic.
        String imagePath = "ralnevan_community_basic";
        if (theme != null) {
            if (theme.equalsIgnoreCase("gray"))
                imagePath = "ralnevan_community_gray";
            else if (theme.equalsIgnoreCase("blue"))
                imagePath = "ralnevan_community_blue";
            else if (theme.equalsIgnoreCase("dark"))
                imagePath = "ralnevan_community_dark";
            else if (!theme.equalsIgnoreCase("basic"))
                MLog.i(TAG, "Invalid theme. Automatically choose basic.");
        } else
            MLog.v(TAG, "Theme is null. Automatically choose basic.");
        
        try {
            Resources resources = getContext().getResources();
            int id = resources
                    .getIdentifier(imagePath, "drawable", getContext().getPackageName());
            Drawable icon = resources.getDrawable(id);
            mainButton.setBackgroundDrawable(icon);
        } catch (Exception e) {
                MLog.e(TAG, "failed to find " + imagePath + ".png");
        }
    }
    
    private void layoutSubviews() {

		// The main button fills the whole view.
		mainButton.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// The badge is 63% of the button size.
		// The floor of that is used for the size of the badge.
		int balanceSize = (int) Math.floor(buttonSize * .63);
		// The top margin of the badge is 5%. The floor of that is used to the
		// vertical offset.
		int verticalOffset = (int) Math.floor(buttonSize * .05);
		// The horizontal offset is the width of the button minus the width of
		// the badge and minus 5% of the button size.
		int horizontalOffset = (int) (Math.floor(buttonSize - balanceSize) - Math
				.floor(buttonSize * .05));

		// Example: with buttonSize 100 the badge is 63 by 63, with a top margin of 5 and a left
		// margin of 100 - 63 - 5 = 32. That leaves it 5 pixels in from the right edge.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				balanceSize, balanceSize);
		layout.setMargins(horizontalOffset, verticalOffset, 0, 0);

		notificationBadge.setLayoutParams(layout);
	}
    
    public void showBadge() {
        notificationBadge.setVisibility(VISIBLE);
    }
    
    public void hideBadge() {
        // INVISIBLE keeps the badge's layout space, unlike GONE.
        notificationBadge.setVisibility(INVISIBLE);
    }
    
    /**
     * Returns the View visibility constant (VISIBLE or INVISIBLE here), not a boolean.
     */
    public int isNotificationBadgeVisible() {
        return notificationBadge.getVisibility();
    }
}
