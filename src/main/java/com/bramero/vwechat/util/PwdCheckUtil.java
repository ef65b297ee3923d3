package com.bramero.vwechat.util;

/**
 * Password rules of the password forms.
 */
public class PwdCheckUtil {

    /**
     * True when the password holds at least one digit and at least one letter.
     */
    public static boolean isLetterDigit(String str) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }
        return hasDigit && hasLetter;
    }
}
