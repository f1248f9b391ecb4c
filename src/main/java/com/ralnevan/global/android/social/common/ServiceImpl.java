package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * 
 * Implementation of Ralnevan Services
 * 
 */
public final class ServiceImpl implements IServiceImpl {
	/**
	 * The log tag
	 */
	protected static final String TAG = ServiceImpl.class.getSimpleName();

	/**
	 * The layout holding the balance button
	 */
	private static RelativeLayout _balanceButtonLayout;
	
	/**
	 * The balance button id
	 */
	private static final int BUTTON_ID = 543212345;

	static {
		// The layout is static, so at most one balance button is tracked for the whole process,
		// across activities.
		Service.setServiceImpl(new ServiceImpl());
		_balanceButtonLayout = null;
	}

	/**
	 * Hide the balance button
	 * 
	 * @param activity
	 *            the UI activity
	 */
	public void hideBalanceButton(final Activity activity) {
		// View hierarchy changes must run on the UI thread, so removal is posted there.
		activity.runOnUiThread(new Runnable() {
			public void run() {

				if (_balanceButtonLayout != null) {
					// The parent is null if the layout was never attached or was already removed.
					// In that case only the reference is cleared.
					if (((ViewManager) _balanceButtonLayout.getParent()) != null) {
						((ViewManager) _balanceButtonLayout.getParent())
								.removeView(_balanceButtonLayout);
					}
				}

				// Clearing the reference makes the next showBalanceButton build a new layout.
				_balanceButtonLayout = null;
			}
		});
	}

