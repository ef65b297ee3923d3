package com.bramero.vwechat.work.appstore.presenter;

/**
 * Presenter of the app store's tabs.
 */
public interface WorkAppLabelPresenter {
    void loadLabels();
}
