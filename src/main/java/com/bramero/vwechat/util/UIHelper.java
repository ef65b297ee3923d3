/*
 * Sends every toast variant through the one String method, which does nothing on a null context or
 * message, and checks phone numbers against one precompiled pattern.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Short messages to the user and the phone-number format check.
 */
public class UIHelper {

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static void showToast(Context context, String message) {
		if (context == null || message == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToastRes(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		if (context == null) {
			return;
		}
		// A resource id that does not exist makes getString throw Resources.NotFoundException
		// before any toast is shown.
		showToast(context, context.getString(resId));
	}

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}

	public static void showTip(Context context, String message) {
		showToast(context, message);
	}

	public static void toast(Context context, String message) {
		showToast(context, message);
	}

	public static boolean isMobileNumber(String number) {
		// The number is trimmed before matching, so " 12345678901 " passes, while a number with a
		// leading "+" or a country code fails.
		return number != null && MOBILE.matcher(number.trim()).matches();
	}

	public static boolean isPhoneNumber(String number) {
		return isMobileNumber(number);
	}

	public static boolean isValidPhoneNumber(String number) {
		return isMobileNumber(number);
	}
}
