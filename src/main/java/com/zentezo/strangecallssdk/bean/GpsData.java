/*
 * Holds one location fix's latitude and longitude, as passed to GpsTaskCallBack.onGpsData.
 */
package com.zentezo.strangecallssdk.bean;

/** 一次定位结果的经纬度 */
public class GpsData {
	public double latitude;
	public double longitude;

	public GpsData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
