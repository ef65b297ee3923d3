/*
 * What the one-to-one chat presenter pushes into its screen: the pinned state and the peer's
 * contact details.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface MsgConfigPersonView extends IActivity
{
    void setTopChecked(boolean isChecked);

    void showMemberInfo(WeixinInfo info);
}
