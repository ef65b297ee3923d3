/*
 * Default provider: wraps each WeixinInfo with its pick mode in a new ContactItem and never
 * returns null, so no row is skipped.
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

/**
 * The default row: a plain ContactItem.
 */
public class ContactsItemProviderImpl implements ContactsItemProvider {
    @Override
    public ContactItem provideContactItem(WeixinInfo data, PickMode pickMode) {
        return new ContactItem(data, pickMode);
    }
}
