/*
 * A single call, which VoipGroupFragPresenter implements and also runs from its constructor.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

/**
 * 单位通讯录页：读取各单位的部门与常用联系人交给页面显示。
 */
public interface IGroupFragPresenter {
    void loadMembers();
}
