/*
 * Stores a float sort position for each app ID in a preferences file whose name includes the
 * logged-in member ID, so each member has separate positions. Every write uses commit and finishes
 * before the method returns.
 */
package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/** 类说明：Sharedpreferences的操作类
 * 
 */
@NotProguard
public class SortSharedPre {
	private SharedPreferences sharedPre;

	public SortSharedPre(Context context) {
		// The member ID is read only here. An instance built before a login change keeps writing
		// to the earlier member's file.
		sharedPre = context.getSharedPreferences(
				VWeChatApplication.getInstance().checkToOle(LoginUtil.getMemberID() +"_"+ SortSharedPre.class.getName()), Context.MODE_PRIVATE);
	}

	public float getSort(String appID) {
		// Returns -1 when no position has been saved for this app.
		return sharedPre.getFloat(appID, -1);
	}

	public void removeSharedPre() {
		Editor editor = sharedPre.edit();
		editor.clear();
		editor.commit();
	}

	public void removeSort(String appID) {
		Editor editor = sharedPre.edit();
		editor.remove(appID);
		editor.commit();
	}

	public void saveSort(String appID, float sort) {
		Editor editor = sharedPre.edit();
		editor.putFloat(appID,sort );
		editor.commit();
	}

	public void saveSortSelf(CollectionAppDTO dto,float sort1,float sort2) {
		Editor editor = sharedPre.edit();
		// Stores the midpoint of two neighbouring values, e.g. 2.0 and 3.0 give 2.5, so the app
		// sits between them without renumbering the others.
		editor.putFloat(dto.getId(),(sort1+sort2)/2);
		editor.commit();
	}
}
