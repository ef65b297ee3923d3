/*
 * Single-method contract for a view that can switch off its click handling.
 */
package com.bramero.vwechat.managecompany.view;

public interface IDisableClick {
    void disableClick();
}
