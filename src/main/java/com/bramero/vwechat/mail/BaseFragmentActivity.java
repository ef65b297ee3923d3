package com.bramero.vwechat.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

public class BaseFragmentActivity extends FragmentActivity {

	public void onMessage(Message msg) {

	};

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type reads as 0 and is ignored. Only types 11 and 15 finish this activity.
			int type = intent.getIntExtra("type", 0);
			if (type == 11 || type == 15) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The local registration limits this receiver to in-process broadcasts with the
		// com.bramero.vwechat.V1 action.
		IntentFilter filter = new IntentFilter("com.bramero.vwechat.V1");
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Leaving it out would keep the destroyed
		// activity referenced by the broadcast manager.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
	}
}
