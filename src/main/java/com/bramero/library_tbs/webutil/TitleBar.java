/*
 * Makes an activity's status bar translucent and tints it through SystemBarTintManager, on API 19
 * and above only. Each public setter first stores the activity in mActivity, because
 * setTranslucentStatus reads that activity's window, and then reuses or creates the tint manager
 * for it. One variant tints with a given resource id, one picks a colour from the package-name
 * checks in WebStringUtils, and one turns tinting off for a fully transparent bar. getStatusHeight
 * is static and uses none of this state.
 */
package com.bramero.library_tbs.webutil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.bramero.library_tbs.R;

/**
 * 系统状态栏沉浸式和通知栏管理
 */
public class TitleBar {
	/**
	 * Activity whose window setTranslucentStatus changes; it must be set before that call.
	 */
	private android.app.Activity mActivity;
	/**
	 * Tint manager reused across calls for the same activity in mTintActivity.
	 */
	private SystemBarTintManager tintManager;
	private Activity mTintActivity;

	/**
	 * FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions are left untouched. The tint
	 * manager is created once per activity, and a call with another activity creates a new one
	 * bound to it.
	 */
	public void getTitleBarColor(android.app.Activity activity, int drawableId) {
		// 4.4以上有沉浸式实现
		if (Build.VERSION.SDK_INT >= 19) {
			mActivity = activity;
			setTranslucentStatus(true);
			if (tintManager == null || mTintActivity != activity) {
				tintManager = new SystemBarTintManager(activity);
				mTintActivity = activity;
			}
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(drawableId);
		}

	}

	/**
	 * 获得通知栏颜色
	 */
	public void getTitleBarColor(android.app.Activity activity) {
		// 4.4以上有沉浸式实现
		if (Build.VERSION.SDK_INT >= 19) {
			mActivity = activity;
			setTranslucentStatus(true);
			if (tintManager == null || mTintActivity != activity) {
				tintManager = new SystemBarTintManager(activity);
				mTintActivity = activity;
			}
			tintManager.setStatusBarTintEnabled(true);
			// The default colour is set first, and each matching package check overrides it; if
			// several match, the last one applied wins.
			tintManager.setStatusBarTintResource(R.color.color_5da8de);
			if (WebStringUtils.isAnhui(mActivity))
				tintManager.setStatusBarTintResource(R.color.toggle_button);
			if (WebStringUtils.isShandong(mActivity)) {
				tintManager.setStatusBarTintResource(R.color.toggle_button_shandong);
			}
			if (WebStringUtils.isBoShi(mActivity)) {
				tintManager.setStatusBarTintResource(R.color.color_boshi);
			}
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Reads mActivity, so it only works after a public setter has assigned it.
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets the translucent bit and leaves the other window flags as they are.
			winParams.flags |= bits;
		} else {
			// AND with the complement clears only the translucent bit.
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 设置系统状态栏沉浸式
	 */
	public void getTranslucentTitleBar(android.app.Activity activity) {
		// 透明状态栏
		// 设置状态栏颜色使其为透明
		if (Build.VERSION.SDK_INT >= 19) {
			mActivity = activity;
			setTranslucentStatus(true);
			if (tintManager == null || mTintActivity != activity) {
				tintManager = new SystemBarTintManager(activity);
				mTintActivity = activity;
			}
			// Both tints are disabled, so only the translucent flag takes effect and the content
			// shows through the bar.
			tintManager.setStatusBarTintEnabled(false);
			tintManager.setNavigationBarTintEnabled(false);
		}

	}

	/**
	 * 获得状态栏高度
	 */
	public static int getStatusHeight(android.app.Activity activity) {
		int statusHeight = 0;
		Rect visibleFrame = new Rect();
		// The visible frame's top edge sits just below the status bar, so its value is the bar
		// height.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		statusHeight = visibleFrame.top;
		// If the frame gives 0, the height is read from the internal status_bar_height dimen by
		// reflection; any failure below is only logged and 0 is returned.
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				// The reflected field holds a resource id, which is then resolved to pixels.
				int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

}
