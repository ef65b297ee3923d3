/*
 * Callback pair a view implements to start and stop a loading indicator.
 */
package com.bramero.vwechat.network.view;

public interface OnLoading {

    void startLoading();
    void stopLoading();
}
