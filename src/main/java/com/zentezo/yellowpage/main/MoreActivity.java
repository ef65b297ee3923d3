package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Each button starts one fixed API call or export on App.executor. Results go only into the shared
 * service and result fields.
 */
@NBSInstrumented
public class MoreActivity extends CustomActionBarActivity {
	/**
	 * Background jobs from any button write service and result. Each click replaces both, so the
	 * last job to finish decides what is stored.
	 */
	YellowPageApi service;
	String result;
	private LinearLayout backLayout;
	private Button flowRechargeButton;
	private Button searchButton;
	private Button getByIdButton;
	private Button getCityButton;
	private Button getProvinceButton;
	private Button getServiceButton;
	private Button searchFromDdButton;
	private Button jsCallbackButton;
	private Button checkMoneyButton;
	private Button uploadLogsButton;
	private Button balanceButton;
	private Button flowButton;
	private Button provCodeButton;
	private Button numbersButton;
	private Button activitiesButton;
	private Handler handler;
	
	private void initHandler() {
		handler = new MoreActivity$1(this);
	}
	
	/**
	 * Must run after setContentView. Each cast assumes the layout holds these ids as the given
	 * widget types.
	 */
	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new MoreActivity$2(this));
		flowRechargeButton = (Button) findViewById(R.id.rukou);
		flowRechargeButton.setText("充流量");
		searchButton = (Button) findViewById(R.id.search);
		getByIdButton = (Button) findViewById(R.id.getbyid);
		getCityButton = (Button) findViewById(R.id.getcity);
		getProvinceButton = (Button) findViewById(R.id.getprovince);
		getServiceButton = (Button) findViewById(R.id.getsvc);
		searchFromDdButton = (Button) findViewById(R.id.searchfromDD);
		jsCallbackButton = (Button) findViewById(R.id.jsCallBack);
		checkMoneyButton = (Button) findViewById(R.id.checkmoney);
		uploadLogsButton = (Button) findViewById(R.id.uploadlogs);
		balanceButton = (Button) findViewById(R.id.getBalance);
		flowButton = (Button) findViewById(R.id.getFlow);
		provCodeButton = (Button) findViewById(R.id.getProvcode);
		numbersButton = (Button) findViewById(R.id.getnumbers);
		activitiesButton = (Button) findViewById(R.id.getActivities);
		
		flowRechargeButton.setOnClickListener(new MoreActivity$3(this));
		searchButton.setOnClickListener(new MoreActivity$4(this));
		getByIdButton.setOnClickListener(new MoreActivity$5(this));
		getCityButton.setOnClickListener(new MoreActivity$6(this));
		getProvinceButton.setOnClickListener(new MoreActivity$7(this));
		getServiceButton.setOnClickListener(new MoreActivity$8(this));
		searchFromDdButton.setOnClickListener(new MoreActivity$9(this));
		jsCallbackButton.setOnClickListener(new MoreActivity$10(this));
		checkMoneyButton.setOnClickListener(new MoreActivity$11(this));
		uploadLogsButton.setOnClickListener(new MoreActivity$12(this));
		balanceButton.setOnClickListener(new MoreActivity$13(this));
		flowButton.setOnClickListener(new MoreActivity$14(this));
		provCodeButton.setOnClickListener(new MoreActivity$15(this));
		activitiesButton.setOnClickListener(new MoreActivity$16(this));
		numbersButton.setOnClickListener(new MoreActivity$17(this));
	}
	
	/**
	 * Each axis is scaled by target/source. A zero width takes the height ratio and a zero height
	 * takes the width ratio, which keeps the aspect ratio. Example: a 180x120 source with (90, 0)
	 * scales both axes by 0.5, giving 90x60.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap ,int width ,int height) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = 0 ;
		float scaleHeight = 0 ;
		if (width != 0 ) {
			scaleWidth = width / (float)srcWidth ;
		}
		if (scaleWidth == 0) {
			scaleWidth = height / (float) srcHeight;
		}
		if (height != 0) {
			scaleHeight = height / (float)srcHeight ;
		}
		if (scaleHeight == 0) {
			scaleHeight = scaleWidth ;
		}
		   matrix.postScale(scaleWidth, scaleHeight);
		   // Filtering is on, so the resized pixels are smoothed.
		   Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
		   
		return newbm;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is set right after finish so that it applies to this close.
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and the end marker comes last, so the layout and
		// view setup fall inside the measured span.
		NBSTraceEngine.startTracing(MoreActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_more_layout);
		initHandler();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the default handling unchanged.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MoreActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MoreActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch from this screen, including those made by the listeners, gets the start
		// animation pair.
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void onStart() {
		// The state monitor is told before super.onStart, which is the same order as in onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted(MoreActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MoreActivity.class.getName());
		super.onStop();
	}
}
