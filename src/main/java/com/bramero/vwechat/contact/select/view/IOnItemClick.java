package com.bramero.vwechat.contact.select.view;

/** A tap on a row of the member picker. */
public interface IOnItemClick {
    void onItemClick(Object object);
}
