package com.bramero.vwechat.util;

/**
 * Password rules.
 */
public class PwdCheckUtil {

	/** True when the password is only letters and digits, with at least one of each. */
	public static boolean isLetterDigit(String password) {
		if (password == null || !password.matches("^[a-zA-Z0-9]+$")) {
			return false;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isDigit(c)) {
				hasDigit = true;
			} else {
				hasLetter = true;
			}
		}
		return hasLetter && hasDigit;
	}
}
