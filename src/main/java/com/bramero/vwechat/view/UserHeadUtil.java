package com.bramero.vwechat.view;

import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;

/**
 * Shows the logged-in user's own head: the photo when there is one, else the default head with
 * the user's name.
 */
public class UserHeadUtil {

	public static void loadUserHead(ImageView imageView) {
		HeadIconLoader.getInstance().loadHeadIcon(LoginUtil.getLN(), LoginUtil.getLNName(),
				LoginUtil.getUserAvatar(), imageView);
	}

	public static void loadHead(ImageView imageView) {
		loadUserHead(imageView);
	}

	public static void showUserHead(ImageView imageView) {
		loadUserHead(imageView);
	}
}
