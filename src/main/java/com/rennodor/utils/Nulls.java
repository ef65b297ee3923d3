package com.rennodor.utils;

/**
 * Null-or-empty check for text.
 */
public class Nulls {

	public static boolean empty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
