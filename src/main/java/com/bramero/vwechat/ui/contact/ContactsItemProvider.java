package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

/**
 * Builds the list row for one contact; callers of ContactsBuilder hand one in to choose the row.
 */
public interface ContactsItemProvider {
    ContactItem provideContactItem(WeixinInfo data, PickMode pickMode);
}
