/*
 * Serializable holder for one phone entry with type, tag, description, number, ranking and sourse,
 * all as strings with plain getters and setters.
 */
package com.zentezo.strangecallssdk.bean;

import java.io.Serializable;

public class PhonesBean implements Serializable {

	/**
	 * Fixed so instances serialized before a compatible field change still deserialize.
	 */
	private static final long serialVersionUID = 5785444309691428221L;
	
	private String type;
	private String tag;
	private String desc;
	private String phone;
	private String ranking;
	private String sourse;

	public String getDesc() {
		return desc;
	}

	public String getPhone() {
		return phone;
	}

	public String getRanking() {
		return ranking;
	}

	public String getSourse() {
		return sourse;
	}

	public String getTag() {
		return tag;
	}

	public String getType() {
		return type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setSourse(String sourse) {
		this.sourse = sourse;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Shows only phone and desc, under the label "PhonesEntity".
		return "PhonesEntity [phone=" + phone + ", desc=" + desc + "]";
	}

}
