package com.bramero.vwechat.netty.util;

/**
 * What a successful login hands to LoginConfigPresenter: the typed user name and password and
 * the company's member number limit.
 */
public class LoginConfig {

    private String inputUser;
    private String inputPwd;
    private String numberLimit;

    public String getInputUser() {
        return inputUser;
    }

    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    public String getInputPwd() {
        return inputPwd;
    }

    public void setInputPwd(String inputPwd) {
        this.inputPwd = inputPwd;
    }

    public String getNumberLimit() {
        return numberLimit;
    }

    public void setNumberLimit(String numberLimit) {
        this.numberLimit = numberLimit;
    }
}
