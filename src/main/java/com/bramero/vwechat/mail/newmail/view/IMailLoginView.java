/*
 * Declares the callbacks a mail login presenter uses to read the typed address and password and to
 * show or hide a loading dialog.
 */
package com.bramero.vwechat.mail.newmail.view;

public interface IMailLoginView {

    /**
     * 取消显示加载对话框的方法
     */
    void dismissLoadingDialog();

    /**
     * 获取用户输入的邮箱账号密码的方法
     */
    String getPassword();

    /**
     * 获取用户输入的邮箱账号的方法
     */
    String getEmail();

    /**
     * 显示加载对话框的方法
     */
    void showLoadingDialog();
}
