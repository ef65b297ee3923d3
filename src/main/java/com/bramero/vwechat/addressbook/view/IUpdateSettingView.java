/*
 * Lets a caller set the silent-update checkbox on a settings screen.
 */
package com.bramero.vwechat.addressbook.view;

public interface IUpdateSettingView {
    void setSilentChecked(boolean checked);
}
