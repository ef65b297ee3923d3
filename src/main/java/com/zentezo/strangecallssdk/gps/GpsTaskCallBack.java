/*
 * Receives a location task's outcome: a GpsData fix or a failure.
 */
package com.zentezo.strangecallssdk.gps;

import com.zentezo.strangecallssdk.bean.GpsData;

/** 定位任务的回调 */
public interface GpsTaskCallBack {
	void onGpsFailed();

	void onGpsData(GpsData data);
}
