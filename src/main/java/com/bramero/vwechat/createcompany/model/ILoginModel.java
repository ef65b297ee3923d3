package com.bramero.vwechat.createcompany.model;

public interface ILoginModel {

    /**
     * loginWay: 0 password, 1 SMS code, 2 session id, 3 password with picture captcha.
     */
    void login(String userName, String passwordOrVerifyCode, int loginWay);
}
