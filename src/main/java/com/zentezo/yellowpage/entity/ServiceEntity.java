/*
 * Serializable service entry with id, name, sub-name, description, logo, path, data, showType and
 * type strings, an int sort, and an array of catalog ids.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class ServiceEntity implements Serializable {
	/**
	 * The getter returns and the setter stores the same array reference, so changing an element
	 * through either side also changes this entity.
	 */
	private String[] catalogIds;
	private String data;
	private String desc;
	private String id;
	private String logo;
	private String name;
	private String path;
	/**
	 * MoreSvcTableActivity selects services through ServiceDao by showType "1" or by type "near",
	 * so these strings are compared as exact values.
	 */
	private String showType;
	/**
	 * Unset sort reads as 0.
	 */
	private int sort;
	private String subName;
	private String type;

	public String[] getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