	/**
	 * Show the balance button
	 * 
	 * @param activity
	 *            the UI activity
	 * @param xOffset
	 *            the horizontal offset from left
	 * @param yOffset
	 *            the vertical offset from top
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param callback
	 *            the callback
	 */
	@Override
	public void showBalanceButton(final Activity activity, final int xOffset,
			final int yOffset, final int width, final int height,
			final Service.IShowBalanceButtonCallback callback) {
		// Building and attaching views must happen on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				__showBalanceButton(activity, xOffset, yOffset, width, height,
						callback);
				callback.onComplete(SimpleAPIStatus.success, null);
			}
		});
	}

	/**
	 * execute the login action
	 * 
	 * @param activity
	 *            the android activity
	 * @param onComplete
	 *            the callback
	 */
	public void executeLogin(Activity activity,
			final Service.IExecuteLoginCallback onComplete) {
		// false marks this login as not optional.
		RalnevanImpl.executeLogin(activity, false, onComplete);
	}

	/**
	 * execute the login action
	 * 
	 * @param activity
	 *            the android activity
	 * @param keys
	 *            the parameter keys
	 * @param values
	 *            the parameter values
	 * @param callback
	 *            the callback
	 */
	public void executeLoginWithParams(Activity activity,
			List<String> keys, List<String> values,
			final Service.IExecuteLoginWithParamsCallback callback) {
		boolean isOptional = false;

		// The value is read at the same position as the LOGIN_OPTIONALITY key. A null keys list
		// throws NullPointerException.
		int optionalityIndex = keys.indexOf("LOGIN_OPTIONALITY");
		if (optionalityIndex >= 0 && optionalityIndex < values.size()
				&& "optional".equals(values.get(optionalityIndex))) {
			isOptional = true;
		}

		RalnevanImpl.executeLogin(activity, isOptional,
				new Service.IExecuteLoginCallback() {
					public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error) {
						callback.onComplete(status, error);
					};
				});
	}

	/**
	 * execute the logout action (not implemented)
	 * 
	 * @param activity
	 *            the android activity
	 * @param onComplete
	 *            the callback
	 */
	public void executeLogout(Activity activity,
			final Service.IExecuteLogoutCallback onComplete) {
		// Always throws. Callers must not route logout through here.
		throw new RuntimeException(
				"Not supported for now");
	}

	/**
	 * open the user profile
	 * 
	 * @param activity
	 *            the activity
	 * @param user
	 *            the user
	 */
	public void openUserProfile(Activity activity, User user) {
		com.ralnevan.android.social.common.Service.openUserProfile(
				user.getId(),
				new com.ralnevan.android.social.common.Service.OnDialogComplete() {
					
					@Override
					public void onDismiss() {
						
					}
				});
	}

	/**
	 * Show the UI community
	 * 
	 * @param activity
	 *            the activity
	 */
	public void showCommunityUI(Activity activity) {
		com.ralnevan.android.social.common.Service.launchPortalApp(new com.ralnevan.android.social.common.Service.OnDialogComplete() {
			
			@Override
			public void onDismiss() {
				
			}
		});
	}

	/**
	 * show the toast popup (not implemented)
	 * 
	 * @param text
	 *            the toast text
	 */
	public void showToast(String text) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * get the current balance (not implemented)
	 * 
	 * @param height
	 *            the height
	 * @param callback
	 *            the callback
	 */
	public void getCurrentBalanceDetails(final int height,
			final Service.IGetCurrentBalanceDetailsCallback callback) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * open the bank dialog
	 * 
	 * @param activity
	 *            the UI activity
	 */
	public void openBankDialog(final Activity activity) {
		com.ralnevan.android.social.common.Service.showBankUi(new com.ralnevan.android.social.common.Service.OnDialogComplete() {
			
			@Override
			public void onDismiss() {
				
			}
		});
	}

	/**
	 * get the balance button (not implemented)
	 * 
	 * @param activity
	 *            the android activity
	 * @param width
	 *            the desired width
	 * @param height
	 *            the desired height
	 * @param callback
	 *            the callback
	 */
	public void getBalanceButton(final Activity activity, final int width,
			final int height, final Service.IGetBalanceButtonCallback callback) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * show the promotion (not implemented, does nothing)
	 * 
	 * @param activity
	 *            the android activity
	 * @param onComplete
	 *            the callback
	 */
	public void showPromotions(Activity activity, List<String> keys,
			List<String> values, Service.IShowPromotionsCallback onComplete) {
	}

	/**
	 * open OS viral channel (not implemented)
	 * 
	 * @param context
	 *            the context
	 */
	public void openOSViralChannel(Context context) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * show the balance button internally
	 * 
	 * @param activity
	 *            the android activity
	 * @param desiredxOffset
	 *            the desired x offset
	 * @param desiredyOffset
	 *            the desired y offset
	 * @param width
	 *            the maximum of the width
	 * @param height
	 *            the maximum of the height
	 * @param callback
	 *            the callback
	 */
	private static void __showBalanceButton(final Activity activity,
			final int desiredxOffset, final int desiredyOffset,
			final int width, final int height, final Service.IShowBalanceButtonCallback callback) {

		
		WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int dwidth = display.getWidth();
        int dheight = display.getHeight();
		// The first call builds the layout and attaches it to the window. Later calls reuse it.
		if (_balanceButtonLayout == null) {
			_balanceButtonLayout = new RelativeLayout(activity);

			// The button is sized to width by height at origin 0,0, and its position comes from
			// the margins below.
			BalanceButton balanceButton = com.ralnevan.android.social.common.Service.getBalanceButton(new Rect(0,
					0, width, height));

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					balanceButton.getLayoutParams());
			// Clamps the offset so the button's far edge stays on screen. For example, with a
			// display width of 480, a width of 200 and a desired x of 400, leftMargin becomes 280.
			// There is no lower bound, so a width larger than the display gives a negative margin.
			layoutParams.leftMargin = Math.min(desiredxOffset, dwidth - width);
			layoutParams.topMargin = Math.min(desiredyOffset, dheight - height);
			balanceButton.setLayoutParams(layoutParams);
			// This id is how later calls find the button inside the reused layout.
			balanceButton.setId(BUTTON_ID);
			_balanceButtonLayout.addView(balanceButton);
									
			// Added over the existing activity content rather than replacing it.
			activity.getWindow().addContentView(_balanceButtonLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			BalanceButton balanceButton = (BalanceButton) _balanceButtonLayout
					.findViewById(BUTTON_ID);

			// The button is only resized in place while its window is neither INVISIBLE nor GONE
			// and the button can still be found by its id.
			if (balanceButton != null
					&& _balanceButtonLayout.getWindowVisibility() != View.INVISIBLE
					&& _balanceButtonLayout.getWindowVisibility() != View.GONE) {
				balanceButton.initialize(new Rect(0, 0, width, height));
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						balanceButton.getLayoutParams());
				layoutParams.leftMargin = Math.min(desiredxOffset, dwidth - width);
				layoutParams.topMargin = Math.min(desiredyOffset, dheight - height);
				balanceButton.setLayoutParams(layoutParams);
			} else {
				// The stale layout is detached and a fresh layout is built on this call.
				if (_balanceButtonLayout.getParent() != null) {
					((ViewManager) _balanceButtonLayout.getParent())
							.removeView(_balanceButtonLayout);
				}
				_balanceButtonLayout = null;
				__showBalanceButton(activity, desiredxOffset, desiredyOffset,
						width, height, callback);
			}
		}
	}

	/**
	 * enable the community button
	 * 
	 * @param activity
	 *            the activity showing the community button
	 * @param gravity
	 *            the community button gravity
	 * @param theme
	 *            the community button theme
	 */
	@Override
	public void showCommunityButton(Activity activity, Service.Gravity gravity, String theme) {
		
		com.ralnevan.android.social.jp.Service.Gravity v1gravity;
		
		// Gravities are compared by identity, so a null gravity also takes the TOP_LEFT fallback
		// below.
		if (Service.Gravity.TOP_LEFT == gravity) {
			v1gravity = com.ralnevan.android.social.jp.Service.Gravity.TOP_LEFT;
		} else if (Service.Gravity.TOP_RIGHT == gravity) {
			v1gravity = com.ralnevan.android.social.jp.Service.Gravity.TOP_RIGHT;
		} else if (Service.Gravity.BOTTOM_LEFT == gravity) {
			v1gravity = com.ralnevan.android.social.jp.Service.Gravity.BOTTOM_LEFT;
		} else if (Service.Gravity.BOTTOM_RIGHT == gravity) {
			v1gravity = com.ralnevan.android.social.jp.Service.Gravity.BOTTOM_RIGHT;
		} else {
			// unknown gravity falls back to top left
			v1gravity = com.ralnevan.android.social.jp.Service.Gravity.TOP_LEFT;
		}

		com.ralnevan.android.social.jp.Service.showCommunityButton(activity, v1gravity, theme);
	}

	/**
	 * disable the community button
	 * 
	 * @param activity
	 *            the activity showing the community button
	 */
	@Override
	public void hideCommunityButton(Activity activity) {
		com.ralnevan.android.social.jp.Service.hideCommunityButton();
	}
}
