/*
 * Schedules and cancels a repeating alarm that sends an explicit broadcast to a fixed receiver
 * component every five minutes. Both methods build the same intent and request code, so the cancel
 * call matches the pending intent that the start call registered.
 */
package com.bramero.vwechat.netty.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ReConnUtil {

	public static void startReconnectAlarm(final Context context){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.bramero.vwechat.receiver");
		intent.setComponent(new ComponentName("com.bramero.ochat",
				"com.bramero.vwechat.netty.service.ConnectReceiver"));
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling this again replaces the
		// alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 5 × 60 × 1000 = 300000 ms, that is five minutes between broadcasts.
		long poll_interval = 5 * 60 * 1000;
		
		// The first broadcast is due at once; elapsed realtime keeps counting during sleep, and
		// the WAKEUP type wakes the device to deliver the broadcast.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), poll_interval, sender);
	}
	
	public static void cancelReconnectAlarm(Context context){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.bramero.vwechat.receiver");
		intent.setComponent(new ComponentName("com.bramero.ochat",
				"com.bramero.vwechat.netty.service.ConnectReceiver"));
		// Must match the start call's action, component and request code 0, or cancel finds no
		// alarm to remove.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}
}
