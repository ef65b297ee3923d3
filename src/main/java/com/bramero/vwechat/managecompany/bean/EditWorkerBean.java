/*
 * Holds the changes to a staff member. editMemberId names the person changed, which is separate
 * from the inherited memberId of the one asking.
 */
package com.bramero.vwechat.managecompany.bean;

/**
 * Request body of editing a staff member (2605).
 */
public class EditWorkerBean extends CompanyBase {

    /**
     * There is no phone field here, unlike AddWorkerBean, so only the name, duty and department
     * can be changed.
     */
    private String editMemberId;
    private String editMemberName;
    private String editMemberDuty;
    private String editPartId;

    public EditWorkerBean() {}

    public String getEditMemberId() {
        return editMemberId;
    }

    public void setEditMemberId(String editMemberId) {
        this.editMemberId = editMemberId;
    }

    public String getEditMemberName() {
        return editMemberName;
    }

    public void setEditMemberName(String editMemberName) {
        this.editMemberName = editMemberName;
    }

    public String getEditMemberDuty() {
        return editMemberDuty;
    }

    public void setEditMemberDuty(String editMemberDuty) {
        this.editMemberDuty = editMemberDuty;
    }

    public String getEditPartId() {
        return editPartId;
    }

    public void setEditPartId(String editPartId) {
        this.editPartId = editPartId;
    }

}
