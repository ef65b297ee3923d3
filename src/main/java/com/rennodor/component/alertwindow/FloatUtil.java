package com.rennodor.component.alertwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw floating windows over other apps.
 */
public class FloatUtil {

	private final Context context;

	private FloatUtil(Context context) {
		this.context = context;
	}

	public static FloatUtil setContext(Context context) {
		return new FloatUtil(context);
	}

	/** True when the overlay permission is granted (always before Android 6). */
	public boolean commonROMPermissionCheck() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
}
