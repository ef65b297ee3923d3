/*
 * A mutable holder for a member in the group e-mail picker. Every field starts as null, or false
 * for state. Nothing here derives pinyin from the name, so whoever builds the bean must set the
 * pinyin fields before it is sorted or indexed.
 */
package com.bramero.vwechat.chatgroup.email.bean;

/** A group member in the group e-mail picker, with the pinyin it is sorted and indexed by. */
public class EmailMemBean {
    private String memberId;
    private String memberName;
    private String emailAddress;
    private String avatar;
    private String telNum;
    /**
     * Not filled from memberName by this class. Sorting on it before it is set would compare
     * nulls.
     */
    private String pinyin;
    private String shotPinyin;
    private String engType;
    /**
     * False on a new bean. setState overwrites it directly and isState reads it back.
     */
    private boolean state;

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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShotPinyin() {
        return shotPinyin;
    }

    public void setShotPinyin(String shotPinyin) {
        this.shotPinyin = shotPinyin;
    }

    public String getEngType() {
        return engType;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
