/*
 * Callback a view implements to display a short toast message.
 */
package com.bramero.vwechat.network.view;

public interface OnToast {

    void Toast(CharSequence message);
}
