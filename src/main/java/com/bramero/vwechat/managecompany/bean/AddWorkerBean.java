/*
 * Holds the fields for adding a staff member. The memberId and corpId of the one asking come from
 * CompanyBase and stay null until init() copies them from the login.
 */
package com.bramero.vwechat.managecompany.bean;

/**
 * Request body of adding a staff member (2604).
 */
public class AddWorkerBean extends CompanyBase {

    /**
     * The new member's name, phone, duty and department id. Each stays null unless its setter is
     * called.
     */
    private String memberName;
    private String memberTel;
    private String memberDuty;
    private String partId;

    public AddWorkerBean() {}

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberTel() {
        return memberTel;
    }

    public void setMemberTel(String memberTel) {
        this.memberTel = memberTel;
    }

    public String getMemberDuty() {
        return memberDuty;
    }

    public void setMemberDuty(String memberDuty) {
        this.memberDuty = memberDuty;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

}
