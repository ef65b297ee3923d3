/*
 * Adds no page behaviour to ServiceBrowserActivity; each lifecycle callback only wraps the
 * inherited one with NBS performance-agent markers, recording its start before super and its end
 * after.
 */
package com.bramero.library_tbs.view;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MeetingBombScreenBrowserActivity extends ServiceBrowserActivity{

	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle bundle) {
		// Tracing opens before super.onCreate so the whole inherited creation is measured, and the
		// end marker follows it.
		NBSTraceEngine.startTracing(MeetingBombScreenBrowserActivity.class.getName());
		super.onCreate(bundle);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pure delegation, so key handling stays exactly as in the parent.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MeetingBombScreenBrowserActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MeetingBombScreenBrowserActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MeetingBombScreenBrowserActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// Stop is only reported to the state monitor, with no end marker afterwards.
		NBSApplicationStateMonitor.getInstance().activityStopped(MeetingBombScreenBrowserActivity.class.getName());
		super.onStop();
	}
}
