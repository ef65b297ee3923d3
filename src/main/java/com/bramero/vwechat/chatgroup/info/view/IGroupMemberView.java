/*
 * Adds to the member-operation callbacks a capped member display and toggles for the add and
 * delete buttons.
 */
package com.bramero.vwechat.chatgroup.info.view;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

import java.util.List;

public interface IGroupMemberView extends GroupMemberOptView{

    void showMembers(List<GroupMemberInfoBean> members, int max);

    void showDeleteButton();

    void hideDeleteButton();

    void hideAddButton();

    void showAddButton();
}
