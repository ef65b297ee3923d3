/*
 * Declares the screen callbacks that member operations need: loading, toasts, data changes and
 * activity access, plus control of the member count, QR code and exit button.
 */
package com.bramero.vwechat.chatgroup.info.view;

import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.network.view.OnLoading;
import com.bramero.vwechat.network.view.OnToast;

public interface GroupMemberOptView extends OnLoading, OnToast, IDataChanged, IActivity{

    // 设置群成员信息
    void setMemberCount(int count);

    // 隐藏群的二维码
    void hideQrCode();

    // 设置退出按钮的文字
    void setExitButtonToDissolve();

    // 隐藏底部的按钮
    void hideExitButton();
}
