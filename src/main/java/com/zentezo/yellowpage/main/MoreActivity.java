/*
 * A developer test screen whose buttons each exercise one backend, telephony, logging or
 * local-database feature with fixed arguments. onCreate inflates the layout, builds a main-thread
 * handler and wires one listener per button. Most listeners only queue a Runnable on App.executor,
 * and that job writes into the activity's shared service and result fields, which
 * ResultToastHandler later shows in a toast. Two buttons stay on the main thread: one opens
 * H5Activity, the other asks for confirmation before sending a balance SMS. The export button
 * writes every catalog's numbers to data.txt, then downloads each number's logo and saves it as a
 * 90x90 PNG.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@NBSInstrumented
public class MoreActivity extends CustomActionBarActivity {
	/**
	 * Each network job replaces this with a fresh YellowPageApi before calling the backend, so no
	 * call reuses an instance left by an earlier button.
	 */
	YellowPageApi service;
	/**
	 * Response text from whichever background job wrote last; ResultToastHandler reads it on the
	 * main thread, so a toast shows the latest finished job, not necessarily the one just clicked.
	 */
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
	/**
	 * Set in onCreate; its messages lead to a toast of result.
	 */
	private Handler handler;
	
	private void initHandler() {
		handler = new ResultToastHandler(this);
	}
	
	/**
	 * Must run after setContentView, because every findViewById here searches asp_yp_more_layout;
	 * an id missing from that layout returns null and the following setText or setOnClickListener
	 * call throws.
	 */
	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new BackClickListener(this));
		flowRechargeButton = (Button) findViewById(R.id.rukou);
		// Text set in code, so it replaces whatever label the layout gives this button.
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
		
		flowRechargeButton.setOnClickListener(new FlowRechargeClickListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));
		getByIdButton.setOnClickListener(new GetByIdClickListener(this));
		getCityButton.setOnClickListener(new CityListClickListener(this));
		getProvinceButton.setOnClickListener(new ProvinceListClickListener(this));
		getServiceButton.setOnClickListener(new ServiceDetailClickListener(this));
		searchFromDdButton.setOnClickListener(new LocalSearchClickListener(this));
		jsCallbackButton.setOnClickListener(new RechargeListClickListener(this));
		checkMoneyButton.setOnClickListener(new BalanceSmsClickListener(this));
		uploadLogsButton.setOnClickListener(new UploadLogsClickListener(this));
		balanceButton.setOnClickListener(new BalanceClickListener(this));
		flowButton.setOnClickListener(new FlowClickListener(this));
		provCodeButton.setOnClickListener(new ProvCodeClickListener(this));
		// The button with id getnumbers is wired to ExportJob, the database and logo export,
		// rather than to a fetch.
		activitiesButton.setOnClickListener(new ActivitiesClickListener(this));
		numbersButton.setOnClickListener(new ExportClickListener(this));
	}
	
	/**
	 * Scales by separate x and y factors, so the result is exactly width by height when both are
	 * nonzero, even if that stretches the image; a zero on one side reuses the other side's ratio.
	 * Example: a 200x100 bitmap with width 50 and height 0 gives scaleWidth 0.25, then scaleHeight
	 * falls back to 0.25, producing 50x25.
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
		// With width 0 the x factor comes from the height ratio, so passing only a height keeps
		// the aspect ratio.
		if (scaleWidth == 0) {
			scaleWidth = height / (float) srcHeight;
		}
		if (height != 0) {
			scaleHeight = height / (float)srcHeight ;
		}
		// With height 0 the y factor copies the x factor, the same aspect-keeping fallback for
		// width-only calls.
		if (scaleHeight == 0) {
			scaleHeight = scaleWidth ;
		}
		   matrix.postScale(scaleWidth, scaleHeight);
		// Uses the whole source rectangle; the final true asks for filtering while the matrix
		// scales.
		return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the custom exit animation replaces the default one
		// for every way this screen closes, including the back layout.
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after initView, so the measured span
		// covers layout inflation and listener wiring.
		NBSTraceEngine.startTracing(MoreActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_more_layout);
		initHandler();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Each lifecycle override brackets the super call with begin and end instrumentation
		// calls, so the timing covers only the framework work.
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
		// Every startActivity issued from this activity, such as the recharge-list button's, gets
		// the start animation.
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void onStart() {
		// Started and stopped events are reported to the state monitor before the super calls.
		NBSApplicationStateMonitor.getInstance().activityStarted(MoreActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MoreActivity.class.getName());
		super.onStop();
	}

	/** The dev menu's main-thread handler: shows the last response a button's job stored. */
	static class ResultToastHandler extends Handler {
	    final MoreActivity activity;

	    ResultToastHandler(MoreActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        // The message's contents are ignored; String.valueOf turns a result that is still null
	        // into the text "null" instead of throwing.
	        Toast.makeText(this.activity, String.valueOf(this.activity.result), Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * Closes the screen through finish, so the exit animation override applies.
	 */
	@NBSInstrumented
	static class BackClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  BackClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    this.activity.finish();
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	@NBSInstrumented
	static class FlowRechargeClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  FlowRechargeClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    // The work is in FlowRechargeJob on the shared executor. This click only queues it.
	    App.executor.execute(new FlowRechargeJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	/** Data recharge entry job: like the search button's, it only replaces the service instance. */
	static class FlowRechargeJob implements Runnable {
	    final FlowRechargeClickListener listener;

	    FlowRechargeJob(FlowRechargeClickListener listener) {
	        this.listener = listener;
	    }

	    public void run() {
	        // Nothing is fetched and result is untouched, so a toast after this repeats the
	        // previous result.
	        this.listener.activity.service = new YellowPageApi();
	    }
	}

	@NBSInstrumented
	static class SearchClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  SearchClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new SearchJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class SearchJob
	  implements Runnable
	{
	  final SearchClickListener listener;

	  SearchJob(SearchClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      // Same as the recharge entry job: only a new service instance is made.
	      this.listener.activity.service = new YellowPageApi();
	  }
	}

	@NBSInstrumented
	static class GetByIdClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  GetByIdClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new GetByIdJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class GetByIdJob
	  implements Runnable
	{
	  final GetByIdClickListener listener;

	  GetByIdJob(GetByIdClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // Fetches the list for the fixed argument "185" into result, then parses it; any value
	      // the parser returns is dropped here.
	      this.listener.activity.result = this.listener.activity.service.getYellowPageList("185");
	      new DataParser2().parseServices(this.listener.activity.result);
	  }
	}

	@NBSInstrumented
	static class CityListClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  CityListClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new CityListJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class CityListJob
	  implements Runnable
	{
	  final CityListClickListener listener;

	  CityListJob(CityListClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // Calls parseCities statically, unlike parseServices and parseProvinces, which are
	      // called on a new DataParser2 instance.
	      this.listener.activity.result = this.listener.activity.service.getCityList("200");
	      DataParser2.parseCities(this.listener.activity.result);
	  }
	}

	@NBSInstrumented
	static class ProvinceListClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  ProvinceListClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new ProvinceListJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class ProvinceListJob
	  implements Runnable
	{
	  final ProvinceListClickListener listener;

	  ProvinceListJob(ProvinceListClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // No argument is sent; the whole province list lands in result before parsing.
	      this.listener.activity.result = this.listener.activity.service.getProvinceList();
	      new DataParser2().parseProvinces(this.listener.activity.result);
	  }
	}

	@NBSInstrumented
	static class ServiceDetailClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  ServiceDetailClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new ServiceDetailJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class ServiceDetailJob
	  implements Runnable
	{
	  final ServiceDetailClickListener listener;

	  ServiceDetailJob(ServiceDetailClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // Detail for the fixed argument "203"; parseService is a static call and its return
	      // value is not kept.
	      this.listener.activity.result = this.listener.activity.service.getServiceDetail("203");
	      DataParser2.parseService(this.listener.activity.result);
	  }
	}

	@NBSInstrumented
	static class LocalSearchClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  LocalSearchClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new LocalSearchJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class LocalSearchJob
	  implements Runnable
	{
	  final LocalSearchClickListener listener;

	  LocalSearchJob(LocalSearchClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // Keyword and city are fixed Chinese strings; the raw response is kept in result with no
	      // parsing.
	      this.listener.activity.result = this.listener.activity.service.queryYellowPages("快递", "广州");
	  }
	}

	@NBSInstrumented
	static class RechargeListClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  RechargeListClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  // Runs entirely on the main thread because it only starts another activity, passing the page
	  // address and urltype 1 as extras.
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    Intent intent = new Intent(this.activity, H5Activity.class);
	    intent.putExtra("url", "http://h5.example/wap/plugs/yellow.php?type=1021&nocombo=1&from=www&version=3.6&endpointId=ddedd-ddd-ddd#/chongzhi/list/1021");
	    intent.putExtra("urltype", 1);
	    this.activity.startActivity(intent);
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	@NBSInstrumented
	static class BalanceSmsClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  BalanceSmsClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    // The dialog warns that an SMS will go to the operator; only the positive button sends it,
	    // and the null negative listener just lets the dialog close.
	    new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("系统会向运营商发送一条短信查询余额").setPositiveButton("确定", new BalanceSmsConfirmListener(this)).setNegativeButton("取消", null).show();
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	/** Confirmed SMS balance query: sends the operator SMS for this phone's number and IMSI. */
	static class BalanceSmsConfirmListener implements DialogInterface.OnClickListener {
	    final BalanceSmsClickListener listener;

	    BalanceSmsConfirmListener(BalanceSmsClickListener listener) {
	        this.listener = listener;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        // Phone number and subscriber id are read at confirm time, not when the dialog opened.
	        TelephonyUtils.getInstance(this.listener.activity).queryBalance(TelephonyUtils.getPhoneNumber(),
	                ApplicationUtils.getSubscriberId2(this.listener.activity));
	    }
	}

	@NBSInstrumented
	static class UploadLogsClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  UploadLogsClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    // Even the network check runs off the main thread; the upload itself is a second job on
	    // the same executor.
	    App.executor.execute(new UploadLogsNetworkCheck(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class UploadLogsNetworkCheck
	  implements Runnable
	{
	  final UploadLogsClickListener listener;

	  UploadLogsNetworkCheck(UploadLogsClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      // Without a network nothing is queued and no toast or message is shown.
	      if (TelephonyUtils.isNetworkAvailable())
	        App.executor.execute(new UploadLogsJob(this));
	  }
	}

	/** The log upload job itself. */
	static class UploadLogsJob implements Runnable {
	    final UploadLogsNetworkCheck job;

	    UploadLogsJob(UploadLogsNetworkCheck job) {
	        this.job = job;
	    }

	    public void run() {
	        // Uses the application context rather than the activity, so the upload does not depend
	        // on this screen staying open.
	        UsageLogger.getInstance(App.getContext()).uploadLogs();
	    }
	}

	@NBSInstrumented
	static class BalanceClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  BalanceClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new BalanceJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class BalanceJob
	  implements Runnable
	{
	  final BalanceClickListener listener;

	  BalanceJob(BalanceClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      // The sign is the md5 of the salt text followed by the same number sent as the first
	      // argument, so both must change together or the request's sign will not match its
	      // number.
	      String sign = ApplicationUtils.md5("YOUR_SIGN_SALT" + "13900000000");
	      this.listener.activity.service = new YellowPageApi();
	      this.listener.activity.result = this.listener.activity.service.getBalance("13900000000", sign);
	  }
	}

	@NBSInstrumented
	static class FlowClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  FlowClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new FlowJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class FlowJob
	  implements Runnable
	{
	  final FlowClickListener listener;

	  FlowJob(FlowClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      String sign = ApplicationUtils.md5("YOUR_SIGN_SALT" + "13900000000");
	      this.listener.activity.service = new YellowPageApi();
	      // Same signing scheme as the balance job, sent to getFlow instead.
	      this.listener.activity.result = this.listener.activity.service.getFlow("13900000000", sign);
	  }
	}

	@NBSInstrumented
	static class ProvCodeClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  ProvCodeClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    // All work is in ProvCodeJob on the executor. This click only queues it.
	    App.executor.execute(new ProvCodeJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	/** Province-code job: the home location ("province-city") of this phone's number, kept in result. */
	static class ProvCodeJob implements Runnable {
	    final ProvCodeClickListener listener;

	    ProvCodeJob(ProvCodeClickListener listener) {
	        this.listener = listener;
	    }

	    public void run() {
	        // A Jni lookup with no YellowPageApi call, so service keeps whatever a previous job
	        // left.
	        this.listener.activity.result = Jni.findLoc(TelephonyUtils.getPhoneNumber());
	    }
	}

	@NBSInstrumented
	static class ActivitiesClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  ActivitiesClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new ActivitiesJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	static class ActivitiesJob
	  implements Runnable
	{
	  final ActivitiesClickListener listener;

	  ActivitiesJob(ActivitiesClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	      this.listener.activity.service = new YellowPageApi();
	      // List fetched with the fixed argument "2"; the same text is kept in result and written
	      // to the "activities" file.
	      this.listener.activity.result = this.listener.activity.service.getActivityList("2");
	      FileStorage.getInstance(App.getContext()).writeFile("activities", this.listener.activity.result);
	  }
	}

	@NBSInstrumented
	static class ExportClickListener
	  implements View.OnClickListener
	{
	  final MoreActivity activity;

	  ExportClickListener(MoreActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onClick(View view)
	  {
	  NBSActionInstrumentation.onClickEventEnter(view, this);
	    App.executor.execute(new ExportJob(this));
	  NBSActionInstrumentation.onClickEventExit();
	  }
	}

	@NBSInstrumented
	static class ExportJob
	  implements Runnable
	{
	  /**
	   * Hold the most recently decoded and scaled logo; each number overwrites them, so after the
	   * loop they refer to the last logo.
	   */
	  private Bitmap bitmap;
	  private Bitmap reBmp;
	  final ExportClickListener listener;

	  ExportJob(ExportClickListener listener)
	  {
	    this.listener = listener;
	  }

	  public void run()
	  {
	    // Collects one line per catalog as "name:" followed by "name-phone " pairs, e.g.
	    // "Taxi:CityCab-123 " then a newline.
	    StringBuffer buffer = new StringBuffer();
	    ArrayList catalogList = CatalogDao.getInstance(this.listener.activity).loadAll();
	    // No exit condition in the header: the loop appends catalog lines until i reaches the list
	    // size, then runs the file and logo export in the first branch and returns from there.
	    for (int i = 0; ; i++)
	    {
	      if (i >= catalogList.size())
	      {
	        // data.txt is written before any logo is downloaded, so a later download failure
	        // cannot lose the text export.
	        FileStorage.getInstance(App.getContext()).writeFile("data.txt", buffer.toString());
	        ArrayList allNumberList = NumberDao.getInstance(this.listener.activity).getAllNumbers();

	          // One try around the whole logo loop: a malformed logo address, a network error or a
	          // number with no phones ends the remaining downloads, after the stack trace is
	          // printed.
	          try {
	            for (int j = 0; j < allNumberList.size(); j++)
	            {
	              URL url = new URL(((NumberEntity)allNumberList.get(j)).getLogo());
	              InputStream is = null;
	              InputStream is1 = null;
	              FileOutputStream fos = null;
	              try {
	              is = url.openStream();
	              is1 = url.openStream();
	              BitmapFactory.Options opt = new BitmapFactory.Options();
	              int w = 90;
	              int h = 90;
	              // first pass only reads the bounds to pick a sample size
	              opt.inJustDecodeBounds = true;
	              NBSBitmapFactoryInstrumentation.decodeStream(is1, null, opt);
	              opt.inJustDecodeBounds = false;
	              // Sample size is the larger of the two source-to-90 ratios, truncated; e.g. a
	              // 360x270 logo gives h1 4 and w1 3, so size 4; a 60x60 logo gives 0, raised to 1
	              // so it decodes at full size.
	              int h1 = (int) (opt.outHeight / (float) h);
	              int w1 = (int) (opt.outWidth / (float) w);
	              int size = h1 < w1 ? w1 : h1;
	              if (size <= 0)
	                size = 1;
	              opt.inSampleSize = size;
	              this.bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is, null, opt);
	              // Forces the decoded image to exactly 90x90; e.g. a 90x67 decode gets x factor
	              // 90/67 and y factor 1.
	              this.reBmp = this.listener.activity.scaleBitmap(this.bitmap, 90, 90);
	              // Named after the number's first phone under a logo folder on external storage;
	              // the same phone overwrites the same file.
	              File file = new File(Environment.getExternalStorageDirectory()+"/logo/",  "asp_public_num_" + ((NumberEntity)allNumberList.get(j)).getPhones().get(0).getPhone() + ".png");
	              try {
	                fos = new FileOutputStream(file);
	              } catch (FileNotFoundException e) {
	                e.printStackTrace();
	              }
	              // PNG is lossless, so the quality value 90 has no effect on the output.
	              this.reBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
	              try {
	                fos.flush();
	              } catch (IOException e) {
	                e.printStackTrace();
	              }

	              } finally {
	                // Each close has its own try so a failure closing one stream still lets the
	                // others close.
	                try {
	                  if (is1 != null)
	                    is1.close();
	                } catch (IOException e) {
	                  e.printStackTrace();
	                }
	                try {
	                  if (is != null)
	                    is.close();
	                } catch (IOException e) {
	                  e.printStackTrace();
	                }
	                try {
	                  if (fos != null)
	                    fos.close();
	                } catch (IOException e) {
	                  e.printStackTrace();
	                }
	              }
	            }

	            } catch (Exception e) {
	              e.printStackTrace();
	            }
	        // Ends the job once the text file and all logos are done; without it the endless index
	        // loop would keep running.
	        return;
	      }
	      else {
	        CatalogEntity catalog = (CatalogEntity)catalogList.get(i);
	        // Catalogs whose getPId() is "0" produce no line at all, not even the name prefix.
	        if ("0".equals(catalog.getPId()))
	          continue;
	        buffer.append(catalog.getName() + ":");
	        ArrayList numberList = NumberDao.getInstance(this.listener.activity).getNumbersByCatalog(catalog.getCatalogId());
	        NumberEntity numberEntity;
	        for (int j = 0; j < numberList.size(); j++)
	        {
	            numberEntity = (NumberEntity)numberList.get(j);
	            // Spaces are removed from the name, and only the first phone of each number is
	            // written.
	            buffer.append(numberEntity.getName().replace(" ", ""));
	            buffer.append("-");
	            buffer.append(numberEntity.getPhones().get(0).getPhone());
	            buffer.append(" ");
	        }
	          // One newline per catalog, written even when the catalog has no numbers.
	          buffer.append("\n");
	      }
	    }

	  }
	}
}
