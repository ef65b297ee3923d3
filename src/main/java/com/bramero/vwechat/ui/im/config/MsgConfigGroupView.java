/*
 * Callbacks the group settings presenter drives: the member list with an owner flag, the pinned
 * checkbox, the title and name, plus an exit hook used on error -3001.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface MsgConfigGroupView extends IActivity, RequestView
{
    void exit();

    void showMembers(List<WeixinInfo> infos,boolean isGroupOwner);

    void setTopChecked(boolean isChecked);

    void setTitleText(String title);
    void setName(String name);

    void runOnUiThread(Runnable runnable);
}
