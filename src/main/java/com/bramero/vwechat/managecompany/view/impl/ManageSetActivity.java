/*
 * Shows the company's more screen, which offers three actions: go back, open enterprise
 * certification, or leave the company. Leaving runs in a fixed order. First a confirm dialog
 * appears. Then a background request goes out through HttpUtil. On a 0000 response code there is a
 * quiet logout, followed by a dialog that cannot be cancelled and whose button logs out, opens
 * LoginActivity and calls ActivityManager.finishAll. An empty reply, or any other response code,
 * only shows a failure toast.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;

@NBSInstrumented
public class ManageSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handles the three ids wired in onCreate; the header's more button gets no listener on this
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		case R.id.enterprise_auth:
			EnterpriseCertificationActivity.start(this);
			break;
		case R.id.logout_enterprise:
			showLogoutConfirmDialog();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ManageSetActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_set);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(ManageSetActivity.this);
		// The shared topbar layout carries the more button; INVISIBLE keeps its space in the
		// layout but hides it.
		findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.a_topbar_title_text)).setText("更多");
		findViewById(R.id.enterprise_auth).setOnClickListener(ManageSetActivity.this);
		findViewById(R.id.logout_enterprise).setOnClickListener(ManageSetActivity.this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs HttpUtil.requestAES with an empty parameter map and code 2607 off the main thread, then
	 * handles the reply on the main thread in onPostExecute.
	 */
	private void requestLogout() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				HashMap map = new HashMap();
				return HttpUtil.getInstance().requestAES(map, "2607");
			}

			@Override
			protected void onPreExecute() {
				// The loading dialog appears before the background work starts and is dismissed
				// first in onPostExecute, whatever the outcome.
				showLoadingDialog("正在注销，请稍后...");
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				dismissLoadingDialog();
				// An empty reply and a reply whose response_code is anything but 0000 end in the
				// same failure toast.
				if (!result.isEmpty()) {
					if ("0000".equals(JSON.parseObject(result).getString("response_code"))) {
						// logoutQuiet is called as soon as the server confirms and before the
						// dialog is shown; the dialog's button later calls LoginUtil.logout as
						// well.
						LoginUtil.logoutQuiet();
						showLogoutDoneDialog();
					} else {
						showToast("注销失败");
					}
				} else {
					showToast("注销失败");
				}
			}
		}.execute();
	}

	/**
	 * Nothing is sent until the user taps confirm; cancel only dismisses the dialog. Each setter
	 * is called through a cast to AlertDialog.Builder, which works because MyAlertDialog.Builder
	 * is that type.
	 */
	private void showLogoutConfirmDialog() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
		((AlertDialog.Builder) builder).setTitle("温馨提醒");
		((AlertDialog.Builder) builder).setMessage("注销后，成员将无法再登陆该集团。");
		((AlertDialog.Builder) builder).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestLogout();
			}
		});
		((AlertDialog.Builder) builder).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * This dialog cannot be cancelled, so the only way out is the confirm button, which logs out,
	 * opens the login screen and closes the other screens, as 退出登录 does.
	 */
	private void showLogoutDoneDialog() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
		((AlertDialog.Builder) builder).setTitle("温馨提醒");
		((AlertDialog.Builder) builder).setMessage("您已注销本集团");
		((AlertDialog.Builder) builder).setCancelable(false);
		((AlertDialog.Builder) builder).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginUtil.logout("no");
				startActivity(new Intent(ManageSetActivity.this, LoginActivity.class));
				ActivityManager.finishAll();
			}
		});
		builder.create().show();
	}

	/**
	 * Same monitoring-agent bracketing as the other lifecycle overrides: begin and end hooks
	 * around the super call.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ManageSetActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ManageSetActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ManageSetActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ManageSetActivity.class.getName());
		super.onStop();
	}
}
