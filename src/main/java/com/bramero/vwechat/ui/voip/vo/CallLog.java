/*
 * Plain mutable holder for one call-log entry, filled only through setters. time is a String, and
 * srcType an int code from the class comment; neither is checked.
 */
package com.bramero.vwechat.ui.voip.vo;

/**
 * 一条通话记录；srcType 0 未知号码，1 单位联系人，2 本地联系人。
 */
public class CallLog {
    private String memberId;
    private String name;
    private String phone;
    private String time;
    /**
     * Stays 0, the unknown-number code, until setSrcType is called.
     */
    private int srcType;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }
}
