package com.bramero.vwechat.managecompany.model;

import android.content.Intent;

import com.bramero.vwechat.managecompany.bean.CompanyInfo;
import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.network.listener.IRequestListener;

import java.util.List;

/**
 * The enterprise details of the certification: read from the screen's intent, saved with 2501.
 */
public interface IEnterpriseInfoModel {

    void setListener(IRequestListener listener);

    void loadFromIntent(Intent intent);

    CompanyInfo getCompanyInfo();

    List<MemberLevelBean> getMemberLevelList();

    List<String> getRegionList();

    void submitInfo(CompanyInfo companyInfo);
}
