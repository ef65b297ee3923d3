package com.bramero.vwechat.ui.address.db;

/**
 * The local state of one company's address book, sent with the update check (5001) and kept in
 * the cache between checks: row counts and latest change times of members and departments, and
 * the times of the last activation and delete sync.
 */
public class CorpAddressInfo {

    private String corpId;

    private long allMemberCount;

    private long allOrgCount;

    private long memberLastTime;

    private long orgLastTime;

    private long activateTime;

    private long memberDeleteTime;

    private long orgDeleteTime;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public long getAllMemberCount() {
        return allMemberCount;
    }

    public void setAllMemberCount(long allMemberCount) {
        this.allMemberCount = allMemberCount;
    }

    public long getAllOrgCount() {
        return allOrgCount;
    }

    public void setAllOrgCount(long allOrgCount) {
        this.allOrgCount = allOrgCount;
    }

    public long getMemberLastTime() {
        return memberLastTime;
    }

    public void setMemberLastTime(long memberLastTime) {
        this.memberLastTime = memberLastTime;
    }

    public long getOrgLastTime() {
        return orgLastTime;
    }

    public void setOrgLastTime(long orgLastTime) {
        this.orgLastTime = orgLastTime;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }

    public long getMemberDeleteTime() {
        return memberDeleteTime;
    }

    public void setMemberDeleteTime(long memberDeleteTime) {
        this.memberDeleteTime = memberDeleteTime;
    }

    public long getOrgDeleteTime() {
        return orgDeleteTime;
    }

    public void setOrgDeleteTime(long orgDeleteTime) {
        this.orgDeleteTime = orgDeleteTime;
    }
}
