/*
 * Conference participant whose identity is the phone number alone: equals and hashCode ignore name
 * and avatar, so sets and lists dedupe by number.
 */
package com.bramero.vwechat.ui.voip.voipselect.bean;

/**
 * 电话会议的一位参会人：号码、姓名与头像。号码相同即为同一人。
 */
public class VoipMemBean {
    private String phoneNum;
    private String name;
    private String avatar;

    public VoipMemBean() {
    }

    public VoipMemBean(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public VoipMemBean(String phoneNum, String name) {
        this.phoneNum = phoneNum;
        this.name = name;
    }

    public VoipMemBean(String phoneNum, String name, String avatar) {
        this.phoneNum = phoneNum;
        this.name = name;
        this.avatar = avatar;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Compares phone numbers only: ("138", "A") equals ("138", "B"), and two beans without a
     * number are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VoipMemBean)) {
            return false;
        }
        String other = ((VoipMemBean) o).phoneNum;
        return phoneNum == null ? other == null : phoneNum.equals(other);
    }

    /**
     * Kept in step with equals, 0 for a missing number, so equal beans share a hash bucket in a
     * HashSet.
     */
    @Override
    public int hashCode() {
        return phoneNum == null ? 0 : phoneNum.hashCode();
    }
}
