/*
 * Holds the id of the staff member to remove. The asker's own memberId and corpId are inherited
 * from CompanyBase.
 */
package com.bramero.vwechat.managecompany.bean;

/**
 * Request body of deleting a staff member (2606).
 */
public class DeleteWorkerBean extends CompanyBase {

    private String deleteMemberId;

    public DeleteWorkerBean() {}

    public String getDeleteMemberId() {
        return deleteMemberId;
    }

    public void setDeleteMemberId(String deleteMemberId) {
        this.deleteMemberId = deleteMemberId;
    }

}
