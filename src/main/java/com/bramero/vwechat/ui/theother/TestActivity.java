/*
 * Shows the theother layout, with TitleBar initialized before setContentView, and hands the back
 * key to other components instead of closing. On back it sends a local broadcast with action
 * "com.bramero.vwechat.V1" and the int extra "type" set to 4, then returns true so the activity
 * stays open. Any other key returns false.
 */
package com.bramero.vwechat.ui.theother;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;

@NBSInstrumented
public class TestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(TestActivity.class.getName());
		super.onCreate(savedInstanceState);
		new TitleBar().init(this);
		setContentView(R.layout.theother);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		// Returning true consumes back, so the default finish never runs. What happens next
		// depends on receivers registered for that action with LocalBroadcastManager in this
		// process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 4);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This and the following lifecycle overrides wrap the super call in tracing begin and end
	 * calls and add no other behavior.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(TestActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(TestActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(TestActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(TestActivity.class.getName());
		super.onStop();
	}
}
