/*
 * Merges the model's three searches into one flat list for the view. A type 0 title row goes
 * before each non-empty group, in the fixed order recent calls, local contacts, organization.
 */
package com.bramero.vwechat.ui.voip.search.presenter;

import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.model.IVoipContactModel;
import com.bramero.vwechat.ui.voip.search.model.VoipContactModel;
import com.bramero.vwechat.ui.voip.search.view.IVoipSearchView;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipSearchPresenter implements IVoipSearchPresenter {

    private IVoipSearchView view;
    private IVoipContactModel model;

    public VoipSearchPresenter(IVoipSearchView view) {
        this.view = view;
        // The model starts loading local contacts as soon as the presenter is built.
        model = new VoipContactModel();
    }

    @Override
    public void search(String key) {
        // A null or empty key passes null to the view, which VoipSearchActivity shows as zero rows
        // with the empty view visible.
        if (StringUtils.isNotEmpty(key)) {
            List<VoipContactSearchBean> results = new ArrayList<>();
            // A group is added only when its search returned a non-null, non-empty list, so a
            // group with no hits gets no title row.
            List<VoipContactSearchBean> data = model.searchRecentCalls(key);
            if (data != null && !data.isEmpty()) {
                results.add(new VoipContactSearchBean("最近通话", 0));
                results.addAll(data);
            }
            data = model.searchLocalContacts(key);
            if (data != null && !data.isEmpty()) {
                results.add(new VoipContactSearchBean("本地联系人", 0));
                results.addAll(data);
            }
            data = model.searchOrganizationHidingPhones(key);
            if (data != null && !data.isEmpty()) {
                results.add(new VoipContactSearchBean("单位", 0));
                results.addAll(data);
            }
            view.showResults(results);
        } else {
            view.showResults(null);
        }
    }

    @Override
    public void refresh() {
        model.refresh();
    }
}
