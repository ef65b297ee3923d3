package com.bramero.vwechat.contact.personaldetail.bean;

/**
 * The department a member card shows: the id asked for, the department's name and its parent
 * (orgNum).
 */
public class PersonalOrgbean {

    private final String id;

    private final String partName;

    private final String orgNum;

    public PersonalOrgbean(String id, String partName, String orgNum) {
        this.id = id;
        this.partName = partName;
        this.orgNum = orgNum;
    }

    public String getId() {
        return id;
    }

    public String getPartName() {
        return partName;
    }

    public String getOrgNum() {
        return orgNum;
    }
}
