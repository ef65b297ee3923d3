/*
 * Converts dp to whole pixels by the screen density, rounded to nearest.
 */
package com.rennodor.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		// Example: 3 dp at density 1.5 gives (int) 5.0 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
