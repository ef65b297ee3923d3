/*
 * A settings screen that opens the password change and gesture setting screens and ties one
 * checkbox to the logged-in flag kept by SwitchAccUtils. The flag is read once when the view is
 * built and written back on every toggle.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.SwitchAccUtils;

@NBSInstrumented
public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener {

	private SwitchAccUtils switchAccUtils;
	private CheckBox switchAccountCheck;

	private void initView() {
		findViewById(R.id.more_change_password_rl).setOnClickListener(this);
		findViewById(R.id.more_gestures_rl).setOnClickListener(this);//手势密码
		findViewById(R.id.more_back_btn).setOnClickListener(this);
		// Requires switchAccUtils, so onCreate must create it before calling initView.
		switchAccountCheck = (CheckBox) findViewById(R.id.chk_switch_account);
		// The stored state is applied before the listener is attached, so this first setChecked
		// does not write the flag back.
		switchAccountCheck.setChecked(switchAccUtils.isLoggedIn());
		switchAccountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle writes through at once; there is no separate save step.
				switchAccUtils.setLoggedIn(isChecked);
			}
		});
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// One Intent is built per click and given a target class only in the two navigation
		// branches; the back branch ignores it.
		Intent intent = new Intent();

		switch (view.getId()) {
			case R.id.more_change_password_rl:
				intent.setClass(this, RevisePasswordActivity.class);
				startActivity(intent);
				break;

			case R.id.more_gestures_rl:
				intent.setClass(this, GesturesSetActivity.class);
				startActivity(intent);
				break;

			// 返回
			case R.id.more_back_btn:
				finish();
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after the layout, SwitchAccUtils and
		// initView are set up, so all of that is timed.
		NBSTraceEngine.startTracing(AccountAndSecurityActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_and_security);
		switchAccUtils = new SwitchAccUtils(this);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AccountAndSecurityActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AccountAndSecurityActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		// The state monitor is told of the start before super.onStart, just as onStop reports the
		// stop before super.onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted(AccountAndSecurityActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AccountAndSecurityActivity.class.getName());
		super.onStop();
	}

}
