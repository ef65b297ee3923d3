/*
 * Reports that the IM connection was established, or lost with an error code.
 */
package com.chinamobile.ysx.iminterface;

/**
 * IM连接状态回调。
 */
public interface ImConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
