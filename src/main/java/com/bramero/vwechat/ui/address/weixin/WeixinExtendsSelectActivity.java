/*
 * Hosts a screen that sets up the title bar, inflates its list layout, gets an ACache instance and
 * registers a receiver for its own broadcast action in onCreate. onDestroy removes the receiver,
 * and the other lifecycle overrides only report to the NBS monitor around the super calls.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;

/**
 * Registers a receiver for "com.bramero.extends.weixin" while alive. Key handling is left to
 * Activity.
 */
@NBSInstrumented
public class WeixinExtendsSelectActivity extends Activity {

	private ACache cache;
	private Broad receiver;
	private IntentFilter filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(WeixinExtendsSelectActivity.class.getName());
		super.onCreate(savedInstanceState);
		// The title bar is initialised before setContentView.
		new TitleBar().init(this);
		setContentView(R.layout.weixin_extends_list);
		cache = ACache.get(this);
		receiver = new Broad();
		filter = new IntentFilter("com.bramero.extends.weixin");
		registerReceiver(receiver, filter);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is not left registered after
		// destroy.
		unregisterReceiver(receiver);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defers entirely to Activity, so back behaves as the platform default.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(WeixinExtendsSelectActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(WeixinExtendsSelectActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(WeixinExtendsSelectActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(WeixinExtendsSelectActivity.class.getName());
		super.onStop();
	}
	
	public class Broad extends BroadcastReceiver{

		/**
		 * Incoming broadcasts are accepted and ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}

}
