package com.bramero.vwechat.managecompany.utils;

/**
 * A required input is empty or wrong; the message is the text to show the user.
 */
public class ValidateEmptyException extends Exception {

    public ValidateEmptyException(String message) {
        super(message);
    }
}
