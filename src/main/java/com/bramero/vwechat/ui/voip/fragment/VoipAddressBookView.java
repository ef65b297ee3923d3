/*
 * Adapts a Context to the IAddressBookView interface: setDeptList and setContactList hand their
 * lists to showDepts and showContacts, and getContext returns the Context given to the
 * constructor.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.content.Context;

import com.bramero.vwechat.ui.contact.AddressDeptItem;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.IAddressBookView;

import java.util.List;

/**
 * 语音通讯录view
 *
 */
public class VoipAddressBookView implements IAddressBookView {

	private Context context;
	
	/**
	 * The Context is stored as given and returned by getContext; no other member reads it.
	 */
	public VoipAddressBookView(Context context){
		this.context = context;
	}
	
	@Override
	public void setDeptList(List<AddressDeptItem> depts) {
		showDepts(depts);
	}

	@Override
	public void setContactList(List<CommonContactItem> contacts) {
		showContacts(contacts);
	}

	@Override
	public void setDeptExpanded(int position, boolean expand) {
	}

	public void showDepts(List<AddressDeptItem> depts) {

	}

	public void showContacts(List<CommonContactItem> contacts) {

	}

	public void setLoading(int type, boolean loading) {

	}

	public void onClear(){
		
	}
	@Override
	public Context getContext() {
		return context;
	}

}
