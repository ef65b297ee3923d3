package com.bramero.vwechat.ui.contact;

import android.content.Context;

import java.util.List;

/**
 * The address-book tab as AddressBookPresenter and its department rows drive it.
 */
public interface IAddressBookView {

    Context getContext();

    void setDeptList(List<AddressDeptItem> depts);

    void setContactList(List<CommonContactItem> contacts);

    void setDeptExpanded(int position, boolean expand);
}
