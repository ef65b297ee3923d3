package com.bramero.vwechat.managecompany.utils;

import java.util.regex.Pattern;

/**
 * Format checks of the enterprise form.
 */
public final class PatternUtil {

    /** Chinese characters, letters, digits, brackets and the usual joiners, 2 to 50 of them. */
    private static final Pattern CORP_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9()（）·&\\-_ ]{2,50}$");

    /** An 11-digit mainland mobile number. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PatternUtil() {}

    public static boolean isValidCorpName(String name) {
        return name != null && CORP_NAME.matcher(name.trim()).matches();
    }

    public static boolean isValidMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
