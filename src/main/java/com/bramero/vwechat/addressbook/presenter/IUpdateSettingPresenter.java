/*
 * Actions the update settings screen passes to its presenter: closing the screen and switching
 * background updates on or off.
 */
package com.bramero.vwechat.addressbook.presenter;

public interface IUpdateSettingPresenter {

    void close();

    void setBackgroundUpdateEnabled(boolean checked);
}
