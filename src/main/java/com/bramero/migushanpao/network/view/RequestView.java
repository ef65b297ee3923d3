package com.bramero.migushanpao.network.view;

/**
 * A screen that shows a loading state and messages while a request runs.
 */
public interface RequestView {
    void Toast(CharSequence toast);

    void startLoading();

    void stopLoading();
}
