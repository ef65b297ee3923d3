/*
 * Carries three strings of certification data, namely company details, member levels and region
 * info, between components as a Parcelable. writeToParcel writes them in the order company, level,
 * region, and the private Parcel constructor reads them back in exactly that order, so both must
 * change together. EnterpriseInfoModel reads this bean from an Intent extra and parses each string
 * as JSON.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证信息
 * 
 */
public class EnterpriseCertificateInfoBean implements Parcelable {
	
	private String corpPrefectInfo;
	
	private String memberLevel;
	
	private String regionInfo;
	
	public String getCorpPrefectInfo() {
		return corpPrefectInfo;
	}
	
	public String getMemberLevel() {
		return memberLevel;
	}

	public String getRegionInfo() {
		return regionInfo;
	}

	public void setCorpPrefectInfo(String corpPrefectInfo) {
		this.corpPrefectInfo = corpPrefectInfo;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setRegionInfo(String regionInfo) {
		this.regionInfo = regionInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCorpPrefectInfo());
		dest.writeString(getMemberLevel());
		dest.writeString(getRegionInfo());
	}

	public EnterpriseCertificateInfoBean() {
		super();
	}

	private EnterpriseCertificateInfoBean(Parcel in) {
		setCorpPrefectInfo(in.readString());
		setMemberLevel(in.readString());
		setRegionInfo(in.readString());
	}
	
	/**
	 * The platform uses this creator to rebuild instances from a Parcel. It delegates to the
	 * private Parcel constructor.
	 */
	public static final Creator<EnterpriseCertificateInfoBean> CREATOR = new Creator<EnterpriseCertificateInfoBean>() {

		@Override
		public EnterpriseCertificateInfoBean createFromParcel(Parcel source) {
			return new EnterpriseCertificateInfoBean(source);
		}

		@Override
		public EnterpriseCertificateInfoBean[] newArray(int size) {
			return new EnterpriseCertificateInfoBean[size];
		}
		
	};
}
