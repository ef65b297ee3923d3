/*
 * Callback that runs after a queued app's package is installed or removed.
 */
package com.bramero.vwechat.network.task;

/**
 * 用于接收应用安装或者卸载后的，将收藏的应用
 */
public interface IDataChanged {
    void onChanged();
}
