/*
 * Holds one everyday contact: name, phone, email, department, creation time, a sort key and a
 * selection flag. Contacts sort by sort key, ignoring case. Equality and hashing use only the
 * email address, so two entries with the same address count as one in sets and maps.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *日常联系人
 */
@NotProguard
public class DailyContactBean implements Serializable, Comparable<DailyContactBean>
{
	private String contactName;// 名称
	private String telNum;// 联系电话
	private String emailAddr;// 邮箱地址
	private String department;// 部门
	private long createTime;
	private String sortKey;// 排序关键字
	private boolean isSelect;

	public String getContactName() {
		return contactName;
	}

	public String getTelNum() {
		return telNum;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public String getDepartment() {
		return department;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * A null sort key, on this bean or on the other, is replaced with "" before comparing, so
	 * sorting can change the beans. A null argument is compared as "", giving 0 for an empty key
	 * and a positive number otherwise.
	 */
	@Override
	public int compareTo(DailyContactBean another) {
		if (this.sortKey == null) {
			this.sortKey = "";
		}
		if (another != null) {
			if (another.getSortKey() == null) {
				another.setSortKey("");
			}
			return this.sortKey.compareToIgnoreCase(another.getSortKey());
		} else {
			return this.sortKey.compareToIgnoreCase("");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || DailyContactBean.class != o.getClass()) {
			return false;
		}

		DailyContactBean contactBean = (DailyContactBean) o;

		// Two beans whose addresses are both null are equal, and hashCode gives both 0 to match.
		if (emailAddr != null) {
			return emailAddr.equals(contactBean.emailAddr);
		} else {
			return (contactBean.emailAddr == null);
		}
	}

	@Override
	public int hashCode() {
		return (emailAddr != null ? emailAddr.hashCode() : 0);
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric; a null str throws from
	 * matcher.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);

		if (!isNum.matches()) {
			return false;
		}

		return true;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

}
