/*
 * Called by VoipLocalFragPresenter with phone contacts, either right away or after a later load.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import com.bramero.vwechat.managecompany.bean.ContactLocationBean;

import java.util.List;

public interface ILocalGragView {
    void showLocalContacts(List<ContactLocationBean> contacts);
}
