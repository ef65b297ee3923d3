/*
 * Supplies the state shared by the mailbox search controllers: the bound activity, a highlight
 * helper whose keyword the result adapters use, and a search-enabled flag. That flag is the only
 * value written to a Parcel.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;

import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

public abstract class SearchControlerBaseImpl implements SearchControler {

	protected TextViewHighLightUtil highlightUtil;
	protected IActivity activity;

	protected SearchControlerBaseImpl() {
	}

	/**
	 * Must run before search, which otherwise finds highlightUtil null. After a controller is
	 * restored from a Parcel it must run again, since neither field is parcelled.
	 */
	@Override
	public void bindActivity(IActivity activity) {
		this.activity = activity;
		highlightUtil = new TextViewHighLightUtil();
	}

	@Override
	public void setSearchEnabled(boolean enabled) {
		this.searchEnabled = enabled;
	}

	@Override
	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	@Override
	public List search(String keyword) {
		highlightUtil.setKeyword(keyword);
		return null;
	}

	protected SearchControlerBaseImpl(Parcel in) {
		searchEnabled = in.readByte() != 0;
	}

	private boolean searchEnabled;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (searchEnabled ? 1 : 0));
	}

}
