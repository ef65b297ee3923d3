/*
 * One body serves three department requests. partId names the department, and parentPartId names
 * the department above it. Fields a request does not set stay null, and the inherited ids stay
 * null until init() is called.
 */
package com.bramero.vwechat.managecompany.bean;

/**
 * Request body of department add (2601), update (2602) and delete (2603).
 */
public class SubDept extends CompanyBase {

    private String partId;
    private String partName;
    private String parentPartId;

    public SubDept() {}

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getParentPartId() {
        return parentPartId;
    }

    public void setParentPartId(String parentPartId) {
        this.parentPartId = parentPartId;
    }

}
