/*
 * Presenter for a group's member list. After the base setup, it loads members from the local model
 * and sets the view's buttons by ownership, member count and group type. It asks the base class to
 * fetch members when the local list looks incomplete. The group must be set before init runs,
 * which the constructor ensures.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.view.IGroupMemberView;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import java.util.List;

public class GroupMemberPresenter extends GroupMemberPresenterImpl {

    private IGroupMemberView view;

    public GroupMemberPresenter(IGroupMemberView v, GroupBean group) {
        super(v);
        this.view = v;

        this.setGroup(group);
        this.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 17 with RESULT_OK notifies the view of a change.
        if (resultCode == Activity.RESULT_OK && 17 == requestCode) {
            this.view.onChanged();
        }
    }

    @Override
    public void init() {
        // Base setup runs first; the group read below is the one passed to setGroup in the
        // constructor.
        super.init();
        if (group == null) return;
        GroupMemberModel memberModel = new GroupMemberModel();
        List<GroupMemberInfoBean> members = memberModel.getMembers(group.getGroupId(), group.getRoleId());
        int itemType = 0;

        //群主
        if (LoginUtil.getMemberID().equals(group.getCreateUserId())) {
            this.view.showDeleteButton();
            this.view.setExitButtonToDissolve();
            // The owner can add members only while the group has fewer than 100.
            if (members.size() < 100) {
                this.view.showAddButton();
            } else {
                this.view.hideAddButton();
            }
            itemType = 4;
        } else {
            this.view.hideAddButton();
            this.view.hideDeleteButton();
            itemType = 6;
        }
        this.view.showMembers(members, itemType);
        this.view.setMemberCount(members.size());
        // A TYPE_MIN_GROUP hides every management control, whatever the ownership.
        if (group.getType() == GroupBean.TYPE_MIN_GROUP) {
            this.view.hideAddButton();
            this.view.hideDeleteButton();
            this.view.hideQrCode();
            this.view.hideExitButton();
        }
        try {
            // Fetches when the local list is shorter than the comma-separated member list, or
            // shorter than 3. For example, "a,b,c,d" with 3 local members gives 3 < 4, so a fetch
            // runs. Exceptions here, such as a null member string, are caught and printed.
            if (members.size() < group.getGroupMembers().split(",").length || members.size() < 3) {
                super.fetchGroupMembers(members);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
