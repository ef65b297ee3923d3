/*
 * Loads one group's member list when the presenter is built and hands it to the view, then opens a
 * member's personal detail screen when the view reports a tap on that member. The group id comes
 * from the "group_id" extra of the view activity's intent, and the viewer's id comes from
 * LoginUtil.
 */
package com.bramero.vwechat.chatgroup.members.presenter;

import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.members.view.IGroupMembersView;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;

import java.util.List;

public class GroupMembersPresenter implements IGroupMembersPresenter{
    private IGroupMembersView view;
    private String groupId;

    /**
     * The constructor reads the intent and loads the members straight away, so the view must
     * already be able to take showMembers when it creates this presenter.
     */
    public GroupMembersPresenter(IGroupMembersView view) {
        this.view = view;

        Intent intent = view.getActivity().getIntent();
        groupId = intent.getStringExtra("group_id");
        loadMembers();
    }

    private void loadMembers(){
        GroupMemberModel memberModel = new GroupMemberModel();
        List<GroupMemberInfoBean> memberInfoBeans = memberModel.getGroupMembers(groupId, LoginUtil.getMemberID());
        view.showMembers(memberInfoBeans);
    }

    @Override
    public void showPersonalDetail(GroupMemberInfoBean memberInfoBean) {
        PersonalDetailActivity.launch(view.getActivity(), memberInfoBean.getMemberId());
    }
}
