/*
 * Hosts a generic search screen whose search, results, title and row clicks are supplied by a
 * SearchControler passed in the intent under "controler". initViews wires the search bar to a
 * history presenter, starts it, reads the controller, sets the title and binds the controller to
 * this activity. Because the controller is then used with no null check, the screen must be opened
 * with that extra, as start() does. Typed text goes through the controller's search and
 * showResult, and its adapter replaces the list contents; empty text returns to history. Row
 * clicks are recorded in history and then forwarded to the controller.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.network.view.IActivity;
import com.rennodor.utils.StringUtils;

import java.util.List;

@NBSInstrumented
public class EmailSearchActivity extends com.bramero.vwechat.ui.BaseActivity implements SearchHistoryView, OnItemClick, AdapterView.OnItemClickListener, IActivity, View.OnClickListener {
	
	/**
	 * 搜索条
	 */
	private CommonSearchLayout searchLayout;
	/**
	 * 搜索结果
	 */
	private ListView resultList;
	/**
	 * 搜索逻辑处理器
	 */
	private SearchControler searchControler;
	/**
	 * 搜索历史
	 */
	private SearchHistoryListAdpter historyAdapter = new SearchHistoryListAdpter(this);
	/**
	 * 搜索历史presenter
	 */
	private SearchWithHistoryPresenter searchPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_email_content");

	private void initViews() {
		searchLayout = (CommonSearchLayout) this.findViewById(R.id.search_layout);
		resultList = (ListView) findViewById(R.id.result);
		resultList.setOnItemClickListener(this);
		searchLayout.setSearchListener(searchPresenter);
		searchPresenter.start();
		// The controller arrives as a Parcelable extra, so SearchControler must be Parcelable.
		searchControler = (SearchControler) getIntent().getParcelableExtra("controler");
		findViewById(R.id.toolbar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.toolbar_title)).setText(searchControler.getTitle());
		if (searchControler.shouldAdjustLayout()) {
			searchLayout.adjustLayout();
		}
		searchControler.bind(this);
	}
	
	public static void start(Context context, SearchControler searchControler) {
		// A null controller means nothing is launched.
		if (searchControler==null){
			return;
		}
		Intent intent=new Intent(context,EmailSearchActivity.class);
		intent.putExtra("controler", searchControler);
		context.startActivity(intent);
	}
	

	@Override
	public String getSearchText() {
		return searchLayout.getText().toString();
	}

	@Override
	public void onSearchTextChanged(String target) {
		//搜索处理
		if (StringUtils.isEmpty(target)) {
			// Empty text ends the presenter and starts it again instead of clearing the list
			// directly.
			searchPresenter.end();
			searchPresenter.start();
		} else {
			// Dividers are restored because showSearchHistory sets them to 0.
			resultList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_1));
			// The search result is handed to showResult first; the controller's adapter is then
			// attached to the list.
			searchControler.showResult(searchControler.search(target));
			resultList.setAdapter(searchControler.getAdapter());
		}
	}
	
	@Override
	public void showSearchHistory(List<String> historys) {
		//展示搜索历史
		historyAdapter.setHistory(historys);
		resultList.setDividerHeight(0);
		resultList.setAdapter(historyAdapter);
	}
	
	@Override
	public void clear() {
	}
	
	@Override
	public Activity getActivity() {
		// Gives IActivity callers, such as the controller bound in initViews, this screen as their
		// Activity.
		return this;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId()==R.id.toolbar_left){
			finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//开始监控
        NBSTraceEngine.startTracing(EmailSearchActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_email_layout);
		initViews();
		

		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onItemClick(Object item) {
		//搜索记录点击事件
		searchLayout.setText((CharSequence) item);
	}
	

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The search is recorded before the click is forwarded.
		searchPresenter.record();
		// The original arguments are forwarded, so the controller sees positions in whatever
		// adapter the list currently shows.
		searchControler.getOnItemClickListener().onItemClick(parent, view, position, id);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The lifecycle overrides below only wrap the super call in monitoring begin and end calls.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(EmailSearchActivity.class.getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(EmailSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EmailSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(EmailSearchActivity.class.getName());
		super.onStop();
	}
}
