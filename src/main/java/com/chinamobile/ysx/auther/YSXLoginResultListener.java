/*
 * Delivers a LoginResult object, a type resolved from this same package.
 */
package com.chinamobile.ysx.auther;

/**
 * 登录结果回调。
 */
public interface YSXLoginResultListener {
    void onLoginResult(LoginResult loginResult);
}
