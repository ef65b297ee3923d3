/*
 * View contract the person detail screen implements so a presenter can drive it. It covers toasts
 * and a progress indicator, showing the person's data, reserve fields, edit form and card, and
 * switching the add, delete, share, edit, favorite and menu states.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IPersonalDetailView {

    public void showToast(String msg);

    public void showProgress(boolean show);

    public void setJobTitles(List<BaseContactBean> jobTitles);

    void showPersonInfo(WeixinInfo weixinInfo);

    /**
     * Shows the work-circle entry, for a person of the user's own company.
     */
    void setAddButtonVisible(boolean visible);

    void setDeleteVisible(boolean deleteVisible);

    void setShareVisible(boolean shareVisible);

    void setEditEnabled(boolean editEnabled);

    void setMenuState(boolean editEnabled, int vertionNum);

    void setFavoriteState(boolean isFavoriated);

    /**
     * Gets the add-friend outcome only as a flag, with no message text, so the view decides what
     * to show for each case.
     */
    void onFriendAdded(boolean isSuccess);

    void showDetail(WeixinInfo weixinInfo);

    void showReserveFields(List<ReserveFieldforPerson> fieldList, WeixinInfo weixinInfo);

    void showEditInfo(WeixinInfo weixinInfo);

    void showCard(WeixinInfo weixinInfo);
}
