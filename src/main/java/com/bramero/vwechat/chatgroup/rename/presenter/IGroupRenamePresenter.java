package com.bramero.vwechat.chatgroup.rename.presenter;

/** The group rename presenter's type; the screen calls GroupRenamePresenter directly. */
public interface IGroupRenamePresenter {
}
