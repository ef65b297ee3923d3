package com.bramero.vwechat.chatgroup.notice.presenter;

/** The group notice presenter's type; the screen calls GroupNoticePresenter directly. */
public interface IGroupNoticePresenter {
}
