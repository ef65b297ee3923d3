/*
 * Shows a settings screen with one checkbox, kept in the ACache under "userNamelaidian" as the
 * string "true" or "false", plus a row that opens ChoiceThemeActivity. onCreate binds the click
 * listeners, then gets the cache before initCheckBoxState, which needs it to restore the box. A
 * missing entry shows the box checked, and each later toggle writes the new state back.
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
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

@NBSInstrumented
public class TanpingSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Assigned in onCreate just before initCheckBoxState, which is its first reader.
	 */
	public ACache cache;
	private WeixinService weixinService;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(TanpingSetActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_tanping);
		initData();
		initView();
		cache = ACache.get(this);
		initCheckBoxState();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initData() {
		weixinService = new WeixinService();
	}

	private void initView() {
		findViewById(R.id.more_change_tanping_rl).setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	// 设置CheckBox的状态（复选框）
	private void initCheckBoxState() {
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		String userName = cache.getAsString("userNamelaidian");
		// Only the exact string "true" checks the box. Any other stored value unchecks it, and a
		// missing value defaults to checked without writing anything.
		if (userName != null) {
			if (userName.equals("true")) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			checkBox.setChecked(true);
		}
		// Attached after the initial setChecked so that restoring the state does not write to the
		// cache. From then on, each toggle stores "true" or "false".
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put("userNamelaidian", "true");
				} else {
					cache.put("userNamelaidian", "false");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// One Intent is built for every click but used only by the theme row.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_back_btn:// 返回
			finish();
			break;
		case R.id.more_change_tanping_rl:// 主题切换
			intent.setClass(this, ChoiceThemeActivity.class);
			startActivity(intent);
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/** 点击返回键操作 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press and ignores auto-repeat events. Returns false for every
		// key without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * This and the following lifecycle overrides wrap the super call in tracing begin and end
	 * calls and add no other behavior.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(TanpingSetActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(TanpingSetActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(TanpingSetActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(TanpingSetActivity.class.getName());
		super.onStop();
	}
}
