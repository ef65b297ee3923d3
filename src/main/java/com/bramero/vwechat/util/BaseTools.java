package com.bramero.vwechat.util;

import android.content.Context;

/**
 * Screen facts.
 */
public class BaseTools {

	/** The screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
