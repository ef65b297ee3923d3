package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

/**
 * A person found by the address-book search. A row built from a name card (idCard) opens the
 * card instead of the member's page.
 */
public class SearchContactItem extends ContactItem {

    private boolean idCard;

    public SearchContactItem() {}

    public SearchContactItem(WeixinInfo data) {
        this(data, null);
    }

    public SearchContactItem(WeixinInfo data, PickMode pickMode) {
        super(data, pickMode == null ? new PickMode(false, false, false, false, false) : pickMode);
    }

    public boolean isIdCard() {
        return idCard;
    }

    public void setIdCard(boolean idCard) {
        this.idCard = idCard;
    }
}
