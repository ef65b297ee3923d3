package com.bramero.vwechat.ui.address.db;

import java.util.List;

/**
 * Body of the address-book update check (5001): the login number, the companies held locally
 * and the local state of each.
 */
public class CheckAddressReq {

    private String telNum;

    private List<String> corpIds;

    private List<CorpAddressInfo> corpAddressInfo;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public List<String> getCorpIds() {
        return corpIds;
    }

    public void setCorpIds(List<String> corpIds) {
        this.corpIds = corpIds;
    }

    public List<CorpAddressInfo> getCorpAddressInfo() {
        return corpAddressInfo;
    }

    public void setCorpAddressInfo(List<CorpAddressInfo> corpAddressInfo) {
        this.corpAddressInfo = corpAddressInfo;
    }
}
