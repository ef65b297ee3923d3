/*
 * Serializable catalog entry holding an id, a parent id, a name, a logo, a remark and an int sort
 * key, each with a plain getter and setter.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class CatalogEntity implements Serializable {
	private String catalogId;
	private String logo;
	private String name;
	/**
	 * The accessors for pId are named getPId and setPId. Reflection-based mapping sees those
	 * names, not the field name.
	 */
	private String pId;
	private String remark;
	/**
	 * An int, so an unset sort reads as 0 and ties with an explicit 0.
	 */
	private int sort;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
