/*
 * Lists the callbacks a group-info presenter uses to fill in and lock the name, icon and notice
 * rows of the detail screen.
 */
package com.bramero.vwechat.chatgroup.info.view;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface IGroupInfoView {

    void disableGroupNameEdit();

    void disableGroupIconEdit();

    void setGroupName(String name);

    void setNotice(String notice);

    void loadGroupIcon(GroupBean groupBean);

    void hideNotice();

    void showNotice();

    void hideNoticeEmpty();

    void showNoticeEmpty();

    void onEmptyUpdate();
}
