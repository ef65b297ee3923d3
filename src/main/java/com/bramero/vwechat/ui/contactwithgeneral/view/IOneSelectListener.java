package com.bramero.vwechat.ui.contactwithgeneral.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

/**
 * Told when the user picks one contact in single-pick mode.
 */
public interface IOneSelectListener {
    void onOneSelected(WeixinInfo selected);
}
