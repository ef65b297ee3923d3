/*
 * Holds one member's record as nine independent string fields, each with its own getter and
 * setter. Nothing is checked or converted, so every field stays null until its setter runs, and
 * any setter accepts null, empty or repeated values as given.
 */
package com.bramero.vwechat.chatgroup.info.bean;

/** A member of a group as the address book knows it (group_member joined with member_info). */
public class GroupMemberInfoBean {
    private String groupId;
    private String roleId;
    private String memberId;
    private String memberName;
    private String avatar;
    private String telNum;
    /**
     * Kept as text, not a flag: the bean never interprets it, so callers compare the string
     * themselves.
     */
    private String activation;
    private String dept;
    private String emailAddress;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    /**
     * Returned exactly as stored, with no check on the address form. Callers that send mail must
     * handle null or malformed values.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
