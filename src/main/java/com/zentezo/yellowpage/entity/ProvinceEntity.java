/*
 * Serializable province record with an int id, a name and an int municipality value, each with
 * plain accessors.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class ProvinceEntity implements Serializable {
	/**
	 * An int rather than a boolean, and this class gives its values no meaning.
	 */
	private int municipality;
	private String name;
	private int provinceId;

	public int getMunicipality() {
		return municipality;
	}

	public void setMunicipality(int municipality) {
		this.municipality = municipality;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
}
