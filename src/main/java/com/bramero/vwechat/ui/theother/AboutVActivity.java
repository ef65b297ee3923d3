/*
 * An about screen that shows the app version, opens the service agreement and privacy pages in
 * ServiceBrowserActivity, and starts a version check on request. The check runs on an AsyncTask
 * behind a loading dialog. Nothing reads the task's result; this screen reacts to a check only
 * through the two EventBus handlers, which close that dialog. The screen registers with EventBus
 * in onCreate and unregisters in onDestroy, so those handlers act only while it exists.
 */
package com.bramero.vwechat.ui.theother;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.bramero.vwechat.util.newVersion.VersionInfoUpdateActivity;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.AppUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@NBSInstrumented
public class AboutVActivity extends BaseActivity implements View.OnClickListener {
	VersionCheck versionCheck;
	private LoadingDialog loadingDialog;

	private void checkVersion(){
		// A new dialog is created for every check and stored in the field, which onDestroy and
		// both event handlers dismiss.
		loadingDialog = new LoadingDialog(this,R.style.dialogNeed,"正在检测新版本");
		loadingDialog.show();
		new AsyncTask<Void,Integer,String>(){
			@Override
			protected String doInBackground(Void... params) {

				try {
					// Waits one second before checking. An interrupt only prints the stack trace,
					// and the check still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Runs on the background thread. versionCheck is set in onCreate, which always
				// comes before any click.
				versionCheck.checkVersion(true);
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
			}
		}.execute();
	}

	private void showVersionResultDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version_result, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// The custom view is installed after show because AlertDialog sets up its own content when
		// it is first shown, which would replace an earlier setContentView.
		dialog.show();
		dialog.getWindow().setContentView(view);

		View close = view.findViewById(R.id.tv_dialog_version_result_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				dialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		findViewById(R.id.address_update_rl).setOnClickListener(this);
		findViewById(R.id.service_agreement_rl).setOnClickListener(this);
		findViewById(R.id.service_privacy_rl).setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this); // 返回
		String versionName = AppUtils.getVersionName(this);
		// Falls back to "1.0" when AppUtils gives no version name, so the label never ends in
		// null.
		if (versionName == null) {
			versionName = "1.0";
		}

		((ImageView) findViewById(R.id.small_heart)).setImageResource(R.drawable.icon_v);

		// The label prefix depends on oleFilter. When it returns true the label reads "O了 " plus
		// the version, so version 2.1 shows as "O了 2.1"; otherwise it is the app_name string, a
		// space and the version.
		if (VWeChatApplication.getInstance().oleFilter(this)) {
			((TextView) findViewById(R.id.versionNameTextView)).setText("O了 " + versionName);
		} else {
			((TextView) findViewById(R.id.versionNameTextView)).setText(VWeChatApplication.getApplication().getString(R.string.app_name) + " " + versionName);
		}
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Built on every click but used only by the agreement and privacy branches.
		Intent intent = new Intent();

		switch (view.getId()) {
			case R.id.address_update_rl:
				checkVersion();
				break;
			// 返回
			case R.id.more_back_btn:
				finish();
				break;
			// 微服务协议
			case R.id.service_agreement_rl:
				// Both web-page branches pass the same extras: a title under app_name, a page
				// address from URLConnect.createHtmlUrl with the path picked by oleFilter, and
				// hideRight set to true. They differ only in the title string and the page path.
				intent.setClass(this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_protocols));

				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/indexole.html"));
				} else {
					intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
				}

				intent.putExtra("hideRight", true);
				startActivity(intent);
				break;
			// 隐私政策
			case R.id.service_privacy_rl:

				intent.setClass(this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_privacy));

				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacyole.html"));
				} else {
					intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
				}

				intent.putExtra("hideRight", true);
				startActivity(intent);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(AboutVActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v);
		EventBus.getDefault().register(this);
		initView();
		versionCheck = new VersionCheck(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		// loadingDialog is null only if no check was ever started. Otherwise it is dismissed here
		// so it does not outlive the activity.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	@NotProguard
	public void onEventMainThread(String str){
		// Any String event closes the loading dialog; only an exactly empty string also opens the
		// result dialog.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		if("".equals(str)){
			showVersionResultDialog();
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AboutVActivity.class.getName());
		// Refreshes the version icon on every resume, including a return from
		// VersionInfoUpdateActivity.
		WorkUtil.refreshVersionIcon(ctx, findViewById(R.id.show_icon_version));
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Subscribe
	@NotProguard
	public void onEventMainThread(UpdateInfo info) {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		Intent intent =  new Intent(this, VersionInfoUpdateActivity.class);
		// A null event still closes the loading dialog but opens nothing; otherwise
		// VersionInfoUpdateActivity is launched with the info.
		if (info == null) {
			return;
		}
		VersionInfoUpdateActivity.launch(this, info);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AboutVActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(AboutVActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AboutVActivity.class.getName());
		super.onStop();
	}

}
