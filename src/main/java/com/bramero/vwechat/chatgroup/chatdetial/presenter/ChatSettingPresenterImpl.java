/*
 * Presenter behind the group chat settings screen, driven by a ChatSettingView. init must run
 * first: it reads the group id from the launching intent, loads the GroupBean from the local group
 * database, and reads the current member's pinned-chat list from SharedPreferences. The other
 * actions use that group and id to start other activities or update the pin list. goBack turns
 * whatever intent setIntent stored into the activity result, adding the group's members and name.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.androidrn.RNCommonModel;
import com.bramero.vwechat.androidrn.RNReceiveActivity;
import com.bramero.vwechat.chatgroup.chatdetial.view.ChatSettingView;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.GroupDetailSetting;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingPresenterImpl implements ChatSettingPresenter {
    private ChatSettingView view;
    /**
     * Decoded group id, read from the "group_id" extra. Pins, history search and group settings
     * use its IMGroupUtil-encoded form instead.
     */
    private String groupId;
    /**
     * Result intent handed back by goBack. It stays null until setIntent is called, and goBack
     * then creates an empty one.
     */
    private Intent intent;
    /**
     * Null until init loads it. searchHistory and complain dereference it, so they assume init
     * found the group.
     */
    private GroupBean group;

    public ChatSettingPresenterImpl(ChatSettingView view) {
        this.view = view;
    }

    /**
     * One preferences file, with one entry per member ID, so each logged-in member has a separate
     * pin list.
     */
    private SharedPreferences getTopChatPrefs() {
        return view.getActivity().getSharedPreferences("topChatId", Context.MODE_PRIVATE);
    }

    /**
     * In-memory copy of the member's pinned encoded group ids, newest first, kept in the same
     * order as the stored string.
     */
    private List<String> topChatIds = new ArrayList<>();
    /**
     * Shows the switch as checked only when this group's encoded id is in the loaded pin list.
     */
    private void updateTopChatState() {
        String groupID = IMGroupUtil.encodeGroupId(groupId);
        view.setTopChecked(topChatIds.contains(groupID));
    }

    /**
     * Parses the List.toString() form written by toggleTopChat. Example: "[g1, g2]" loses its
     * brackets to give "g1, g2", which splits on ", " into g1 and g2. "[g1]" yields the single id
     * g1. "[]" becomes empty and leaves the list empty.
     */
    void loadTopChatIds() {
        // A member with nothing stored gets "" and ends up with an empty list.
        String str = getTopChatPrefs().getString(LoginUtil.getMemberID(), "");
        topChatIds.clear();
        if (str.isEmpty()) {
            return;
        }

        // Drops the first and last characters on the assumption that a leading "[" has a matching
        // trailing "]".
        if (str.startsWith("["))
            str = str.substring(1, str.length() - 1);

        // A "-1" value means no pinned chats, so the list stays empty.
        if ("-1".equals(str) || str.isEmpty())
            return;

        if (str.contains(", ") || str.isEmpty()) {
            String[] ids = str.split(", ");
            for (String topChatId : ids) {
                topChatIds.add(topChatId);
            }
        } else {
            // A single id without a separator is trimmed and stored as the only entry.
            topChatIds.add(0, str.trim());
        }
    }

    @Override
    public void toggleTopChat() {
        // Pins are stored under the encoded id, the same form that updateTopChatState checks.
        String groupID = IMGroupUtil.encodeGroupId(groupId);

        if (topChatIds.contains(groupID)) {
            topChatIds.remove(groupID);
        } else {
            // A newly pinned group goes to the front, so the stored order runs from most recent to
            // oldest.
            topChatIds.add(0, groupID);
        }
        // 这里使用 apply 异步来更新
        getTopChatPrefs().edit().putString(LoginUtil.getMemberID(), topChatIds.toString()).apply();
        updateTopChatState();
    }

    @Override
    public void complain() {
        WeixinService weixinService = new WeixinService(view.getActivity());
        String tel = weixinService.getWeixinMenberTelByID(group.getCreateUserId());

        WritableNativeMap map = new WritableNativeMap();
        map.putString("complainId", group.getGroupId());
        map.putString("from", "3");
        map.putString("creatorTel", tel);
        map.putString("creatorId", group.getCreateUserId());
        view.getActivity().startActivity(new Intent(view.getActivity(), RNReceiveActivity.class));
        RNCommonModel.sendMsgToRN("complain/complainMain", map);
    }

    @Override
    public void goBack() {
        if (intent == null) {
            intent = new Intent();
        }
        // Group data is added only when init found the group, whether the intent came from exit(),
        // from the settings page or was freshly created.
        if(group != null){
            intent.putExtra("taskPhone", group.getGroupMembers());
            intent.putExtra("groupName", group.getGroupName());
        }

        view.getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void init() {
        // The "group_id" extra holds the decoded id that GroupChatDetailActivity.start puts there.
        Intent intent = view.getActivity().getIntent();
        groupId = intent.getStringExtra("group_id");
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        group = GroupDataBase.getGroup(LoginUtil.getMemberID(),
                groupId);
        // An unknown group closes the screen, and the early return leaves group null for the
        // member presenter's own null check.
        if (group == null) {
            view.getActivity().finish();
            return;
        }
        view.setName(group.getGroupName());
        // Only the group creator keeps the rename entry clickable.
        if (!LoginUtil.getMemberID().equals(group.getCreateUserId())){
            view.disableGroupRename();
        }
        // The pin list must be loaded before updateTopChatState, or the switch would always read
        // as unchecked.
        loadTopChatIds();
        updateTopChatState();
    }

    @Override
    public void renameGroup() {
        GroupRenameActivity.start(view.getActivity(), groupId, 0);
    }

    @Override
    public void searchHistory() {
        // Opens history search with the encoded id, the group name and the current member ID.
        Intent iFind= new Intent(view.getActivity(), FindChatActivity.class);
        String taskId = IMGroupUtil.encodeGroupId(groupId);
        iFind.putExtra("taskId", taskId);
        String taskName = group.getGroupName();
        iFind.putExtra("taskName", taskName);
        String cur_account = LoginUtil.getMemberID();
        iFind.putExtra("currentNum", cur_account);
        view.getActivity().startActivity(iFind);
    }

    @Override
    public void openGroupInfo() {
        // Sends a log request with a fixed code, then opens the group info page in group mode with
        // this presenter's groupId.
        CommonReq.getInstance(view.getActivity()).reqLogIntf("36");
        Intent intent = new Intent();
        intent.setClass(view.getActivity(), AboutActivity.class);
        intent.putExtra("is_from_group", true);  //是否群组的信息
        intent.putExtra("group_id_", groupId);
        view.getActivity().startActivity(intent);
    }

    @Override
    public void openGroupSetting() {
        Intent iSetting = new Intent(view.getActivity(), GroupDetailSetting.class);
        String taskId = IMGroupUtil.encodeGroupId(groupId);
        iSetting.putExtra("taskId", taskId);
        String cur_account = LoginUtil.getMemberID();
        iSetting.putExtra("currentNum", cur_account);
        // Request code 5 is handled in GroupChatDetailActivity.onActivityResult. That handler
        // keeps the returned data as the result intent and closes the screen on RESULT_OK.
        view.getActivity().startActivityForResult(iSetting, 5);
    }

    @Override
    public GroupBean getGroup() {
        return group;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

}
