/*
 * Holds a contact's phone number, sort key, initial and photo address on top of the base contact's
 * id and name, and orders contacts by an initial derived from the sort key. getAlpha works out
 * that initial lazily and caches it in the alpha field, and equals, hashCode and compareTo all go
 * through it. The bean is parcelled as phone number, sort key, alpha, id and name, and the Parcel
 * constructor reads them back in that same order. type and photo_url are not written to the
 * Parcel.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.StringUtils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 定位联系人数据
 * 
 */
@NotProguard
public class ContactLocationBean extends BaseContactBean implements Comparable<ContactLocationBean> {
	
	/**
	 * Returned by getType. It is not parcelled, so a bean rebuilt from a Parcel has the default 1.
	 */
	private int type = 1;
	
	private String phoneNum;
	
	private String sortKey;
	
	private String alpha;

	private String photo_url;
	
	public ContactLocationBean() {}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactLocationBean)) {
			return false;
		}
		ContactLocationBean location = (ContactLocationBean) o;
		// Equal beans share the initial (compareTo returns 0 for equal initials), the name and the number.
		return TextUtils.equals(getAlpha(), location.getAlpha()) && TextUtils.equals(getName(), location.getName())
				&& TextUtils.equals(getPhoneNum(), location.getPhoneNum());
	}
	
	/**
	 * 取排序字段首字母（汉字取拼音首字母），无法识别时为 "#"
	 */
	public String getAlpha() {
		// The initial is computed only while alpha is null, so a value set through setAlpha or
		// read from a Parcel is kept as is.
		if (alpha == null) {
			if (sortKey != null && sortKey.trim().length() > 0) {
				// Only the first character decides the initial. For example, the sort key "bob"
				// gives "B".
				char c = sortKey.charAt(0);
				if ((c>='a' && c<='z') || (c>= 'A' && c<='Z')) {
					alpha = String.valueOf(c).toUpperCase();
				} else if (c > 128) {
					try {
						String pinyin = ToPinYin.toUpperPinyin(sortKey);
						if (StringUtils.isNotEmpty(pinyin)) {
							alpha = String.valueOf(pinyin.toUpperCase().substring(0, 1));
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// A pinyin format failure leaves alpha null, so the contact falls back to
						// "#" below.
						e.printStackTrace();
					}
				}
			}
		}
		// A null or blank sort key, a digit, punctuation or a failed conversion all end here. "#"
		// is cached like any other initial, so changing sortKey later does not change it.
		if (alpha == null) {
			alpha = "#";
		}
		return alpha;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}

	
	@Override
	public int getType() {
		return type;
	}

	
	@Override
	public int hashCode() {
		// Hashes only the initial, which agrees with equals because equal beans have equal
		// initials. All contacts under one letter share a hash.
		return getAlpha().hashCode();
	}

	
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	

	public void setType(int type) {
		this.type = type;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phoneNum);
		dest.writeString(sortKey);
		dest.writeString(alpha);
		dest.writeString(getId());
		dest.writeString(getName());
		
	}
	
	public static final  Parcelable.Creator<ContactLocationBean> CREATOR = new Parcelable.Creator<ContactLocationBean>(){

		@Override
		public ContactLocationBean createFromParcel(Parcel source) {
			return new ContactLocationBean(source);
		}

		@Override
		public ContactLocationBean[] newArray(int size) {
			return new ContactLocationBean[size];
		}
		
	};

	@Override
	public int compareTo(ContactLocationBean another) {
		if (another != null) {
			String alpha = another.getAlpha();
			if (getAlpha().equals(alpha)) {
				return 0;
			} else if ("#".equals(getAlpha())) {
				return -1;
			} else if ("#".equals(alpha)) {
				return 1;
			} else {
				return getAlpha().compareTo(alpha);
			}
		}
		// A null other contact makes this one compare greater.
		return 1;
		
	}
	
	protected ContactLocationBean(Parcel in) {
		phoneNum = in.readString();
		sortKey = in.readString();
		alpha = in.readString();
		setId(in.readString());
		setName(in.readString());
	}

	
	public String getPhoto_url() {
		return photo_url;
	}

	
	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

}
