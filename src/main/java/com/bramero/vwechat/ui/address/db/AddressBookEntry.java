/*
 * Holds the decoded body of the address-book check response. checkFlag tells the check threads
 * whether to re-read companyList and clear the local address books, and corpUpdateInfo supplies
 * one JSON object per company, each of which becomes an AddressUpdateTask.
 */
package com.bramero.vwechat.ui.address.db;

import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.NotProguard;

import java.util.List;

@NotProguard
public class AddressBookEntry {
    private List<String> memberInfoVOList;
    private List<String> enterpriseVOList;
    private boolean checkFlag;
    /**
     * Each element is read as a JSON object with a corpId key; the check threads empty the array
     * once their tasks are built.
     */
    private JSONArray corpUpdateInfo;
    private JSONArray companyList;

    public JSONArray getCompanyList() {
        return companyList;
    }

    public JSONArray getCorpUpdateInfo() {
        return corpUpdateInfo;
    }

    public List<String> getEnterpriseVOList() {
        return enterpriseVOList;
    }

    public List<String> getMemberInfoVOList() {
        return memberInfoVOList;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCompanyList(JSONArray companyList) {
        this.companyList = companyList;
    }

    public void setCorpUpdateInfo(JSONArray corpUpdateInfo) {
        this.corpUpdateInfo = corpUpdateInfo;
    }

    public void setEnterpriseVOList(List<String> enterpriseVOList) {
        this.enterpriseVOList = enterpriseVOList;
    }

    public void setMemberInfoVOList(List<String> memberInfoVOList) {
        this.memberInfoVOList = memberInfoVOList;
    }
}
