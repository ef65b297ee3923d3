package com.bramero.vwechat.chatgroup.chatdetial.bean;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

/**
 * A cell of the group chat settings' member grid: a member (type 0), the remove button (1) or
 * the add button (2).
 */
public class GroupChatMemberBean extends GroupMemberInfoBean {
    private int type;

    public GroupChatMemberBean() {
    }

    public GroupChatMemberBean(GroupMemberInfoBean member) {
        setGroupId(member.getGroupId());
        setRoleId(member.getRoleId());
        setMemberId(member.getMemberId());
        setMemberName(member.getMemberName());
        setAvatar(member.getAvatar());
        setTelNum(member.getTelNum());
        setActivation(member.getActivation());
        setDept(member.getDept());
        setEmailAddress(member.getEmailAddress());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
