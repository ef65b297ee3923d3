/*
 * Serializable city record that links a name to a city id, a province id and a region code, all
 * held as ints.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class CityEntity implements Serializable {
	/**
	 * Unset int fields read as 0, so a 0 here cannot be told apart from a missing value.
	 */
	private int cityId;
	private String name;
	private int provinceId;
	private int regionCode;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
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

	public int getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}
}
