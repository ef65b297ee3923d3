/*
 * Member-grid presenter for the group chat screen, built on GroupMemberPresenterImpl, with the
 * shared group injected by the activity before init. init turns the locally stored members into
 * grid cells. Type 0 marks a member, type 1 the remove button and type 2 the add button, and cell
 * clicks are routed by that type. keepMessages records whether the last action was removing
 * members (true) or dissolving (false). When closePage runs, that flag decides whether the group's
 * local messages are deleted before the close broadcast goes out.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatMemberView;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.GroupMemberPresenterImpl;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberPresenterImpl extends GroupMemberPresenterImpl {
    private GroupChatMemberView view;
    /**
     * Reset by showDissolveDialog and set by confirmDeleteMembers. When it is false, closePage
     * also deletes the group's stored messages.
     */
    private boolean keepMessages = false;
    /**
     * The two button cells are created once and reused on every init, so they show no member data.
     */
    private GroupChatMemberBean addButtonBean = new GroupChatMemberBean();
    private GroupChatMemberBean removeButtonBean = new GroupChatMemberBean();

    public GroupChatMemberPresenterImpl(GroupChatMemberView view) {
        super(view);
        this.view = view;
        addButtonBean.setType(2);
        removeButtonBean.setType(1);
    }

    @Override
    public void showMemberDetail(GroupMemberInfoBean item) {
        // Items that are not grid beans are ignored.
        if (!(item instanceof GroupChatMemberBean))
            return;

        switch (((GroupChatMemberBean) item).getType()) {
            case 2:
                showAddMembers();
                break;
            case 1:
                showDeleteMembers();
                break;
            case 0:
                super.showMemberDetail(item);
                break;
            // Unknown types still open member details, but any exception from that is printed and
            // ignored.
            default:
                try {
                    super.showMemberDetail(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void finishActivity() {
        view.exit();
    }

    @Override
    public void showDissolveDialog() {
        keepMessages = false;
        super.showDissolveDialog();
    }

    @Override
    public void init() {
        super.init();
        // The group may be null when ChatSettingPresenterImpl.init found no group. The screen is
        // already finishing then, so nothing is built.
        if (group == null) {
            return;
        }
        List<GroupMemberInfoBean> list =
                new GroupMemberModel().queryMembers(group.getGroupId(), group.getRoleId());
        view.setMemberCount(list.size());

        List<GroupChatMemberBean> tempList = new ArrayList<>();
        // Only the creator gets the dissolve label and the add and remove buttons. Add appears
        // only when the group has fewer than 100 stored members.
        if (LoginUtil.getMemberID().equals(group.getCreateUserId())) {
            view.setExitButtonToDissolve();
            if (list.size() < 100) {
                tempList.add(addButtonBean);
            }
            tempList.add(removeButtonBean);
        }

        List<GroupChatMemberBean> chatMemberBeans = new ArrayList<>();
        // The grid holds at most 20 cells, buttons included. Example: a creator with 150 members
        // has only the remove button, so min(150, 19) = 19 members plus 1 button gives 20 cells.
        // With 5 members both buttons fit, giving 5 + 2 = 7 cells.
        int maxCount = Math.min(list.size(), 20 - tempList.size());
        for (int i = 0; i < maxCount; i++) {
            chatMemberBeans.add(new GroupChatMemberBean(list.get(i)));
        }
        chatMemberBeans.addAll(tempList);
        view.setMembers(chatMemberBeans);

        if (group.getType() == GroupBean.TYPE_MIN_GROUP) {
            view.hideExitButton();
            view.hideQrCode();
        }
        try {
            // Members are fetched when fewer are stored locally than the comma-separated member
            // string lists, or when fewer than 3 are stored. Any exception, including one from a
            // null member string, is printed and ignored.
            if (list.size() < group.getGroupMembers().split(",").length || list.size() < 3) {
                fetchGroupMembers(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closePage() {
        // The encoded id keys the cache entry, both message deletions and the broadcast.
        String id = IMGroupUtil.encodeGroupId(group.getGroupId());
        if (!keepMessages) {
            ACache.create().put("delete_id", id);
            MessageManager.getInstance().deleteListNoWhat(id,
                    LoginUtil.getMemberID());
            MessageManager.getInstance().deleteDetailListInfos(id,
                    LoginUtil.getMemberID());
        }
        view.exit();

        // After exiting, a broadcast with type 99 and the encoded id tells listeners which group
        // closed.
        Intent intent = new Intent("com.bramero.vwechat.V3");
        intent.putExtra("type", 99);
        intent.putExtra("closeId", id);
        view.getActivity().sendBroadcast(intent);
    }

    @Override
    protected void confirmDeleteMembers(List<String> list) {
        // Marks this as a member removal, so a later closePage keeps the message history.
        keepMessages = true;
        super.confirmDeleteMembers(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 17 triggers a reload of both presenters through the view.
        if (resultCode == Activity.RESULT_OK &&
                17 == requestCode) {
            view.onChanged();
        }
    }
}
