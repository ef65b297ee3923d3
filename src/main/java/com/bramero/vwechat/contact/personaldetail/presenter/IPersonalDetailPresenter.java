package com.bramero.vwechat.contact.personaldetail.presenter;

/** The person detail screen's actions. */
public interface IPersonalDetailPresenter {
    void release();
}
