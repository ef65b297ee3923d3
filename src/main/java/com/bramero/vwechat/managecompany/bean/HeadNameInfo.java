package com.bramero.vwechat.managecompany.bean;

/**
 * Name and phone number of a member, as a head icon shows them.
 */
public class HeadNameInfo {

    private String memberId;
    private String name;
    private String phoneNum;

    public HeadNameInfo() {}

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

}
