/*
 * Form contract for enterprise details, with industry, address, city and region read and written,
 * and the postal code only written. It also returns a logo value and displays tags, member levels
 * and error messages.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface IEnterEnterpriseInfoView extends RequestView {

    String getIndustry();

    String getAddress();

    void setIndustry(String value);

    void showTags(List<String> tags);

    void showMemberLevels(List<MemberLevelBean> bean);

    void setAddress(String address);

    String getCity();

    void setCity(String city);

    String getRegion();

    void setRegion(String region);

    void showErrorMessage(String msg);

    void setPostalCode(String code);

    String getLogo();
}
