/*
 * Callbacks that give a view two member sets: a map from each EnterpriseInfo to its
 * BaseContactBean list, and a flat list of WeixinInfo entries.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.Map;

public interface IGroupFragView {
    void showEnterpriseMembers(Map<EnterpriseInfo, List<BaseContactBean>> enterpriseMembers);

    void showGeneralMembers(List<WeixinInfo> generalMembers);
}
