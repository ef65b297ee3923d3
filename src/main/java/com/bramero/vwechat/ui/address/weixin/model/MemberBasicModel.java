package com.bramero.vwechat.ui.address.weixin.model;

/**
 * The id, name and avatar of a member, as chat lists need them.
 */
public class MemberBasicModel {

    private String memberId;

    private String memberName;

    private String avatar;

    public MemberBasicModel(String memberId, String memberName, String avatar) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.avatar = avatar;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getAvatar() {
        return avatar;
    }
}
