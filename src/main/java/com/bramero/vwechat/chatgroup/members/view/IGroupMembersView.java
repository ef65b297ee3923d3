/*
 * View contract for the member list: it receives the loaded members to display.
 */
package com.bramero.vwechat.chatgroup.members.view;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

public interface IGroupMembersView extends IActivity{
    void showMembers(List<GroupMemberInfoBean> memberInfoBeans);
}
