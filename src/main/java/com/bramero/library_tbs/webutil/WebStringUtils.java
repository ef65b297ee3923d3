/*
 * Static helpers used by the web utilities. The emptiness checks treat whitespace-only text and
 * the literal "null" as empty. The dp/px conversions round by screen density. The is-checks
 * compare the running app's package name with names stored in string resources to pick per-build
 * behaviour, such as the status bar colour in TitleBar.
 */
package com.bramero.library_tbs.webutil;

import android.content.Context;

import com.bramero.library_tbs.R;

public class WebStringUtils {


	/**
	 * 判断字符串是否不为空('null'字段视为空)
	 */
	public static boolean isNotEmpty(String s) {
		// Exact negation of isEmpty: " null " trims to "null" and counts as empty, so this returns
		// false.
		return null != s && !"".equals(s.trim()) && !("null".equals(s.trim()));
	}

	/**
	 * 判断字符串是否为空(包括'null'字段)
	 */
	public static boolean isEmpty(String s) {
		return null == s || "".equals(s.trim()) || "null".equals(s.trim());
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse, e.g. 5px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	// 宁夏
	public static boolean isNingxia(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String ningxiaPackageName = context.getResources().getString(R.string.ningxia_packagename);// 宁夏包名
		// Exact, case-sensitive match against the resource string.
		if (appPackageName.equals(ningxiaPackageName)) {
			return true;
		}
		return false;
	}

	// 江苏
	public static boolean isJiangsu(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String vwtPackageName = context.getResources().getString(R.string.vwt_packagename);
		String olePackageName = context.getResources().getString(R.string.ole_packagename);// 江苏包名
		// Either of the two configured package names counts as a match.
		if (appPackageName.equals(olePackageName) || appPackageName.equals(vwtPackageName)) {
			return true;
		}
		return false;
	}

	public static boolean isShengWei(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String shengwei_packagename = context.getResources().getString(R.string.shengwei_packagename);
		String shengwei_jstx_packagename = context.getResources().getString(R.string.shengwei_jstx_packagename);
		if (appPackageName.equals(shengwei_packagename) || appPackageName.equals(shengwei_jstx_packagename)) {
			return true;
		}
		return false;
	}

	// 博士
	public static boolean isBoShi(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String boshi_packagename = context.getResources().getString(R.string.boshi_packagename);
		if (appPackageName.equals(boshi_packagename)) {
			return true;
		}
		return false;
	}

	// 党建扶贫
	public static boolean isDangjian(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String dangjian_packagename = context.getResources().getString(R.string.dangjian_packagename);
		if (appPackageName.equals(dangjian_packagename)) {
			return true;
		}
		return false;
	}
	/** 判断安徽 */
	public static boolean isAnhui(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String anhuiPackageName = context.getResources().getString(R.string.anhui_packagename);// 安徽包名
		String anhuiPackageName2 = context.getResources().getString(R.string.anhui_packagename2);// 安徽2包名
		if (appPackageName.equals(anhuiPackageName) || appPackageName.equals(anhuiPackageName2)) {
			return true;
		}
		return false;
	}
	public static boolean isShandong(Context context) {
		String appPackageName = context.getPackageName();// 获得自己 依据包名
		String shandongPackageName = context.getResources().getString(R.string.shandong_packagename);
		if (appPackageName.equals(shandongPackageName)) {
			return true;
		}
		return false;
	}
}
