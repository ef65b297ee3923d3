/*
 * Wraps a location client that requests fixes every 3000 ms with GPS on and bd09ll coordinates,
 * and hands results to a LocationCallBack. Building an object creates and configures the client
 * and registers this object as its listener; startLocating must then be called before any result
 * arrives. onReceiveLocation copies coordinates, and for location type 161 the address fields,
 * into one reused Location object and into the shared preferences. It then reports to the callback
 * and stops the client.
 */
package com.zentezo.yellowpage.location;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils implements BDLocationListener {

	public LocationClient locationClient = null;

	private LocationCallBack callback;

	private static LocationUtils instance;

	/**
	 * LocationUtils 经纬度，具体位置等实体对象
	 */
	private Location location;

	/**
	 * Leaves callback null, so fixes are still saved to preferences but nothing is reported to a
	 * caller.
	 */
	public LocationUtils() {
		initLocationClient();
	}

	/**
	 * 获取LocationUtils对象
	 * 
	 * @param callBack
	 *            回调函数
	 * @return 新建的LocationUtils对象
	 */
	public static LocationUtils newInstance(LocationCallBack callBack) {
		// Each call builds a new client and overwrites the static instance, so it only ever holds
		// the latest object.
		instance = new LocationUtils(callBack);
		return instance;
	}

	/**
	 * 构造方法
	 * 
	 * @param callBack
	 *            回调函数
	 */
	public LocationUtils(LocationCallBack callBack) {
		this.callback = callBack;
		initLocationClient();
	}

	/**
	 * 初始化定位
	 */
	public void initLocationClient() {
		// 声明LocationClient类
		locationClient = new LocationClient(App.getContext());
		// 注册监听函数
		locationClient.registerLocationListener(this);
		// One Location object is reused for every fix, and address fields are written only inside
		// the type-161 branch, so values from an earlier fix stay set when a later fix has only
		// coordinates.
		location = new Location();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// Interval in milliseconds between fixes while the client runs; onReceiveLocation stops
		// the client after each handled result.
		option.setScanSpan(3000);
		locationClient.setLocOption(option);
	}

	/**
	 * 开启定位
	 */
	public void startLocating() {
		locationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void stopLocating() {
		// locationClient is a public field that outside code can set to null; startLocating has no
		// such check.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * 定位请求回调函数
	 * 
	 * @param location
	 *            定位结果
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// When latitude and longitude both equal Double.MIN_VALUE the fix counts as failed:
		// nothing is saved and the callback gets false with a null location.
		if (latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE) {
			if (callback != null) {
				callback.onLocationResult(false, null);
			}
		} else {
			YellowPageSharePreferences.getInstance(App.getContext())
					.setLatitude(latitude);
			YellowPageSharePreferences.getInstance(App.getContext())
					.setLongitude(longitude);
			this.location.setLatitude(latitude);
			this.location.setLongitude(longitude);
			// Address, province, city and city code are taken only when getLocType() returns 161;
			// any other successful fix updates just the coordinates.
			if (location.getLocType() == 161) {
				String addStr = location.getAddrStr();
				String province = location.getProvince();
				String city = location.getCity();
				String cityCode = location.getCityCode();
				this.location.setAddrStr(addStr);
				this.location.setCity(city);
				this.location.setCityCode(cityCode);
				this.location.setProvince(province);
				// Preferences get the city after ApplicationUtils.stripDistrictSuffix, while the
				// Location object keeps the unmodified name.
				YellowPageSharePreferences.getInstance(App.getContext())
						.setLocCity(ApplicationUtils.stripDistrictSuffix(city));
				YellowPageSharePreferences.getInstance(App.getContext())
						.setLocProvince(province);

			}
			if (callback != null) {
				callback.onLocationResult(true, this.location);
			}
		}

		// Runs after both failure and success, so each further fix needs another startLocating
		// call.
		locationClient.stop();
	}

	/** 定位结果回调：resultCode 为 false 时 location 为 null */
	public interface LocationCallBack {
		void onLocationResult(boolean resultCode, Location location);
	}
}
