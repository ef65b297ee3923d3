package com.bramero.vwechat.chatgroup.notice.presenter;

public interface IGroupNoticePresenter {
}
