/*
 * Lets the user pick one of three reminder modes (all day, night only, or off), shown as image
 * checks inside clickable rows, and saves the choice in the ACache under three keys prefixed with
 * LoginUtil.getLN(). onCreate binds the views in initView before initRemindState paints the saved
 * state and attaches the row listeners, and initRemindState depends on both the views and the
 * cache being set first. Each row listener selects its own check, clears the other two and writes
 * "true" for its key and "false" for the other two, so after any tap exactly one key holds "true".
 * The back button and back key finish the activity.
 */
package com.bramero.vwechat.ui.theother;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
@SuppressWarnings("deprecation")
public class NoTroubleActivity extends BaseActivity implements View.OnClickListener {
	private ImageView allDayCheck;// 全天接受提醒
	private ImageView onlyNightCheck;// 仅晚上提醒
	private ImageView closeCheck;
	private RelativeLayout onlyNightLayout;
	private RelativeLayout closeLayout;
	private RelativeLayout allDayLayout;
	/**
	 * Read and written by initRemindState and the row listeners. It is assigned in onCreate before
	 * either of them runs.
	 */
	public ACache cache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tracing started here is closed by activityCreateEndIns at the end of onCreate, so
		// the trace brackets the whole creation.
		NBSTraceEngine.startTracing(NoTroubleActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_trouble);
		cache = ACache.get(this);
		initView();
		initRemindState();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * An empty value for all three keys (for example a first visit) makes night-only the default.
	 * Otherwise each non-empty key is painted on its own: "true" shows the selected drawable and
	 * any other text sets a transparent colour. An empty key leaves that check's layout background
	 * as it is. Example: ALLDAY="false", ONLYNIGHT="true", CLOSE missing gives night-only
	 * selected, all-day transparent and close unchanged.
	 */
	private void initRemindState() {

		String allDay = cache.getAsString(LoginUtil.getLN()+ "_ALLDAY_RELATIVE");
		String onlyNight = cache.getAsString(LoginUtil.getLN()+ "_ONLYNIGHT_RELATIVE");
		String close = cache.getAsString(LoginUtil.getLN()+ "_CLOSE_RELATIVE");
		if (TextUtils.isEmpty(allDay) && TextUtils.isEmpty(onlyNight)&& TextUtils.isEmpty(close)) {
			onlyNightCheck.setBackgroundResource(R.drawable.group_selected);
		} else {
			if (!TextUtils.isEmpty(allDay)) {
				if (allDay.equals("true")) {
					allDayCheck.setBackgroundResource(R.drawable.group_selected);
				} else {
					allDayCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}
			if (!TextUtils.isEmpty(onlyNight)) {
				if (onlyNight.equals("true")) {
					onlyNightCheck.setBackgroundResource(R.drawable.group_selected);
				} else {
					onlyNightCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}if (!TextUtils.isEmpty(close)) {
				if (close.equals("true")) {
					closeCheck.setBackgroundResource(R.drawable.group_selected);
				} else {
					closeCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}
		}
		// The three row listeners mirror each other, differing only in which check and key they
		// set to selected or "true". The key prefix is read from LoginUtil.getLN() on every tap,
		// not once.
		onlyNightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				allDayCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				onlyNightCheck.setBackgroundResource(R.drawable.group_selected);
				closeCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				cache.put(LoginUtil.getLN()+ "_ONLYNIGHT_RELATIVE","true");
				cache.put(LoginUtil.getLN()+"_CLOSE_RELATIVE", "false");
				cache.put(LoginUtil.getLN()+ "_ALLDAY_RELATIVE","false");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				allDayCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				onlyNightCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				closeCheck.setBackgroundResource(R.drawable.group_selected);
				cache.put(LoginUtil.getLN()+"_CLOSE_RELATIVE", "true");
				cache.put(LoginUtil.getLN()+ "_ONLYNIGHT_RELATIVE","false");
				cache.put(LoginUtil.getLN()+ "_ALLDAY_RELATIVE","false");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		allDayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				allDayCheck.setBackgroundResource(R.drawable.group_selected);
				onlyNightCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				closeCheck.setBackgroundColor(getResources().getColor(R.color.transparent01));
				cache.put(LoginUtil.getLN()+ "_ALLDAY_RELATIVE","true");
				cache.put(LoginUtil.getLN()+"_ONLYNIGHT_RELATIVE", "false");
				cache.put(LoginUtil.getLN()+ "_CLOSE_RELATIVE","false");
				NBSActionInstrumentation.onClickEventExit();
			}
		});

	}

	/**
	 * checkBox1, checkBox2 and checkBox3 map to all-day, night-only and close. These fields must
	 * be set before initRemindState uses them.
	 */
	private void initView() {
		allDayCheck = (ImageView) findViewById(R.id.checkBox1);
		onlyNightCheck = (ImageView) findViewById(R.id.checkBox2);
		closeCheck = (ImageView) findViewById(R.id.checkBox3);
		onlyNightLayout = (RelativeLayout) findViewById(R.id.isopen_onlynight_relative);
		closeLayout=(RelativeLayout) findViewById(R.id.isopen_close_relative);
		allDayLayout=(RelativeLayout) findViewById(R.id.isopen_allday_relative);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	/**
	 * Only the back button is routed here. The mode rows have their own anonymous listeners.
	 */
	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.more_back_btn:
			finish();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * A first back press (repeat count 0) finishes the activity. It returns false for every key,
	 * so the event is reported as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}

	/**
	 * These lifecycle overrides only wrap the super call with the instrumentation begin and end
	 * hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(NoTroubleActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(NoTroubleActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(NoTroubleActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(NoTroubleActivity.class.getName());
		super.onStop();
	}
}
