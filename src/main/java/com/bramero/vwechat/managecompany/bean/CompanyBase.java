package com.bramero.vwechat.managecompany.bean;

import com.bramero.vwechat.LoginUtil;

/**
 * Base of the company-management request bodies: who asks (memberId) and for which company
 * (corpId). init() fills both from the login.
 */
public class CompanyBase {

    private String memberId;

    private String corpId;

    public CompanyBase() {}

    public void init() {
        memberId = LoginUtil.getMemberID();
        corpId = LoginUtil.getCorpID();
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }
}
