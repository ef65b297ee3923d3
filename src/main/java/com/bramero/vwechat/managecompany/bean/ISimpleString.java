package com.bramero.vwechat.managecompany.bean;

/**
 * An item that a single-choice list shows as one line of text.
 */
public interface ISimpleString {
    String showString();
}
