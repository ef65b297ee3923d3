/*
 * Reconnect service built on BaseConnectService that counts each periodic check before delegating
 * and, while alive, clears all notifications on the IMCHATSERVICE_NOTIFICATION_MANAGER broadcast.
 */
package com.bramero.vwechat.netty.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bramero.vwechat.keepalive.WakeService;

/**
 * 断线重连专用
 *
 */
public class ReConnectService  extends BaseConnectService {
	NotificationManager notificationManager;
	/**
	 * Incremented on every onPeriodicCheck call and never reset in this class.
	 */
	int reconnectCount = 0;
	/**
	 * 收到通知管理广播时清除所有通知
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IMCHATSERVICE_NOTIFICATION_MANAGER")){
				try {
					notificationManager.cancelAll();
				} catch (Exception e){
					
				}
			}
		}
	};
	@Override
	public void onPeriodicCheck(){
		reconnectCount++;
		super.onPeriodicCheck();
		
	}
	public void onCreate() {
		if(Build.VERSION.SDK_INT >= 26){
			startForeground(ReConnectService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("IMCHATSERVICE_NOTIFICATION_MANAGER");
		registerReceiver(notificationReceiver, filter);

		// Assigned after registerReceiver, but this receiver's broadcasts run on the main thread,
		// which is busy in onCreate, so the field is set before any onReceive.
		notificationManager = (NotificationManager) this
		.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the service is gone.
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}
	
	
}
