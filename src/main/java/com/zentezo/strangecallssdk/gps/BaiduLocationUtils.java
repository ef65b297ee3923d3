/*
 * Receives a Baidu location fix, saves the latitude and longitude as strings in
 * StrangeCallsSdkSetting, and then shuts the location client down. stopLocation unregisters this
 * listener, stops the client and clears the context and the static instance, so each object serves
 * a single fix. StopLocationTimeout calls stopLocation after ten seconds whether or not a fix
 * arrived; if the session has already ended, the null checks leave that call doing nothing but
 * logging.
 */
package com.zentezo.strangecallssdk.gps;

import android.content.Context;

import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class BaiduLocationUtils  implements BDLocationListener {
	private static BaiduLocationUtils instance;

	// 注册SDK的上下文
	private Context context;

	// 百度地图定位用的实例
	public LocationClient locationClient;


	@Override
	public void onReceiveLocation(BDLocation location) {		
		if (location != null) {
			StrangeLog.debug("BDLocation", "location getAddrStr:"
					+ location.getAddrStr() + ";mLocationClient:"
					+ locationClient);
		} else {
			StrangeLog.debug("BDLocation", "location null:" + locationClient);
		}
		// 没有返回位置信息
		if (location == null) {
			return;
		}
		// 获得纬度和经度
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// A fix where both coordinates equal Double.MIN_VALUE, the smallest positive double, is
		// treated as a failure: the session is stopped and nothing is stored.
		if (latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE) {
			StrangeLog.debug("BDLocation", "baidu location fail");
			//关闭该次定位服务
			StrangeLog.debug("BDLocation", "stop mLocationClient:" + locationClient);
			stopLocation();
			return;
		}
		
		//保存当前位置的经纬度	
		StrangeCallsSdkSetting sp = new StrangeCallsSdkSetting(context);
		sp.putString("latitude", String.valueOf(latitude));  
		sp.putString("longitude", String.valueOf(longitude));
		StrangeLog.debug("BDLocation", "latitude:" +latitude+";longitude:"+ longitude);
		//关闭该次定位服务	
		stopLocation();
	}

	/**
	 * 停止定位
	 */
	final void stopLocation() {
		StrangeLog.debug("BDLocation", "stop mLocationClient:" + locationClient);
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
			locationClient = null;
		}
		if (context != null) {
			context = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	// 等待10秒后停止定位
	static class StopLocationTimeout implements Runnable{
		/**
		 * Must be assigned before run, because run dereferences it after sleeping.
		 */
		BaiduLocationUtils owner;
		@Override
		public void run() {
			try {
				// Blocks the running thread for 10000 ms; if the sleep is interrupted, it logs and
				// stops the session early.
				Thread.sleep(10000);
			} catch (Throwable e) {

				StrangeLog.debug("locationUtils", "Sleep:"
						+ e.toString());
			}
			StrangeLog.debug("locationUtils", "Sleep timeout:"
					+ owner.locationClient);
			owner.stopLocation();
		}

	}
}
