/*
 * The model side of group management: it looks up members' address-book entries by id and sends
 * their removal, with the result reported through the GroupOp callback.
 */
package com.bramero.vwechat.groupmanage.model;

import android.content.Context;

import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

/** Reading and removing the members of a group chat. */
public interface IGroupManageModel {
    List<WeixinInfo> getMembersInfo(List<String> memberIds);

    void deleteMembers(Context context, long groupId, List<WeixinInfo> members, GroupOp.ResultCallback callback);

    /**
     * GroupManageModel implements this by calling deleteMembers, so there the two methods send the
     * same request.
     */
    void removeGroupMembers(Context context, long groupId, List<WeixinInfo> members, GroupOp.ResultCallback callback);
}
