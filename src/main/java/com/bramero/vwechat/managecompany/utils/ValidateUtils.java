/*
 * Every check throws ValidateEmptyException with the caller's message, so a form can run several
 * checks in a row and show the first message that fails. Java picks among the overloads by the
 * argument's static type.
 */
package com.bramero.vwechat.managecompany.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Input checks that throw ValidateEmptyException with the given message when they fail.
 */
public final class ValidateUtils {

    private ValidateUtils() {}

    /** Fails for null, "" or blank text. */
    public static void checkNotEmpty(String value, String message) throws ValidateEmptyException {
        // The text is trimmed first, so "  " fails just like "" or null.
        if (value == null || TextUtils.isEmpty(value.trim())) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void checkTrue(boolean condition, String message) throws ValidateEmptyException {
        if (!condition) {
            throw new ValidateEmptyException(message);
        }
    }

    /**
     * A String argument comes here. If the same text is held in an Object variable, it goes to
     * validate(Object), where "" passes because only null fails there.
     */
    public static void validate(String value, String message) throws ValidateEmptyException {
        checkNotEmpty(value, message);
    }

    public static void validate(boolean condition, String message) throws ValidateEmptyException {
        checkTrue(condition, message);
    }

    /** Fails for null. */
    public static void validate(Object value, String message) throws ValidateEmptyException {
        if (value == null) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void validateNotEmpty(String value, String message) throws ValidateEmptyException {
        checkNotEmpty(value, message);
    }

    /** Fails for null only. */
    public static void validateNotEmpty(Object value, String message) throws ValidateEmptyException {
        validate(value, message);
    }

    /** Fails for a null or empty collection. */
    public static void validateNotEmpty(Collection<?> values, String message) throws ValidateEmptyException {
        if (values == null || values.isEmpty()) {
            throw new ValidateEmptyException(message);
        }
    }
}
