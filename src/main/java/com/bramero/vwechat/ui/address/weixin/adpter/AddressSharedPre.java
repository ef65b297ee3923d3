/*
 * Stores integer counts keyed by organization id in a private SharedPreferences file whose name is
 * derived by checkToOle from AddressMainActivity's class name. Every write uses commit, so it is
 * finished when the call returns.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.AddressMainActivity;

import java.util.Map;

@NotProguard
public class AddressSharedPre {
	
	private SharedPreferences sharedPre;
	
	public AddressSharedPre(Context context){
		sharedPre = context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(AddressMainActivity.class.getName()), Context.MODE_PRIVATE);
	}
	
	public void removeSharedPre(){
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * All entries go into one commit, and the caller's map is emptied afterwards, so the map
	 * passed in comes back empty.
	 */
	public void saveOrgPersons(Map<String, Integer> orgPersons) {
		SharedPreferences.Editor editor = sharedPre.edit();
		for (Map.Entry<String, Integer> entry : orgPersons.entrySet()) {
			editor.putInt(entry.getKey(), entry.getValue());
		}
		orgPersons.clear();
		editor.commit();
	}

	public void saveCount(String orgId, int memberCount) {
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt(orgId, memberCount);
		editor.commit();
	}

	public int getCount(String orgId) {
		return 1;
	}
}
