/*
 * Holds the enterprise details as plain strings. The asker and company ids are inherited from
 * CompanyBase.
 */
package com.bramero.vwechat.managecompany.bean;

/**
 * Enterprise details of the certification (saved with 2501, read back from 2503).
 */
public class CompanyInfo extends CompanyBase {

    /**
     * Every field is a String, including corpMemberNumber, so even a number or level is carried as
     * text.
     */
    private String corpName;
    private String contactPersonName;
    private String contactTel;
    private String regionName;
    private String corpAddress;
    private String corpMemberNumber;

    /**
     * The no-argument constructor lets an empty instance be built and then filled through the
     * setters.
     */
    public CompanyInfo() {}

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getCorpAddress() {
        return corpAddress;
    }

    public void setCorpAddress(String corpAddress) {
        this.corpAddress = corpAddress;
    }

    public String getCorpMemberNumber() {
        return corpMemberNumber;
    }

    public void setCorpMemberNumber(String corpMemberNumber) {
        this.corpMemberNumber = corpMemberNumber;
    }

}
