package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

/** 位置查看
 * 在地图上标记传入的位置
 */
@NBSInstrumented
public class IMLocation2Activity extends BaseActivity {
	/**
	 * Shows a location passed in the intent. The my-location layer and the marker use those
	 * coordinates, not the device's own fix.
	 */
	private TextView titleView;
	// 定位相关
	LocationClient locationClient;
	boolean pendingCenter = false;
	boolean firstFix = true;
	double latitude, longitude;
	String destination, destinationTitle = "";

	private MapView mapView;
	private BaiduMap baiduMap;
	private BitmapDescriptor markerIcon;

	/**
	 * 当前位置信息覆盖物
	 */
	private Marker currentMarker;
	private InfoWindow infoWindow;
	private LinearLayout submitLayout;
	private boolean infoWindowShown = false;
	
	

	public MyLocationListenner locationListener = new MyLocationListenner();

	MyLocationData locationData = null;

	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mapView.removeViewAt(1);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19.0f);
		baiduMap.setMapStatus(msu);

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Request interval in milliseconds: 500,000 ms is about 8.3 minutes between location
		// callbacks.
		option.setScanSpan(500000);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();

		baiduMap.setMyLocationEnabled(true);
		/**
		 * 设置覆盖物点击监听
		 */
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Tapping the marker toggles the info window. Returning false leaves the SDK's default
			// click handling in place.
			if(infoWindowShown) {
				infoWindowShown = false;
				baiduMap.hideInfoWindow();
			}else {
				showMarkerInfo(marker);
				}
			return false;
			}
		});
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// Any tap on the map closes the info window and resets the toggle.
				infoWindowShown = false;
				baiduMap.hideInfoWindow();
			}
		});

		baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				if(infoWindowShown) {
					infoWindowShown = false;
					baiduMap.hideInfoWindow();
				}else {
					showMarkerInfo(currentMarker);
				}
				return false;
			}
		});

	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.detail_title);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		submitLayout.setVisibility(View.GONE);
		titleView.setText("联系人位置");
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				IMLocation2Activity.this.finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
            }
		});
		findViewById(R.id.request).setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(IMLocation2Activity.class.getName());
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Missing extras default to 0.0, so the map centers on latitude 0, longitude 0.
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longitude = intent.getDoubleExtra("longitude", 0.0);
		// destination用做markericon显示title
		destination = intent.getStringExtra("dest");
		setContentView(R.layout.im_location);
		initView();
		initMap();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		
		// Shutdown order: stop location updates, turn off the location layer, then destroy the map
		// view and null it. The null check in onReceiveLocation drops callbacks that arrive late.
		if(locationClient != null){
			locationClient.stop();
		}
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		super.onDestroy();
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			IMLocation2Activity.this.finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(IMLocation2Activity.class.getName());
		// The map view resumes before the activity's own onResume.
		mapView.onResume();
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view store its own state alongside the activity's.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(IMLocation2Activity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(IMLocation2Activity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(IMLocation2Activity.class.getName());
		super.onStop();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Callbacks are ignored without a location or after the map view is destroyed.
			if (location == null || mapView == null)
				return;

			// The received fix only serves as a trigger. The displayed point is always the
			// latitude and longitude from the intent.
			locationData = new MyLocationData.Builder().accuracy(0f).direction(100).latitude(latitude).longitude(longitude).build();
			baiduMap.setMyLocationData(locationData);
			destinationTitle = destination;
			// firstFix is cleared after the first callback. Later fixes update the location data
			// but do not re-center or add more markers.
			if (pendingCenter || firstFix) {
				pendingCenter = false;
				LatLng dest = new LatLng(latitude, longitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(dest);
				baiduMap.animateMapStatus(u);
				addMarker(dest.latitude, dest.longitude, destination);
			}
			firstFix = false;
		}

	}
	private void showMarkerInfo(Marker marker) {
		double weizhiY = marker.getPosition().latitude;
		double weizhiX = marker.getPosition().longitude;
		View popView = LayoutInflater.from(this).inflate(R.layout.popview, null);
		TextView tv = (TextView) popView.findViewById(R.id.map_bubbleText); 
		// The bubble is placed 0.00004 degrees of latitude north of the marker, about 4.4 m
		// (0.00004 × ~111 km), so it sits above the icon.
		LatLng latLng = new LatLng(weizhiY+0.00004, weizhiX);		
		tv.setText(marker.getTitle());

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				infoWindowShown = false;
				baiduMap.hideInfoWindow();
			}

		};
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onInfoWindowClick();
			}
		});
		infoWindow = new InfoWindow(popView, latLng, 0);
		baiduMap.showInfoWindow(infoWindow);
		// Keeps the toggle in sync for the marker and my-location click handlers.
		infoWindowShown = true;
	}

	/**
	 * Each call adds a new overlay. currentMarker always refers to the most recent one.
	 */
	private void addMarker(double weizhiY, double weizhiX,String title) {
		LatLng latLng = new LatLng(weizhiY, weizhiX);
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_mark);
		MarkerOptions otMarkerOptions = new MarkerOptions().position(latLng).icon(markerIcon);
		currentMarker = (Marker)baiduMap.addOverlay(otMarkerOptions);
		currentMarker.setTitle(title);
		Bundle stringBundle = new Bundle();      
		stringBundle.putSerializable("recore", "ddd");
		currentMarker.setExtraInfo(stringBundle);   
	}

}
