package com.zentezo.yellowpage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.YellowPageActivity;

/**
 * The host's entry to the yellow pages: sets up the module's App (channel, Jni) once and opens
 * the yellow-pages home.
 */
public class InitUtil {

	/** The home screen that hosts MainFragment. */
	static final String HOME_ACTIVITY = YellowPageActivity.class.getName();

	private static boolean initialized;

	public static synchronized void openYellowPages(Context context) {
		if (!initialized) {
			App.setApplication((Application) context.getApplicationContext());
			App.init();
			initialized = true;
		}
		Intent intent = new Intent().setClassName(context, HOME_ACTIVITY);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
