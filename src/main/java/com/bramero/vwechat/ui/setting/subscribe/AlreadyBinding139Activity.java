/*
 * Shows which 139 mailbox is bound to the current user, and lets the user rebind it or remove it.
 * The bound number comes from the "bindingNum" extra. If that extra is empty, VerifyPhoneNumTask
 * fetches the number from the server whose base URL is cached under "VFCURL", and a failed fetch
 * reveals a retry button that runs the task again. Rebinding, after confirmation, opens
 * VerifyPhoneNum139Activity. Unbinding runs clearBindingTask, which on a "200" result broadcasts
 * to ServiceBrowserActivity and closes the screen.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 已绑定139邮箱 Activity
 */
@NBSInstrumented
public class AlreadyBinding139Activity extends BaseActivity {

	private Button rebindButton;
	private Button clearBindingButton;
	private Button retryButton;
	private TextView bindingNumText;
	/**
	 * Holds the cached server base URL under "VFCURL"; it is set in onCreate before any task can
	 * read it.
	 */
	private ACache mCache;

	private void setListeners() {
		// 返回键
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// After confirmation, VerifyPhoneNum139Activity opens with operIsAdd false and reOperate
		// true, and this screen finishes so it is removed from the back stack.
		rebindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
						AlreadyBinding139Activity.this);
				((AlertDialog.Builder) builder).setMessage("请确认是否切换139邮箱的账号绑定？")
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent();
										intent.setClass(
												AlreadyBinding139Activity.this,
												VerifyPhoneNum139Activity.class);
										intent.putExtra("operIsAdd", false);
										intent.putExtra("reOperate", true);
										startActivity(intent);
										finish();
									}
								}).setNegativeButton("取消", null);
				builder.create().show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// Unbinding starts only after the user confirms; the cancel button has no listener, so it
		// just closes the dialog.
		clearBindingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
						AlreadyBinding139Activity.this);
				((AlertDialog.Builder) builder).setMessage("请确认是否取消139邮箱的账号绑定？")
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// 清除绑定
										new clearBindingTask(
												AlreadyBinding139Activity.this)
												.execute();
									}
								}).setNegativeButton("取消", null);
				builder.create().show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// Visible only after a failed lookup; it repeats the same lookup with a fresh loading
		// dialog.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// 再次请求绑定的139邮箱号
				new VerifyPhoneNumTask(AlreadyBinding139Activity.this)
						.execute();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void initView() {
		rebindButton = (Button) findViewById(R.id.to_rebanding_btn);
		clearBindingButton = (Button) findViewById(R.id.to_clear_banding);
		retryButton = (Button) findViewById(R.id.retry_btn);
		bindingNumText = (TextView) findViewById(R.id.binding_num_tv);
	}

	/**
	 * Shared by both tasks: each task's constructor replaces this field and shows the new dialog,
	 * and each onPostExecute dismisses whatever dialog the field holds at that moment.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AlreadyBinding139Activity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abinding_by139);
		// The cache must be ready before a task is started below, because doInBackground reads the
		// base URL from it.
		mCache = ACache.get(this);
		initView();
		setListeners();
		// 绑定的139邮箱号
		if (StringUtils.isEmpty(getIntent().getStringExtra("bindingNum"))) {
			new VerifyPhoneNumTask(this).execute();
		} else {
			String bindingNum = getIntent().getStringExtra("bindingNum");
			// 显示绑定139邮箱
			retryButton.setVisibility(View.GONE);
			bindingNumText.setVisibility(View.VISIBLE);
			bindingNumText.setText(bindingNum);
		}
        NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 用于获取绑定的139邮箱地址
	 */
	private class VerifyPhoneNumTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs on the thread that creates the task, here the UI thread, so the dialog is showing
		 * before execute starts the background work.
		 */
		public VerifyPhoneNumTask(Context ctx) {
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this,
					R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts the logged-in line number as "vwtTel" through URLClientUtil.postForm and hands
			// the raw response text to onPostExecute.
			HashMap<String, String> _params = new HashMap<String, String>();
			String urlString = mCache.getAsString("VFCURL");
			_params.put("vwtTel", LoginUtil.getLN(AlreadyBinding139Activity.this));
			return URLClientUtil.postForm(_params,
					urlString == null ? "" : urlString
							+ "/VFC/mail/getMailAccount");
		}

		@Override
		protected void onPostExecute(String result) {
			// 请把LoadingDialog 的dismiss写在本方法 dismiss
			try {
				// Handling happens only when detect returns true; otherwise only the finally
				// block's dismiss runs.
				if (detect(AlreadyBinding139Activity.this)) {
					// Both a null and an empty body count as a connection failure and bring back
					// the retry button.
					if (!"".equals(result) && result != null) {
						JSONObject obj = new JSONObject(result);
						// A "result" of "200" shows the "mailtel" value; any other code toasts
						// "resultMsg" and offers a retry.
						if (obj.getString("result").equals("200")) {
							String mailTel = obj.getString("mailtel");
							// 显示绑定139邮箱
							retryButton.setVisibility(View.GONE);
							bindingNumText.setVisibility(View.VISIBLE);
							bindingNumText.setText(mailTel);
						} else {
							String errorInfo = obj.getString("resultMsg");
							UIHelper.showToast(AlreadyBinding139Activity.this, errorInfo);
							// 请求数据失败，显示重试按钮
							retryButton.setVisibility(View.VISIBLE);
							bindingNumText.setVisibility(View.GONE);
						}
					} else {
						UIHelper.showToast(AlreadyBinding139Activity.this, "连接异常，请检查网络！");
						// 请求数据失败，显示重试按钮
						retryButton.setVisibility(View.VISIBLE);
						bindingNumText.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Malformed JSON or a missing key, such as "result" or "mailtel", ends up here and
				// shows the retry button without a toast.
				e.printStackTrace();
				retryButton.setVisibility(View.VISIBLE);
				bindingNumText.setVisibility(View.GONE);
			} finally {
				// Runs on every path, so the loading dialog never stays on screen after a
				// response.
				loadingDialog.dismiss();
			}
		}
	}


	/**
	 * Asks the same server to drop the binding for the logged-in line number; its result handling
	 * mirrors the lookup task, except that success closes the screen.
	 */
	private class clearBindingTask extends AsyncTask<String, Integer, String> {

		clearBindingTask(Context ctx) {
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this,
					R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> _params = new HashMap<String, String>();
			String urlString = mCache.getAsString("VFCURL");
			_params.put("vwtTel", LoginUtil.getLN(AlreadyBinding139Activity.this));
			return URLClientUtil.postForm(_params,
					urlString == null ? "" : urlString
							+ "/VFC/mail/unbunding");
		}

		@Override
		protected void onPostExecute(String result) {
			// 请把LoadingDialog 的dismiss写在本方法 dismiss
			try {
				if (detect(AlreadyBinding139Activity.this)) {
					if (!"".equals(result) && result != null) {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("result").equals("200")) {
							// 解绑成功
							Intent intent = new Intent(ServiceBrowserActivity.class.getName());
							intent.putExtra("isQuite",true);
							sendBroadcast(intent);
							finish();
						} else {
							String errorInfo = obj.getString("resultMsg");
							UIHelper.showToast(AlreadyBinding139Activity.this,
									errorInfo);
						}
					} else {
						UIHelper.showToast(AlreadyBinding139Activity.this,
								"连接异常，请检查网络！");
					}
				}
			} catch (Exception e) {
				// Parse failures are only logged, with no toast, and the screen stays open.
				e.printStackTrace();
			} finally {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen only on its first press (repeat count 0), so held-down repeats
		// are ignored. Every key returns false, and none are passed to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
			finish();
		return false;
	}

	/**
	 * The lifecycle overrides surround the super calls with NBS instrumentation markers and
	 * otherwise behave as the base class does.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AlreadyBinding139Activity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AlreadyBinding139Activity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(AlreadyBinding139Activity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AlreadyBinding139Activity.class.getName());
		super.onStop();
	}

}
