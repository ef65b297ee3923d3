/*
 * A single callback that reports an integer result code with the name of the action.
 */
package com.chinamobile.ysx;

/**
 * 接口调用结果回调：errCode为0表示成功，action为调用的动作。
 */
public interface YSXMessageListener {
    void onCallBack(int errCode, String action);
}
