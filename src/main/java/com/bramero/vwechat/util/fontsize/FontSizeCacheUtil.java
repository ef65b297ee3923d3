package com.bramero.vwechat.util.fontsize;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bramero.vwechat.VWeChatApplication;

/**
 * The user's text size: a level from 0 (small) to 3 (largest), 1 being the system's standard
 * size. It is kept in the app's preferences and applied to an activity as its font scale.
 */
public class FontSizeCacheUtil {

	private static final String PREFS = "font_size";
	private static final String KEY_LEVEL = "level";

	public static final int STANDARD = 1;

	/** Font scale of each level. */
	static final float[] SCALES = {0.875f, 1.0f, 1.125f, 1.25f};

	public static int getFontSize() {
		int level = VWeChatApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getInt(KEY_LEVEL, STANDARD);
		return level >= 0 && level < SCALES.length ? level : STANDARD;
	}

	public static void saveFontSize(int level) {
		VWeChatApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit().putInt(KEY_LEVEL, level).apply();
	}

	static float scaleOf(int level) {
		return level >= 0 && level < SCALES.length ? SCALES[level] : SCALES[STANDARD];
	}

	/** Sets the activity's font scale to the level's; views inflated afterwards use it. */
	@SuppressWarnings("deprecation")
	public static void applyFontSize(Activity activity, int level) {
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.fontScale = scaleOf(level);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public static void applyFontScale(Activity activity, int level) {
		applyFontSize(activity, level);
	}

	public static void setFontSize(Activity activity, int level) {
		applyFontSize(activity, level);
	}
}
