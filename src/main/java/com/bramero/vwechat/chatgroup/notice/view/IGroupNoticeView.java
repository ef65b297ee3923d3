/*
 * View contract that GroupNoticePresenter uses to read and update the notice screen.
 */
package com.bramero.vwechat.chatgroup.notice.view;

public interface IGroupNoticeView {
    public void setTime(long time);

    public String getNoticeText();

    public void showCancelDialog();

    public void setNoticeText(String notice);

    public void setActionText(String actionText);
}
