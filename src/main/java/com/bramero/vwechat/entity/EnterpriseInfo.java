/*
 * A Serializable bean for one company entry: each getter and setter reads or writes its field
 * unchanged, getUserName is a second read of memberName, and roleAuth holds the role code.
 * Booleans default to false and roleAuth to 0 until set, so an entry built without them reads as a
 * plain member without internet flags.
 */
package com.bramero.vwechat.entity;

import java.io.Serializable;

/**
 * One company the user belongs to, as the login reply's companyList gives it: the company,
 * the user's member id in it, and the user's place there.
 */
public class EnterpriseInfo implements Serializable {

    private String corpId;
    /**
     * Spelled memberID, so its accessors are getMemberID and setMemberID, unlike the corpId pair.
     */
    private String memberID;
    private String companyName;
    private String shortName;
    private String departmentName;
    private String memberName;
    /**
     * Read through getInternetManager rather than an is-prefixed getter, while internet below uses
     * isInternet.
     */
    private boolean internetManager;
    private boolean internet;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String activateTime;
    private String customerId;
    /**
     * Starts at 0, a plain member, until set.
     */
    private int roleAuth;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /** The user's name in this company. */
    public String getUserName() {
        // Same value as getMemberName, so setMemberName changes both.
        return memberName;
    }

    public boolean getInternetManager() {
        return internetManager;
    }

    public void setInternetManager(boolean internetManager) {
        this.internetManager = internetManager;
    }

    public boolean isInternet() {
        return internet;
    }

    public void setInternet(boolean internet) {
        this.internet = internet;
    }

    public String getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(String activateTime) {
        this.activateTime = activateTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /** The user's role in this company: 0 member, 3 leader, others administrators. */
    public int getRoleAuth() {
        return roleAuth;
    }

    public void setRoleAuth(int roleAuth) {
        this.roleAuth = roleAuth;
    }
}
