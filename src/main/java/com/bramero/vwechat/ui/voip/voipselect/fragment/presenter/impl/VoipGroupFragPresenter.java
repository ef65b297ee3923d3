/*
 * Asks VoipSelectModel for two separate data sets, enterprise departments with their contacts and
 * the frequent-contact list, and passes each one to IGroupFragView. Each request may return data
 * at once, which is shown straight away, and may also deliver data later through its listener.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.IGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.IGroupFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;
import java.util.Map;

/**
 * 单位通讯录页：已读取的数据立即显示，否则读取完成后显示。
 */
public class VoipGroupFragPresenter implements IGroupFragPresenter {
    private final IGroupFragView view;

    public VoipGroupFragPresenter(IGroupFragView view) {
        this.view = view;
        // Loading starts inside the constructor, so the view's show methods can be called before
        // the constructor returns.
        loadMembers();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadMembers() {
        VoipSelectModel model = VoipSelectModel.getInstance();
        Map<EnterpriseInfo, List<BaseContactBean>> enterprises = model.getEnterpriseContacts(new VoipSelectModel.LoadDataListener() {
            @Override
            public void onDataLoaded(Object obj) {
                view.showEnterpriseMembers((Map<EnterpriseInfo, List<BaseContactBean>>) obj);
            }
        });
        // A null or empty result is not shown here; the page then waits for the listener call.
        if (enterprises != null && !enterprises.isEmpty()) {
            view.showEnterpriseMembers(enterprises);
        }
        List<WeixinInfo> members = model.getMemberInfos(new VoipSelectModel.LoadDataListener() {
            @Override
            public void onDataLoaded(Object obj) {
                view.showGeneralMembers((List<WeixinInfo>) obj);
            }
        });
        if (members != null && !members.isEmpty()) {
            view.showGeneralMembers(members);
        }
    }
}
