/*
 * Screen contract the invite presenter drives: show a page of members, toggle the change-page
 * control, report the selected phone numbers used as SMS recipients, show toasts.
 */
package com.bramero.vwechat.contact.userinvite.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IuserInviteView {
    public void setChangeMoreVisible(boolean show);

    public void showUsers(List<WeixinInfo> userList);

    public List<String> getSelectedUsers();

    public void showToast(String s);
}
