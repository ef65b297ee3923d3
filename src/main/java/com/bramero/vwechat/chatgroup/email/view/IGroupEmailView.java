/*
 * Screen-side contract the presenter drives: show and refresh the member list, read it back, show
 * messages, fill the sending strip.
 */
package com.bramero.vwechat.chatgroup.email.view;

import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;

import java.util.List;

/**
 * 功能描述: 群邮件联系人列表view层
 */
public interface IGroupEmailView {
    void showMembers(List<EmailMemBean> members);

    List<EmailMemBean> getSelectedMembers();

    void updateMembers(List<EmailMemBean> members);

    void showToast(String msg);

    void showSendList(List<EmailMemBean> members);
}
