/*
 * Null and zero length count as empty in the same way. Each isEmptyOrNull, isEmptyList and
 * isNullOrEmpty overload only delegates to the matching isEmpty, so a change to an isEmpty body
 * changes its aliases too.
 */
package com.bramero.vwechat.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-or-empty checks for text, collections, maps and arrays.
 */
public class Nulls {

	/**
	 * Whitespace counts as content: " " has length 1, so it is not empty.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * An array holding only nulls, such as new Object[2], has length 2, so it is not empty.
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmptyOrNull(CharSequence text) {
		return isEmpty(text);
	}

	public static boolean isEmptyOrNull(Collection<?> collection) {
		return isEmpty(collection);
	}

	public static boolean isEmptyList(Collection<?> list) {
		return isEmpty(list);
	}

	public static boolean isNullOrEmpty(Collection<?> collection) {
		return isEmpty(collection);
	}

	public static boolean isNullOrEmpty(Map<?, ?> map) {
		return isEmpty(map);
	}

	public static boolean isNullOrEmpty(CharSequence text) {
		return isEmpty(text);
	}

	/** Gives the value back, or throws NullPointerException when it is null. */
	public static <T> T checkNotNull(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}
}
