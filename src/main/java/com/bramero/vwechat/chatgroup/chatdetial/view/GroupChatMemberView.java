/*
 * View contract for the member grid: showing its cells and closing the screen with a quit-group
 * result.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.chatgroup.info.view.GroupMemberOptView;

import java.util.List;

public interface GroupChatMemberView extends GroupMemberOptView {
    void setMembers(List<GroupChatMemberBean> list);

    void exit();
}
