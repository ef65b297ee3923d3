/*
 * Settings screen with a single check box that turns the floating window on or off. The box is
 * filled from the shared-preferences helper when the screen opens, and every change is written
 * straight back, so there is no separate save step. The back button just finishes the activity.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;

/**
 * 开启悬浮窗口
 */
@NBSInstrumented
public class FloatWindowActivity extends BaseActivity implements OnClickListener {

	private CheckBox floatWindowCheckBox;
	/**
	 * Taken from the application instance in onCreate. It must be set before initView runs,
	 * because initView reads and writes through it.
	 */
	private SharePreferenceUtil spUtil;

	private void initView() {
		floatWindowCheckBox = (CheckBox) findViewById(R.id.cb_floatwindow);
		boolean floatWindowEnabled = spUtil.isFloatWindowEnabled();
		floatWindowCheckBox.setChecked(floatWindowEnabled);
		// The listener is attached after setChecked, so restoring the saved state does not fire a
		// write back to preferences.
		floatWindowCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spUtil.setFloatWindowEnabled(isChecked);
			}
		});
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent intent = new Intent();
		switch (v.getId()) {
			// Only the back button is registered with this listener, so every other id falls
			// through unhandled.
			case R.id.more_back_btn:
				finish();
				break;
		
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing opens before super.onCreate and closes after initView, covering layout inflation
		// and preference loading.
		NBSTraceEngine.startTracing(FloatWindowActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_floatwindow);
		this.spUtil=VWeChatApplication.getInstance().getSpUtil();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart() {
		// These overrides only report start, restart, resume and stop to the tracing agent around
		// the superclass calls.
		NBSApplicationStateMonitor.getInstance().activityStarted(FloatWindowActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

	}
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(FloatWindowActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FloatWindowActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();

	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(FloatWindowActivity.class.getName());
		super.onStop();
	}


}
