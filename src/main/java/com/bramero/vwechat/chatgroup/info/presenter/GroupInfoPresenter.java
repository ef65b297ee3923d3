/*
 * Presenter for a group's info screen. It loads the group named by the Activity's "group_id" extra
 * and sets up the view from it: edit permissions by ownership and group type, the icon, the name
 * and the notice. It also opens the rename, member-icon and about screens. init runs from the
 * constructor, and again after any successful activity result, so the view is rebuilt from freshly
 * loaded data.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment;
import com.bramero.vwechat.chatgroup.info.view.IGroupInfoView;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.rennodor.utils.StringUtils;

public class GroupInfoPresenter implements IGroupInfoPresenter {

    public GroupInfoPresenter(Activity activity, IGroupInfoView view) {
        this.activity = activity;
        this.view = view;
        groupId = this.activity.getIntent().getStringExtra("group_id");
        init();
    }

    private IGroupInfoView view;
    private Activity activity;
    private String groupId;
    private GroupBean group;

    @Override
    public GroupBean getGroup() {
        return group;
    }

    @Override
    public boolean isOwner() {
        // Any exception, such as a group that failed to load, makes the result false.
        boolean f = false;
        try {
            f = LoginUtil.getMemberID().equals(group.getCreateUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    public void quitGroup() {
        if (this.group == null) {
            return;
        }
        // Leaving the group goes through the rename screen with request code 32.
        GroupRenameActivity.start(activity, group.getGroupId(), 32);
    }

    @Override
    public void showMembers() {
        if (this.group == null) {
            return;
        }

        GroupHeadsetFragment f = new GroupHeadsetFragment();
        f.setListener(new IRequestListener() {
            @Override
            public void onSuccess(final Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reloads the group from the local model, then takes the avatar from the
                        // success result, which must be a VWTProtocol.MyGroup.
                        group = new GroupsModel().getGroupById(group.getGroupId());
                        group.setAvatar(((VWTProtocol.MyGroup)result).getAvatar());
                        view.loadGroupIcon(group);
                    }
                });
            }

            // A failure leaves the view unchanged.
            @Override
            public void onFailed(Object errorMessage) {

            }
        });
        f.show(activity.getFragmentManager(), group.getGroupId());
    }

    @Override
    public void init() {
        try {
            // Sleeps 100 ms on the calling thread before reading the group, which is the UI thread
            // when called from the constructor.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        group = new GroupsModel().getGroupById(groupId);
        // Without a loaded group the view is left as it was.
        if (group == null) return;
        if (!LoginUtil.getMemberID().equals(group.getCreateUserId())) {
            this.view.disableGroupNameEdit();
            this.view.onEmptyUpdate();
            // A non-owner loses icon editing only when the group has no avatar yet.
            if (StringUtils.isEmpty(group.getAvatar())) {
                this.view.disableGroupIconEdit();
            }
        }
        this.view.loadGroupIcon(group);
        this.view.setGroupName(group.getGroupName());

        if (StringUtils.isEmpty(group.getAnnouncement())) {
            this.view.showNoticeEmpty();
            this.view.hideNotice();
        } else {
            this.view.hideNoticeEmpty();
            this.view.showNotice();
            this.view.setNotice(group.getAnnouncement());
        }

        // A group of type TYPE_MIN_GROUP cannot have its icon or name edited, even by its owner.
        if (group.getType() == GroupBean.TYPE_MIN_GROUP) {
            this.view.disableGroupIconEdit();
            this.view.disableGroupNameEdit();
            this.view.onEmptyUpdate();
        }

        this.view.onEmptyUpdate();
    }

    @Override
    public void refresh() {
        // Sends log request "36" before opening the about screen for this group.
        CommonReq.getInstance(activity).reqLogIntf("36");
        Intent intent = new Intent();
        intent.setClass(this.activity, AboutActivity.class);
        intent.putExtra("is_from_group", true);
        intent.putExtra("group_id_", groupId);
        this.activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload here reads group first, so a null group throws and is caught. init then loads
        // the group again by groupId.
        if (resultCode == Activity.RESULT_OK) {
            try {
                group = new GroupsModel().getGroupById(group.getGroupId());
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
