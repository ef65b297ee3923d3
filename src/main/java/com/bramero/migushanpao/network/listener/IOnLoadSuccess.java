package com.bramero.migushanpao.network.listener;

/**
 * Told when a step upload has finished.
 */
public interface IOnLoadSuccess {
    void onLoadSuccess();
}
