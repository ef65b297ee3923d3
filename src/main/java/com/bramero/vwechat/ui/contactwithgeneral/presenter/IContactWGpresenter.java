package com.bramero.vwechat.ui.contactwithgeneral.presenter;

/**
 * Actions of the picker with common contacts and the enterprise list.
 */
public interface IContactWGpresenter {

    void selectGroup();

    void selectChat();

    void confirm();

    void cancel();
}
