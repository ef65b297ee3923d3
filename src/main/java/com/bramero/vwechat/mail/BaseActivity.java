package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseActivity extends Activity {

	public void onMessage(Message msg) {

	};

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type reads as 0 and is ignored. Only types 11 and 15 close the screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 11 || type == 15) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered locally, so only broadcasts sent through
		// LocalBroadcastManager inside this process reach it.
		IntentFilter filter = new IntentFilter("com.bramero.vwechat.V1");
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregister pairs with the register in onCreate. Without it the manager would keep
		// holding the finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
	}
}
