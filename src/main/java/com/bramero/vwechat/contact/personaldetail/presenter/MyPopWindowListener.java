package com.bramero.vwechat.contact.personaldetail.presenter;

/** The choices of the person detail's bottom share menu. */
public interface MyPopWindowListener {
    void onMailSelected();
    void onWeixinSelected();
    void onSmsSelected();
}
