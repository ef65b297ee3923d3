/*
 * Declares a group-information presenter's operations: setup and refresh, access to the group and
 * owner flag, member listing, and quitting.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IGroupInfoPresenter extends IActivityResult {
    void init();

    void refresh();

    GroupBean getGroup();

    boolean isOwner();

    void showMembers();

    void quitGroup();
}
