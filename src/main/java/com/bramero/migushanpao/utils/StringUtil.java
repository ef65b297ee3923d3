package com.bramero.migushanpao.utils;

public class StringUtil {

    /** Null or "" is empty; a blank string is not. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
