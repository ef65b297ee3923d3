package com.bramero.vwechat.contact.select.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

/**
 * View side of member selection, receiving the loaded or filtered list and the rebuilt list after
 * a refresh.
 */
public interface ISelectMembersActivity {
    void showMembers(List<WeixinInfo> members);

    void showRefreshedMembers(List<WeixinInfo> members);
}
