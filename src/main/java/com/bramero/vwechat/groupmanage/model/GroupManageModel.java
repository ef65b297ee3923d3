package com.bramero.vwechat.groupmanage.model;

import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;

/** Group members from the address book; removals go to the server as a TaskGroup request. */
public class GroupManageModel implements IGroupManageModel {

    /** The address-book entries of the given members, the logged-in user left out. */
    @Override
    public List<WeixinInfo> getMembersInfo(List<String> memberIds) {
        if (memberIds == null) {
            return new ArrayList<>();
        }
        return new WeixinService().getGroupMemberByIds(memberIds);
    }

    /** Sends the removal of the members, their ids joined with commas, for the logged-in user. */
    @Override
    public void deleteMembers(Context context, long groupId, List<WeixinInfo> members, GroupOp.ResultCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (WeixinInfo member : members) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(member.getId());
        }
        GroupOp.getInstance(context).removeGroupMembers(groupId, LoginUtil.getMemberID(), ids.toString(), callback);
    }

    @Override
    public void removeGroupMembers(Context context, long groupId, List<WeixinInfo> members, GroupOp.ResultCallback callback) {
        deleteMembers(context, groupId, members, callback);
    }
}
