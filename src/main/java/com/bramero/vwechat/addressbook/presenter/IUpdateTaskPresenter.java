package com.bramero.vwechat.addressbook.presenter;

import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;

/**
 * Runs address-book updates (hand-started, silent or forced) and the check for new data.
 */
public interface IUpdateTaskPresenter {

    void startUpdate(IUpdateTaskListener listener, int processType);

    void checkHasNews();

    void setListener(IUpdateTaskListener listener);
}
