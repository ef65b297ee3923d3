/*
 * Serializable phone entry for a listing: a number plus description, ranking, source, tag and type
 * strings, each with a plain getter and setter.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class PhonesEntity implements Serializable {
	private String desc;
	private String phone;
	private String ranking;
	/**
	 * The field and its accessors are spelled sourse, getSourse and setSourse. Renaming any of
	 * them changes the name that serialization and reflection-based mapping use.
	 */
	private String sourse;
	private String tag;
	private String type;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getSourse() {
		return sourse;
	}

	public void setSourse(String sourse) {
		this.sourse = sourse;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
