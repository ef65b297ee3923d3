package com.zentezo.yellowpage.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A toast shown in the middle of the screen; one instance, so a new text replaces the old. */
public class CenterToast {
	private static CenterToast instance;
	private final Context context;
	private Toast toast;

	private CenterToast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CenterToast getInstance(Context context) {
		if (instance == null) instance = new CenterToast(context);
		return instance;
	}

	public void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	/** The longer form, for failures the user must read. */
	public void showCustomToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private void show(String text, int duration) {
		if (toast != null) toast.cancel();
		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
