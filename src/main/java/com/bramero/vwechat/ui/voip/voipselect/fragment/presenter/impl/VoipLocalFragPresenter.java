/*
 * Hands VoipSelectModel's phone-contact list to ILocalGragView, both when the list is already
 * available and when a later load reports it through the listener.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.ILocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ILocalGragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

/**
 * 手机联系人页：已读取的联系人立即显示，否则读取完成后显示。
 */
public class VoipLocalFragPresenter implements ILocalFragPresenter {
    private final ILocalGragView view;

    public VoipLocalFragPresenter(ILocalGragView view) {
        this.view = view;
        // Runs during construction, so showLocalContacts may be called before the constructor
        // returns.
        loadLocalContacts();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadLocalContacts() {
        List<ContactLocationBean> contacts = VoipSelectModel.getInstance().getPhoneContacts(new VoipSelectModel.LoadDataListener() {
            @Override
            public void onDataLoaded(Object obj) {
                view.showLocalContacts((List<ContactLocationBean>) obj);
            }
        });
        // A null or empty list is left to the listener rather than shown.
        if (contacts != null && !contacts.isEmpty()) {
            view.showLocalContacts(contacts);
        }
    }
}
