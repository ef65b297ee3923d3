package com.bramero.vwechat.chatgroup.rename.presenter;

public interface IGroupRenamePresenter {
}
