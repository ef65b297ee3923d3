package com.bramero.vwechat.groupmanage.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

/** A member taken back out of the list of those to remove. */
public interface IGroupDeletedCancle {
    void onDeleteCanceled(WeixinInfo member);
}
