/*
 * Shows the user's subscribed apps as a sectioned list with an alphabetic fast-scroll bar, and
 * switches to an empty view when nothing is listed. The list is built from the system-app JSON
 * cached per member under a "_SYSAPPLIST" key. If that cache is empty and no download is running,
 * a background thread fetches the app lists from the server, rewrites the caches and stored
 * service numbers, then rebuilds the list. refreshList turns the cached JSON into items and posts
 * message 1 to a handler, which replaces the adapter and re-attaches the fast-scroll bar. The list
 * is rebuilt on every onStart, and onRestart first rereads the cache.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.serverno.util.SNSharedUtil;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.setting.subscribe.adapter.SubscribeListAdapter;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.PinnedSectionListView;
import com.bramero.vwechat.util.widget.QuickAlphabeticBar;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class SubscribeListActivity extends BaseActivity {

	PinnedSectionListView listView;
	private LinearLayout noResultLayout;
	private RelativeLayout contentLayout;
	LinearLayout addLayout;
	Button addButton;
	SubscribeListAdapter adapter;
	private QuickAlphabeticBar alphabeticBar;
	ACache cache;
	/**
	 * Rows handed to the adapter; refreshList clears this list and refills it from the
	 * application's byItemList.
	 */
	List<Item> appItems = new ArrayList<Item>();
	List<Item> pinnedItems = new ArrayList<Item>();
	/**
	 * Cached system-app JSON, kept as "" rather than null so that refreshList's emptiness test
	 * decides whether a rebuild happens.
	 */
	String systemAppJson = "";

	String customerId = "";

	/**
	 * The handler is created with the activity, so its messages run on the UI thread; refreshList
	 * may run on the download thread and uses message 1 to move the view changes onto the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The empty view is shown only when both lists are empty or null; otherwise a
				// fresh adapter is built over the current lists.
				if (((pinnedItems == null || pinnedItems.size() <= 0) && (appItems == null || appItems.size() <= 0))) {
					contentLayout.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
					adapter = new SubscribeListAdapter(
							SubscribeListActivity.this, listView, pinnedItems,
							appItems, alphabeticBar);
					listView.setAdapter(adapter);
					
					setupAlphabeticBar();
				}
			}

		}

	};

	/**
	 * The download runs only when the member's cached corporate app list is empty. Cache keys are
	 * the member id plus a suffix, so member 42 reads "42_CORPAPPLIST". The application-wide
	 * corp-app-list flag is true while the request runs, and onCreate reads it to avoid starting a
	 * second request.
	 */
	private void fetchAppInfo() {
		final ACache cache = ACache.get(this);
		String listJson = cache.getAsString(LoginUtil
				.getMemberID(getApplicationContext()) + "_CORPAPPLIST");

		if (StringUtils.isEmpty(listJson)) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					VWeChatApplication.getInstance().setCorpAppList(true);
					HashMap<String, String> parames = new HashMap<String, String>();
					parames.put("memberId",
							LoginUtil.getMemberID(ctx));
					parames.put("corpId",
							cache.getAsString("ENTERPRISE_INFO"));

					String result = URLClientUtil
							.postForm(parames,
									URLConnect.getUrl(VWeChatApplication
											.getApplication())
											+ "biSquare.do?act=getAppInfoList");
					// An empty response means the request failed. The flag is cleared here because
					// this return comes before the try whose finally would clear it.
					if ("".equals(result)) {
						VWeChatApplication.getInstance().setCorpAppList(false);
						return; // 连接有异常，返回
					}
					try {

						JSONObject jsObj = new JSONObject(result);
						// Only a result code of 200 rewrites the caches. With any other code, or
						// any exception while parsing, the caches stay as they were, and
						// refreshList below still runs with whatever systemAppJson holds.
						if (jsObj.getInt("result") == 200) {
							cache.put(LoginUtil
									.getMemberID(getApplicationContext())
									+ "_CORPAPPLIST", NBSJSONObjectInstrumentation.toString(jsObj
									.getJSONObject("appInfo")));
							cache.put(LoginUtil
									.getMemberID(getApplicationContext())
									+ "_SYSAPPLIST", NBSJSONObjectInstrumentation.toString(jsObj
									.getJSONObject("systemAppInfo")));
							// Copied into the field so that refreshList below builds from the
							// fresh system list.
							systemAppJson = cache.getAsString(LoginUtil
									.getMemberID(getApplicationContext()) + "_SYSAPPLIST");

							cache.put(LoginUtil
									.getMemberID(getApplicationContext())
									+ "_CUSTOMERINFO", NBSJSONObjectInstrumentation.toString(jsObj
									.getJSONObject("customerInfo")));

							SNSharedUtil mSNUtil = new SNSharedUtil(
									getApplicationContext());
							// Stored service numbers are cleared before both lists are reloaded:
							// corporate apps with true, system apps with false.
							mSNUtil.clearAll();

							ServiceNoUtil
									.loadServiceNos(cache.getAsString(LoginUtil
											.getMemberID(getApplicationContext())
											+ "_CORPAPPLIST"),
											LoginUtil
													.getMemberID(getApplicationContext()),
											true);
							ServiceNoUtil
									.loadServiceNos(cache.getAsString(LoginUtil
											.getMemberID(getApplicationContext())
											+ "_SYSAPPLIST"),
											LoginUtil
													.getMemberID(getApplicationContext()),
											false);
							// 处理服务号
							String SNListStr = cache
									.getAsString(LoginUtil
											.getMemberID(getApplicationContext())
											+ "_SNINFO");
							List<ChatListInfo> SNList = MessageManager
									.getInstance(getApplicationContext())
									.getAllSNByType(
											LoginUtil
											.getMemberID(getApplicationContext()));
							// Service numbers stored locally whose list ID does not occur in the
							// cached _SNINFO list ("id;id;") are passed to ServiceNoUtil.deleteServiceNo. Whole
							// ids are compared, so s_10 is not kept by s_104.
							for (int i = 0; i < SNList.size(); i++) {
								if (!Arrays.asList(SNListStr.split(";")).contains(SNList.get(i)
										.getListID())) {
									ServiceNoUtil
											.deleteServiceNo(SNList.get(i).getListID(),
													getApplicationContext());
								}
							}
						}
					} catch (Exception e) {
					} finally {
						VWeChatApplication.getInstance().setCorpAppList(false);
					}

					// This runs on the background thread; refreshList only prepares the items and
					// leaves the adapter swap to the handler.
					refreshList();
				}
			});
			thread.start();
		}
	}

	/**
	 * Links the fast-scroll bar to the list and shows it. The height is read in a one-shot
	 * global-layout listener because getHeight returns 0 before layout. The listener removes
	 * itself, so the height is set once per call.
	 */
	private void setupAlphabeticBar() {
		alphabeticBar.addOverlay(this);
		alphabeticBar.setListView(listView);
		ViewTreeObserver vto2 = alphabeticBar.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				alphabeticBar.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int alphaHeight = alphabeticBar.getHeight();
				alphabeticBar.setHight(alphaHeight);

			}
		});
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds an adapter over the lists as they stand, possibly empty, so the list has an adapter
	 * before the first refreshList posts its rebuild.
	 */
	private void initData() {

		adapter = new SubscribeListAdapter(SubscribeListActivity.this,
				listView, pinnedItems, appItems, alphabeticBar);
		listView.setAdapter(adapter);
		setupAlphabeticBar();

	}

	private void initListener() {
		findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The add row and the add button do the same thing: each opens EnterpriseAppActivity with
		// a corpId extra of "-1".
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscribeListActivity.this,
						EnterpriseAppActivity.class);
				intent.putExtra("corpId", "-1");
				startActivity(intent);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscribeListActivity.this,
						EnterpriseAppActivity.class);
				intent.putExtra("corpId", "-1");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		listView = (PinnedSectionListView) findViewById(R.id.lv_list);
		addLayout = (LinearLayout) findViewById(R.id.ll_add);
		addButton = (Button) findViewById(R.id.login_add);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		noResultLayout = (LinearLayout) findViewById(R.id.ll_noresult);
		listView.setShadowVisible(false);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
	}

	void refreshList() {

		// With no cached system list nothing is rebuilt and the handler gets no message, so the
		// screen keeps its current adapter.
		if (!StringUtils.isEmpty(systemAppJson)) {
			List<AppInfo> appInfoList = new ArrayList<>();
			appInfoList.clear();
			appInfoList.addAll(ServiceNoUtil.loadServiceNosSafely(systemAppJson,
					LoginUtil.getMemberID(SubscribeListActivity.this), false));
			for (int i = 0; i < appInfoList.size(); i++) {
				AppInfo app = appInfoList.get(i);
				// Apps whose id is in the application's delAPPList are skipped; the rest go to
				// SubscribeUtil.addItem.
				if (VWeChatApplication.getInstance().delAPPList.contains(app
						.getAppId())) {
				} else {
					SubscribeUtil.addItem(new Item(app.getAppName(), app.getAppId(),
							app.getType(), app.getAppLogo(), app.getAppSrc()));
				}

			}
			// appItems is replaced wholesale from the application's byItemList after
			// sortCustomerManagerFirst has run with the customer id set in onCreate.
			appItems.clear();
			SubscribeUtil.sortCustomerManagerFirst(customerId);
			appItems.addAll(VWeChatApplication.getInstance().byItemList);
			mHandler.sendEmptyMessage(1);

		}

	}

	@Override
	public void onCreate(Bundle arg0) {
		NBSTraceEngine.startTracing(SubscribeListActivity.class.getName());
		super.onCreate(arg0);
		setContentView(R.layout.subscribe_list);
		cache = ACache.get(this);
		systemAppJson = cache.getAsString(LoginUtil
				.getMemberID(SubscribeListActivity.this) + "_SYSAPPLIST");
		systemAppJson = StringUtils.isEmpty(systemAppJson) ? "" : systemAppJson;
		// The download starts only when no system list is cached and the application flag shows no
		// fetch already running; fetchAppInfo then also requires the corporate list cache to be
		// empty.
		if (StringUtils.isEmpty(systemAppJson)
				&& !VWeChatApplication.getInstance().isCorpAppList()) {
			fetchAppInfo();
		}

		customerId = LoginUtil.getCustomerID(this);
		// Null becomes an empty string before SubscribeUtil.sortCustomerManagerFirst receives it.
		customerId = customerId == null ? "" : customerId;


		// initView must run first, because initListener and initData use the views it looks up.
		initView();
		initListener();
		initData();

		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(SubscribeListActivity.class.getName());

		// Back from a number's detail, whose unfollow drops it from the cached list: that list again.
		// onStart follows onRestart, so the list is rebuilt a second time there.
		systemAppJson = cache.getAsString(LoginUtil.getMemberID(SubscribeListActivity.this) + "_SYSAPPLIST");
		refreshList();

		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				SubscribeListActivity.class.getName());

		// Runs on every start, including the first, where it fills the list from the cache read in
		// onCreate.
		refreshList();
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Agent begin and end calls bracket super.onResume, following the pattern of the other
		// lifecycle methods.
		NBSAppInstrumentation.activityResumeBeginIns(SubscribeListActivity.class.getName());

		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStop() {
		// The agent is told the activity stopped before super.onStop runs, pairing with the
		// activityStarted call in onStart.
		NBSApplicationStateMonitor.getInstance().activityStopped(
				SubscribeListActivity.class.getName());

		super.onStop();
	}

}
