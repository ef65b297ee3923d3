/*
 * Shows a message as a short toast; as with any Toast, the calling thread needs a Looper, which in
 * practice usually means the main thread.
 */
package com.leaf.imagebrowse;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages of the image browser.
 */
public class CommonUtils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
