/*
 * Shows a static screen built from the voipprotocol layout, where tapping the llback view closes
 * the activity. Each lifecycle override wraps its superclass call in NBS agent calls, begin before
 * and end after, so the monitoring agent can time create, restart, resume and start. onStart and
 * onStop also report the activity to the agent's application state monitor.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;

/**
 * 用以展示Voip业务介绍内容
 */
@NBSInstrumented
public class VoipProtocolActivity extends Activity {

	LinearLayout backView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(VoipProtocolActivity.class.getName());
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews runs; otherwise findViewById returns null and
		// setBackClickListener throws a NullPointerException.
		setContentView(R.layout.voipprotocol);

		findViews();

		setBackClickListener();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void setBackClickListener(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The enter and exit instrumentation calls bracket finish(), so the agent records
				// the click around the close.
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}


	private void findViews(){
		backView= (LinearLayout) this.findViewById(R.id.llback);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(VoipProtocolActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(VoipProtocolActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(VoipProtocolActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// The stop is reported before super.onStop(), which mirrors onStart, where the start is
		// reported before super.onStart().
		NBSApplicationStateMonitor.getInstance().activityStopped(VoipProtocolActivity.class.getName());
		super.onStop();
	}

}
