/*
 * Declares the member-management operations a view drives. In the implementation shown, setGroup
 * must precede init, which starts push listening until stopListening; the other methods open
 * pickers, dialogs or detail screens.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IGroupMemberPresenter extends IActivityResult {
    void setGroup(GroupBean group);

    void init();

    void stopListening();

    void quitOrDissolveGroup();

    void showAddMembers();

    void showGroupMembers();

    void showDeleteMembers();

    void showMemberDetail(GroupMemberInfoBean info);
}
