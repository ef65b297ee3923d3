/*
 * Callback the picker adapter fires when a member's selection may have changed.
 */
package com.bramero.vwechat.chatgroup.email.view;

/**
 * 功能描述: 群邮件联系人列表状态变化Listener
 */
public interface IGroupEmailMemberChangeListener {
    void onMemberChanged();
}
