package com.rennodor.utils;

/**
 * String checks used across the app. "Empty" means null or of length 0; "blank" also counts a
 * string of only whitespace.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

	/** Gives "" for a null or empty value, so callers never get null. */
	public static String defaultIfEmpty(CharSequence str) {
		return defaultIfEmpty(str, "");
	}

	public static String defaultIfEmpty(CharSequence str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str.toString();
	}

	/** Gives "" for a null or blank value. */
	public static String defaultIfBlank(CharSequence str) {
		return defaultIfBlank(str, "");
	}

	public static String defaultIfBlank(CharSequence str, String defaultStr) {
		return isBlank(str) ? defaultStr : str.toString();
	}
}
