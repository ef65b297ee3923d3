package com.bramero.vwechat.contact.chatgroup.view;

import android.app.Activity;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import java.util.List;

/** The "my groups" screen as its presenter drives it. */
public interface IMyGroupView {
    Activity getActivity();

    void setTitle(String title);

    /** Back to the plain list: the search box is emptied. */
    void resetView();

    void showGroups(List<GroupBean> groups);
}
