/*
 * A plain mutable bean: the caller fills it through setters and passes it to
 * ICompanyModel.createCompany, and nothing here checks that any field was set.
 */
package com.bramero.vwechat.createcompany.bean;

/**
 * Request body of HTTP 6034 (create a trial company).
 */
public class Company {

    /**
     * Each field is null until set; there is only the default constructor, so setters are the way
     * to fill it.
     */
    private String telNum;
    private String corpName;
    private String memberName;
    private String regionName;
    private String sessionId;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
