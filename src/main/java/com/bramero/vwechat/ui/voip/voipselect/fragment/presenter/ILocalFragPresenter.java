/*
 * A single call, which VoipLocalFragPresenter implements and also runs from its constructor.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

/**
 * 手机联系人页：读取手机通讯录交给页面显示。
 */
public interface ILocalFragPresenter {
    void loadLocalContacts();
}
