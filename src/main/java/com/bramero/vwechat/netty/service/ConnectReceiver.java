/*
 * On any broadcast it receives, sends a heartbeat for a worked user and starts ReConnectService,
 * in foreground mode on API 26+, where starting from the background requires it.
 */
package com.bramero.vwechat.netty.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ChatUtil;

public class ConnectReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(LoginUtil.isWorkedUser(context)){
			ChatUtil.getInstance(context).sendHeartBeat(false,0);
			if(Build.VERSION.SDK_INT >= 26){
				context.startForegroundService(new Intent(context,ReConnectService.class));
			}else{
				context.startService(new Intent(context,ReConnectService.class));
			}
		}
		
	}
}
