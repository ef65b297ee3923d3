package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.GuideViewPagerAdapter;
import com.bramero.vwechat.androidrn.preload.ReactNativePreLoader;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.password.VerifyPhoneNumActivity;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.util.newVersion.VersionInfoUtils;
import com.bramero.vwechat.view.GuideViewPager;
import com.bramero.vwechat.view.OnViewChangeListener;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * First-run guide pager. Once "isFirst" holds any non-empty value, later launches skip it and go
 * to EnterpriseCutscenesActivity, unless the "flag" extra is "1".
 */
@NBSInstrumented
public class GuideActivity extends Activity implements OnViewChangeListener,
		View.OnClickListener,ViewPager.OnPageChangeListener {

	private RelativeLayout welcomeLayout;
	private LinearLayout indicatorLayout;
	private SharedPreferences preferences;
	private static final int[] guideImages = new int[]{R.drawable.w01, R.drawable.w02, R.drawable.w03};
	private GuideViewPager viewPager;
	private GuideViewPagerAdapter pagerAdapter;
	private ArrayList<View> pageViews;
	private int pageCount;
	private int currentPage;
	private boolean isDragging ;
	/**
	 * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an int before
	 * widening to long.
	 */
	private long sessionTimeout = 1000 * 60 * 60 * 24 * 7;
	private String flag = "";

	/**
	 * 签名检验
	 */
	private void checkSignature() {
		Signature sig = null;
		int sig1 = 0;
		try {
			// If the lookup throws or the signature array is empty, sig1 stays 0. That matches
			// none of the accepted hashes, so the dialog is shown.
			sig = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
			sig1 = sig.hashCode();
		} catch (Exception e) {
		}
		if (sig1 != 194089423 && sig1 != -408722308 && sig1 != 1271369133) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("检测到程序签名不一致，该程序被重新打包过！");
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Confirming the dialog ends the whole process, not just this
							// activity.
							System.exit(0); // 关闭应用
						}
					});
			// 创建并显示对话框
			builder.create().show();
		}
	}

	// 初始加载引导页view
	private void initPages() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lpIV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		getLayoutInflater();
		// Views are appended to the same list the adapter was built with in initViews, so they
		// must be added before setAdapter runs.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view1 = mInflater.inflate(R.layout.w01_newtype, null);
		View view2 = mInflater.inflate(R.layout.w02_newtype, null);
		View view3 = mInflater.inflate(R.layout.w03_newtype, null);
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void initViews() {
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeRLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_iv);
		if(VWeChatApplication.getApp().oleFilter(this)) {
			findViewById(R.id.btn_register).setVisibility(View.GONE);
		}
		pageViews = new ArrayList<>();
		viewPager  = (GuideViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new GuideViewPagerAdapter(pageViews);
		// With three pages, a limit of 2 keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		"1".equals(this.getIntent().getStringExtra("flag"));

	}

	/***
	 * 刷新字体大小
	 */
	private void refreshFontSize() {
		FontSizeCacheUtil.applyFontSize(this, FontSizeCacheUtil.getFontSize());
		FontSizeObservable.getInstance().notifyObservers(null);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent intent = new Intent();
		if (v.getId() == R.id.btn_login) {
			intent.setClass(GuideActivity.this, LoginActivity.class);
		} else if (v.getId() == R.id.btn_register) {
			intent.setClass(this, VerifyPhoneNumActivity.class);
			intent.putExtra("type", "1");
		}
		startActivity(intent);
		// The marker is written before finishing so the next launch skips the guide. Any non-empty
		// value counts.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("isFirst", "1");
		editor.commit();
		this.finish();
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(GuideActivity.class.getName());
		super.onCreate(savedInstanceState);
		LogFileUtil.getInstance().writeOnCreateMessageLog("GuideActivity ONCREATE");
		// When launched from the home icon into a task that already has activities, this finishes
		// so the existing task is resumed instead of stacking a new guide.
		if (!this.isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				this.finish();
				NBSAppInstrumentation.activityCreateEndIns();
				return ;
			}
		}

		if (StringUtils.isNotEmpty(LoginUtil.getLN())) {
			PackageManager manager = VWeChatApplication.getApplication().getPackageManager();
			String tip = ACache.get().getAsString("update_checkAddress");
			try {
				PackageInfo info = manager.getPackageInfo(VWeChatApplication.getApplication().getPackageName(), 1);
				String dbDir = this.getApplicationInfo().dataDir + "/databases/";
				File file = new File(dbDir,URLConnect.getEnterpriseId(this));
				// One-time cleanup. It only runs on version "3.8.1", when the database file exists
				// and the cache marker is unset. The marker is then set so the delete never
				// repeats.
				if (info.versionName.equals("3.8.1") && file.exists() && StringUtils.isEmpty(tip)) {
					file.delete();
					ACache.get().put("update_checkAddress", "true");
				}

			} catch (Exception ignored) {
			}

		}

		// 放大缩小字体
		refreshFontSize();

		// Brought-to-front launches finish before signature checks, preferences or the session
		// check run.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return ;
		}
		DeviceUtil.init(this);
		this.checkSignature();
		preferences = getSharedPreferences("first", Context.MODE_PRIVATE);
		flag = this.getIntent().getStringExtra("flag");
		VersionInfoUtils.getInstance().cleanupOldDownload();

		long nowTime;
		long aripTime;
		nowTime = System.currentTimeMillis();
		aripTime = nowTime;

		// A missing or non-numeric login_time leaves aripTime equal to nowTime. The difference is
		// then 0, so no logout happens.
		try {
			aripTime = Long.parseLong(ACache.get(this.getApplicationContext()).getAsString("login_time"));
		} catch (Exception ignored) {
		}

		// Logs out once seven days or more have passed since the cached login time.
		if(nowTime - aripTime >= sessionTimeout) {
			ACache.get(this).put("boot_setting", "");
			LogFileUtil.getInstance().writeUserLog("logout by 7");
			LoginUtil.logout("no");
		}

		ReactNativePreLoader.preLoad(this, "DvaStarter");
		// Flag "1" clears login info and always shows the guide. Any other value shows it only
		// while "isFirst" is empty.
		if ("1".equals(flag)) {
			LoginUtil.removeLoginInfo();
		} else {
			String isFirst = preferences.getString("isFirst", "");
			if (!isFirst.equals("")) {
				Intent intent = new Intent(GuideActivity.this, EnterpriseCutscenesActivity.class);
				Intent localIntent = getIntent();
				String action = localIntent.getAction();
				// For VIEW intents, the URI's "path" query parameter is forwarded to the next
				// screen.
				if ("android.intent.action.VIEW".equals(action)) {
					Uri data = localIntent.getData();
					if(data != null) {
						String path = data.getQueryParameter("path");
						intent.putExtra("path", path);
					}
				}
				startActivity(intent);
				finish();
				NBSAppInstrumentation.activityCreateEndIns();
				return;
			}
		}
		setContentView(R.layout.guide);
		initViews();
		initPages();
		placeholder();
		LogFileUtil.getInstance().writeOnCreateMessageLog("GuideActivity ONCREATE  END");
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			// Back with flag "1" closes only this screen. Otherwise every activity tracked by
			// ActivityManager is finished. Returning false lets default key handling run too.
			if ("1".equals(flag)) {
				this.finish();
			} else {
				ActivityManager.finishAll();
				this.finish();
			}
        }
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// ViewPager states: 0 idle, 1 dragging, 2 settling. isDragging is false only after a drag
		// and true after settling. Idle on the last page with isDragging false therefore means the
		// user dragged without the page changing: an overscroll past the last page, which opens
		// login. Arriving on the last page by settling sets isDragging true, so it does not
		// trigger.
		switch (state) {
		case 0:
			if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isDragging) {
				Intent intent = new Intent();
				//第一次进来进入登录界面
				intent.setClass(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("isFirst", "1");
				editor.commit();
				this.finish();
			}
			isDragging = true;
			break;
		case 1:
			isDragging = false;
			break;
		case 2:
			isDragging = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		NBSActionInstrumentation.onPageSelectedEnter(position, this);
		// Expects one ImageView child per page, in page order.
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			ImageView image = (ImageView) indicatorLayout.getChildAt(i);
			if (i == position) {
				image.setBackgroundResource(R.drawable.icon_circle_select);
			} else {
				image.setBackgroundResource(R.drawable.icon_circle);
			}
		}
		NBSActionInstrumentation.onPageSelectedExit();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(GuideActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(GuideActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(GuideActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(GuideActivity.class.getName());
		super.onStop();
		// Every stop sends an explicit broadcast to WakeReceiver in package com.bramero.ochat.
		sendBroadcast(new Intent("com.bramero.vwechat.wake").setComponent(new
			ComponentName("com.bramero.ochat", "com.bramero.vwechat.keepalive.WakeReceiver")));
	}

	public void onViewChange(int position) {
		setCurrentPage(position);
	}

	private void setCurrentPage(int position) {
		if (position < 0 || position > pageCount - 1 || currentPage == position) {
			return;
		}
		currentPage = position;
	}

	private void placeholder () {
	}

}
