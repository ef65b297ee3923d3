/*
 * A screen with two checkboxes and an update link that forwards toggles and clicks to a
 * StrangeDiscernPresenter and carries out the presenter's view callbacks. Callbacks that open or
 * close dialogs are posted with runOnUiThread. Each lifecycle method places NBS instrumentation
 * calls around its super call.
 */
package com.bramero.vwechat.ui.strangediscern.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.strangediscern.presenter.IStrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.presenter.impl.StrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.view.IStrangeDiscernView;

@NBSInstrumented
public class StrangeDiscernActivity extends BaseActivity implements IStrangeDiscernView, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private IStrangeDiscernPresenter presenter;
	private CheckBox discernCheck;
	private TextView totalUpdate;
	private CheckBox autoUpdateCheck;
	private RotateLoadDialog loadDialog;

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
		title.setText(getString(R.string.strange_discern));
		discernCheck = (CheckBox) findViewById(R.id.discern_strange_check);
		totalUpdate = (TextView) findViewById(R.id.total_update);
		autoUpdateCheck = (CheckBox) findViewById(R.id.auto_update_check);
		// INVISIBLE hides this row but keeps its space in the layout.
		findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
		discernCheck.setOnCheckedChangeListener(this);
		autoUpdateCheck.setOnCheckedChangeListener(this);
		totalUpdate.setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		// One dialog serves every update; showLoading and hideLoading reuse it.
		loadDialog = new RotateLoadDialog(this);
		// This must come last. The constructor reads the model into both checkboxes, and because
		// presenter is still null while it runs, the listeners attached above ignore those
		// setChecked calls instead of writing them back to the model.
		presenter = new StrangeDiscernPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after initViews, so the measured span
		// covers the layout and widget setup.
		NBSTraceEngine.startTracing(StrangeDiscernActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_strange_discern);
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void ShowToast(String str) {
		Toast.makeText(this,str,Toast.LENGTH_LONG).show();
	}

	@Override
	public void showLoading() {
		// Posted to the UI thread so the presenter may call this from any thread. The null check
		// covers a call that arrives before initViews has created the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.show();
				}
			}
		});

	}

	@Override
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void showDataWarning() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The prompt cannot be closed by the back key or an outside touch, so the user
				// must choose. Choosing yes calls startUpdate(false), which the presenter turns
				// into update(handler, true); choosing no only closes the dialog.
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(StrangeDiscernActivity.this);
				((AlertDialog.Builder) builder).setTitle("使用提醒");
				((AlertDialog.Builder) builder).setMessage("当前正在使用数据流量,继续下载会消耗流量,可能会产生流量费用,是否继续下载?")
						.setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								presenter.startUpdate(false);
								dialog.dismiss();
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

	}

	@Override
	public void setAutoUpdateChecked(boolean checked) {
		autoUpdateCheck.setChecked(checked);
	}

	@Override
	public void setDiscernChecked(boolean checked) {
		discernCheck.setChecked(checked);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The null check skips events fired before the presenter exists, including those caused by
		// the presenter's own constructor.
		if (presenter != null) {
			switch (compoundButton.getId()) {
				case R.id.discern_strange_check:
					presenter.setDiscernEnabled(isChecked);
					break;

				case R.id.auto_update_check:
					presenter.setAutoUpdate(isChecked);
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The enter and exit calls surround the whole switch, so the instrumentation records every
		// click, including clicks that match no case.
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
			case R.id.total_update:
				// Passes true, which the presenter negates, so the model's update receives false.
				presenter.startUpdate(true);
				break;

			case R.id.a_topbar_left_btn :
				onBackPressed();
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delegates unchanged, so key handling is the same as in BaseActivity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(StrangeDiscernActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(StrangeDiscernActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(StrangeDiscernActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(StrangeDiscernActivity.class.getName());
		super.onStop();
	}
}
