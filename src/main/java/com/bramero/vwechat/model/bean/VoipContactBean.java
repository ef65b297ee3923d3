/*
 * Holds one call contact: member ID, department, phone number, name, call time and source type,
 * plus a highlight string filled in by search. Equality compares only the phone number, so two
 * beans with the same number are equal whatever else differs.
 */
package com.bramero.vwechat.model.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class VoipContactBean {

    /**
     * memberid
     */
    private String memberId;

    /**
     * department
     */
    private String dept;

    /**
     * 电话号
     */
    private String phoneNum;

    /**
     * 联系人名
     */
    private String name;

    /**
     * 高亮信息
     */
    private String highPositions;
    /**
     * 通话时间
     */
    private long callTime;

    /**
     * 来源类型
     */
    private int srcType;

    /**
     * callTime is stamped with the current time here, so the bean records when it was created.
     */
    public VoipContactBean(String memberId, String dept, String phoneNum, String name, int srcType) {
        this.memberId = memberId;
        this.dept = dept;
        this.phoneNum = phoneNum;
        this.name = name;
        this.callTime = System.currentTimeMillis();
        this.srcType = srcType;
    }
    @Override
    public boolean equals(Object o) {
        // Two beans that both have null phone numbers are equal; a null number and a non-null one
        // are not.
        if (o != null && o instanceof VoipContactBean) {
            VoipContactBean bean = (VoipContactBean) o;
            if (phoneNum != null && bean.getPhoneNum() != null) {
                return phoneNum.equals(bean.getPhoneNum());
            } else {
                return phoneNum == bean.getPhoneNum();
            }
        }
        return false;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getDept() {
        return dept;
    }

    /**
     * Dash-separated offsets such as 0-5, written by CallVoipRecordModel.searchContacts.
     */
    public String getHighPositions() {
        return highPositions;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setHighPositions(String highPositions) {
        this.highPositions = highPositions;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    /**
     * Leaves callTime at 0 and every other field null; JSON parsing of stored records fills the
     * fields through the setters.
     */
    public VoipContactBean() {

    }

}
