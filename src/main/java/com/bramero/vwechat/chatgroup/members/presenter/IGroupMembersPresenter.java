package com.bramero.vwechat.chatgroup.members.presenter;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

/** The member list screen's actions. */
public interface IGroupMembersPresenter {
    void showPersonalDetail(GroupMemberInfoBean memberInfoBean);
}
