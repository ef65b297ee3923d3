package com.bramero.vwechat.chatgroup.info.presenter;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;

class GroupFunctionPresenter$7 extends ContactsItemProviderImpl {
    @Override
    public ContactItem provideContactItem(WeixinInfo info, PickMode pickMode) {
        ContactItem item = new ContactItem(info, pickMode);
        // The current user's row is flagged with setDisNeedSelf. This matches onPick, which
        // refuses the user's own id.
        if (info.getId().equals(LoginUtil.getMemberID())) {
            item.setDisNeedSelf(true);
        }
        return item;
    }
}
