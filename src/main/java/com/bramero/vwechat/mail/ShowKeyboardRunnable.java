/*
 * When run, it toggles the soft keyboard through the input method service and then moves focus to
 * the field; toggleSoftInput flips the keyboard's state, so the keyboard appears only if it was
 * hidden at that moment.
 */
package com.bramero.vwechat.mail;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 弹出软键盘并让输入框获取焦点
 */
class ShowKeyboardRunnable implements Runnable {
    /**
     * Both fields must be set before run, which dereferences them without a check.
     */
    MailEditActivity activity;
    EditText editText;
    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText.requestFocus();
    }
}
