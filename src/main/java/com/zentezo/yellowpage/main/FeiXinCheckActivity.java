/*
 * Shows either an account balance or a data-usage result for the phone number passed in the
 * intent. onCreate reads the title, phoneNumber and type extras, builds the views and calls
 * initData. initData shows a blocking progress dialog and queries YellowPageApi on App.executor
 * with an MD5 signature built from a fixed prefix plus the number. A type of "yecx" queries
 * balance and any other type queries data usage. The worker stores the parsed fields and posts 0,
 * 1 or 2 to the main-thread handler, which dismisses the dialog and fills either the result layout
 * or the retry layout.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞信余额 、流量查询 结果展示页面
 */
@NBSInstrumented
public class FeiXinCheckActivity extends CustomActionBarActivity {

	private CustomActionBar actionBar3;
	private String title;
	/**
	 * Selects the query: "yecx" means balance, and any other value, null included, means data
	 * usage.
	 */
	String type;
	/**
	 * Stored without a leading "+86", since readIntentExtras strips it.
	 */
	String phoneNumber;
	String balance;
	TextView phoneNumberView;
	TextView balanceView;
	LinearLayout resultLayout;
	TextView balanceNameView;
	TextView balanceUnitView;

	ProgressDialog loadingDialog;
	YellowPageApi remoteClient;
	String responseJson;

	TextView dataPackageSumView;
	TextView dataPackageUsedView;
	TextView outOfPackageUsedView;
	String dataPackageSum;
	String dataPackageUsed;
	String dataPackageLeft;
	String outOfPackageUsed;
	/**
	 * Unit string from the data-usage response, appended to each data figure.
	 */
	String unit;

	Button retryButton;
	LinearLayout failLayout;

	private LinearLayout flowResultLayout;

	/**
	 * Every message first dismisses the progress dialog, so exactly one message must follow each
	 * initData call. Message 1 reuses balanceView for the remaining data and takes its unit from
	 * the response, while message 0 uses the yuan unit.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			//显示余额
			if (msg.what == 0) {
				resultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				balanceView.setText(balance);
				balanceUnitView.setText("元");
				balanceNameView.setText("账户余额");
			}

			//显示流量
			if (msg.what == 1) {
				resultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				dataPackageSumView.setText(dataPackageSum + unit);
				dataPackageUsedView.setText(dataPackageUsed + unit);
				balanceView.setText(dataPackageLeft);
				outOfPackageUsedView.setText(outOfPackageUsed + unit);

				balanceUnitView.setText(unit);
				balanceNameView.setText("本期套餐剩余流量");
			}

			//查询失败
			if (msg.what == 2) {
				failLayout.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the result area's space while the retry layout
				// shows.
				resultLayout.setVisibility(View.INVISIBLE);
				retryButton.setVisibility(View.VISIBLE);
			}
		};
	};

	private void initActionBar() {
		actionBar3 = getCustomActionBar();
		actionBar3.setTextTitle(title);
		actionBar3.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Requires extras carrying title, phoneNumber and type; phoneNumber must be non-null. A
	 * leading "+86" is removed, so "+86123" becomes "123".
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		title = intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");
		if (phoneNumber.startsWith("+86")) {
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}

		type = intent.getExtras().getString("type");
	}

	/**
	 * 流量、余额的数据请求方法
	 */
	final void initData() {
		showLoadingDialog();
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Signed after the prefix is stripped, so the signature covers the number exactly
				// as sent.
				String sign = ApplicationUtils.md5("SIGN_SALT_PLACEHOLDER" + phoneNumber);
				// 流量、余额查询接口
				remoteClient = new YellowPageApi();
				if (!"yecx".equals(type)) {
					//查询流量
					responseJson = remoteClient.getFlow(phoneNumber, sign);
					
					if(!TextUtils.isEmpty(responseJson)){
						try {
							JSONObject jo = new JSONObject(responseJson);
							jo = jo.getJSONObject("result");
							dataPackageSum = jo.getString("dataPackageSum");
							dataPackageUsed = jo.getString("dataPackageUsed");
							dataPackageLeft = jo.getString("dataPackageLeft");
							outOfPackageUsed = jo.getString("outOfPackageUsed");
							unit = jo.getString("unit");
							// Returning here skips the failure message. An empty response or any
							// JSONException falls through to message 2 below.
							mHandler.sendEmptyMessage(1);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				} else {
					//查询余额
					responseJson = remoteClient.getBalance(phoneNumber, sign);
					if(!TextUtils.isEmpty(responseJson)){
						try {
							JSONObject jo = new JSONObject(responseJson);
							jo = jo.getJSONObject("result");
							balance = jo.getString("balance");
							mHandler.sendEmptyMessage(0);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Reached whenever the chosen query gave an empty response or its JSON lacked a
				// required key.
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	//控件初始化方法
	private void initView() {
		//重试布局
		retryButton = (Button) findViewById(R.id.bt_check_fail);
		// Hides the failure layout and reruns initData, which opens a new progress dialog.
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				failLayout.setVisibility(View.GONE);
				initData();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		failLayout = (LinearLayout) findViewById(R.id.layout_fail);
		//余额布局
		resultLayout = (LinearLayout) findViewById(R.id.layout_feixin_result);
		// Stays hidden until a query succeeds.
		resultLayout.setVisibility(View.INVISIBLE);
		phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
		balanceView = (TextView) findViewById(R.id.tv_balanceflow);
		balanceNameView = (TextView) findViewById(R.id.tv_balanceflow_name);
		balanceUnitView = (TextView) findViewById(R.id.tv_balanceflow_unit);

		//查询流量的布局
		flowResultLayout = (LinearLayout) findViewById(R.id.layout_feixin_flow_result);
		// A balance query hides the data-usage section for the whole life of the page.
		if ("yecx".equals(type))
			flowResultLayout.setVisibility(View.INVISIBLE);

		dataPackageSumView = (TextView) findViewById(R.id.tv_dataPackageSum);
		dataPackageUsedView = (TextView) findViewById(R.id.tv_dataPackageUsed);
		outOfPackageUsedView = (TextView) findViewById(R.id.tv_outOfPackageUsed);
	}

	private void showLoadingDialog() {
		// Not cancelable, so only the handler's dismiss closes it.
		loadingDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...", false, false);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * readIntentExtras must come first because the action bar title, the view setup and the query
	 * all read its fields. The page load is logged with the query type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(FeiXinCheckActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_feixin_check_layout);
		readIntentExtras();
		initActionBar();
		initView();
		initData();
		UsageLogger.logPageLoad("detailpage_inquiry", type, "secondpage", null);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This and the next lifecycle overrides only wrap the super calls with instrumentation hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(FeiXinCheckActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns(); 
	}
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FeiXinCheckActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	public void onStart() {  
		NBSApplicationStateMonitor.getInstance().activityStarted(FeiXinCheckActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	
	@Override
	public void onStop() {  
		NBSApplicationStateMonitor.getInstance().activityStopped(FeiXinCheckActivity.class.getName());
		super.onStop();
	}
	
	/**
	 * Applies the enter animation right after each launch from this activity.
	 */
	@Override
	public void startActivity(Intent intent) { 
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}
	
}
