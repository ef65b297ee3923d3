/*
 * Declares one callback to display a list of mail account addresses.
 */
package com.bramero.vwechat.mail.newmail.view;

public interface IMailMainView {

    /**
     * 显示邮箱账号列表的方法
     */
    void showAccounts(String[] emails);
}
