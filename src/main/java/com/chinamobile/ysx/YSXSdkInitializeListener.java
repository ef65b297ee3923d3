/*
 * Receives an initialization result as a public and an internal error code.
 */
package com.chinamobile.ysx;

/**
 * SDK初始化回调，errorCode为0表示成功。
 */
public interface YSXSdkInitializeListener {
    void onYSXSdkInitializeResult(int errorCode, int internalErrorCode);
}
