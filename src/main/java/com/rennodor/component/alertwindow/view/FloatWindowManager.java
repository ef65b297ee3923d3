package com.rennodor.component.alertwindow.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks the user for the floating-window permission.
 */
public class FloatWindowManager {

	private static final FloatWindowManager instance = new FloatWindowManager();

	private FloatWindowManager() {
	}

	public static FloatWindowManager getInstance() {
		return instance;
	}

	/** Opens the system's overlay permission screen for this app, with no dialog first. */
	public void applyPermissionNoDialog(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
