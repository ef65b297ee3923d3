/*
 * Each search method takes the typed text and returns its source's matching rows as
 * VoipContactSearchBean. refresh takes no argument and returns nothing.
 */
package com.bramero.vwechat.ui.voip.search.model;

import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;

import java.util.List;

/**
 * 拨号搜索的数据来源：单位通讯录、最近通话与本地联系人。
 */
public interface IVoipContactModel {
    List<VoipContactSearchBean> searchOrganization(String content);

    List<VoipContactSearchBean> searchRecentCalls(String content);

    List<VoipContactSearchBean> searchLocalContacts(String content);

    List<VoipContactSearchBean> searchOrganizationHidingPhones(String content);

    void refresh();

}
