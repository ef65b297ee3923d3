/*
 * Shows the extra result rows handed over by SearchResultActivity and pages further results in
 * from the network in groups of 40. readIntent derives the page count from totalCount and builds
 * the adapter before initView binds it. onLoadMore fetches the next page on App.executor and posts
 * it to mHandler, which appends it on the main thread and re-enables the footer while pages
 * remain. Tapping a row dials that entry's first phone number.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zentezo.yellowpage.adapter.SearchResultMoreListAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.LoadMoreListView;
import com.zentezo.yellowpage.view.LoadMoreListView.ILoadMoreListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@SuppressLint("NewApi")
@NBSInstrumented
public class SearchResultMoreActivity extends CustomActionBarActivity implements
		ILoadMoreListener {

	/**
	 * The same list the adapter shows; appended on the UI thread.
	 */
	ArrayList<NumberEntity> moreData;
	LoadMoreListView listView;
	String content;
	SearchResultMoreListAdapter listAdapter;

	private CustomActionBar actionBar5;

	private void initActionBar() {
		actionBar5 = getCustomActionBar();
		actionBar5.setTextTitle("搜索");
		actionBar5.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * pageCount and currentPage stay 0 when totalCount is 40 or less, which keeps load-more off.
	 */
	private int totalCount = 0;
	int pageCount = 0;
	int currentPage = 0;

	/**
	 * Must run before initView, which needs the adapter and page counts set here. For example,
	 * totalCount 95 gives pageCount 2 + 1 = 3 and currentPage 1, so two more pages can load.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		moreData = (ArrayList<NumberEntity>) intent.getExtras()
				.getSerializable("moreData");
		totalCount = intent.getExtras().getInt("totalCount");
		if (totalCount > 40) {
			pageCount = totalCount / 40;
			pageCount += (totalCount % 40 > 0) ? 1 : 0;
			currentPage++;
		}
		content = intent.getExtras().getString("content");
		// The city comes from stored preferences, not from the intent.
		savedCity = YellowPageSharePreferences.getInstance(this).getCity();
		listAdapter = new SearchResultMoreListAdapter(
				SearchResultMoreActivity.this, moreData);
	}

	private void initView() {
		listView = (LoadMoreListView) findViewById(R.id.lv_search_result_more);
		listView.setLoadMoreListener(this);
		// The footer is enabled only when the count from the intent implies more than one page.
		if (currentPage < pageCount) {
			listView.enableLoadMore();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				NumberEntity entity = moreData.get(position);
				if (entity == null) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				// Dials the first number without checking it, so each tapped entry must carry at
				// least one phone.
				PhonesEntity phoneEntity = entity.getPhones().get(0);
				ApplicationUtils.callNumber(SearchResultMoreActivity.this,
						phoneEntity.getPhone());
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		listView.setAdapter(listAdapter);
	}

	/**
	 * Code 1017 carries a page list, or null when a fetch returned nothing. The adapter is rebound
	 * and the footer closed in both cases.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1017) {
				if (msg.obj != null) {
					moreData.addAll((ArrayList<NumberEntity>) msg.obj);
				}
				listAdapter.setEntities(moreData);
				listView.loadComplete();
				// currentPage was already advanced by the worker, so this compares against the
				// next page to fetch.
				if (currentPage < pageCount) {
					listView.enableLoadMore();
				}
			}
		}
	};
	private String savedCity;

	@Override
	public void onLoadMore() {
		if (currentPage < pageCount && !TextUtils.isEmpty(content)
				&& TelephonyUtils.isNetworkAvailable()) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					String response = null;
					ArrayList<NumberEntity> loaded = null;

					YellowPageApi searchRequest1 = new YellowPageApi();
					DataParser2 dataParser = new DataParser2();
					// Passes currentPage as the page argument, with 0 in the last argument.
					response = searchRequest1.hybridQuery(content, savedCity,
							"sougou", currentPage, 0);
					if (response != null) {
						ArrayList<NumberEntity> finalData = dataParser
								.parsePages(response, true);
						if (finalData != null && finalData.size() > 0) {
							loaded = finalData;

						}
					}
					// Advanced even when the fetch failed or was empty, so such a page is skipped
					// rather than retried; loading always stops at pageCount.
					currentPage++;
					mHandler.obtainMessage(1017, loaded).sendToTarget();
				}
			};
			App.executor.execute(runnable);
		} else {
			// Closes the footer when no page is left, there is no query, or there is no network.
			listView.loadComplete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SearchResultMoreActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_more_layout);
		readIntent();
		initActionBar();
		initView();
	       UsageLogger.logPageLoad("moresearch", null, "searchpage", content);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(SearchResultMoreActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SearchResultMoreActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SearchResultMoreActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SearchResultMoreActivity.class.getName());
		super.onStop();
	}
}
