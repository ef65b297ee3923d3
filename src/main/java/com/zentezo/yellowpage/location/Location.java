/*
 * Mutable holder for a located position: latitude and longitude as doubles, plus address,
 * province, city and city code strings, filled one setter at a time.
 */
package com.zentezo.yellowpage.location;

/** 定位结果：经纬度及地址、省、市、城市编码 */
public class Location {
	/**
	 * Coordinates that were never set stay 0.0, the double default.
	 */
	private double latitude, longitude;
	private String addrStr, province, city, cityCode;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
