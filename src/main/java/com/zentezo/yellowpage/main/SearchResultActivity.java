/*
 * Shows search results for the query, city and previous page passed in the launching intent.
 * onCreate reads the extras, wires the views and starts a search; the search runs on App.executor
 * and reports back by message code to the main-thread handler, which binds rows to the adapter or
 * shows the failure notice. Without network, or when the first query returns null, searchNetwork
 * posts an empty result, which the handler treats as no results. Later pages come through
 * onLoadMore, and searchMode, set at search time, decides which screen a row click opens.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.adapter.SearchResultListAdapter;
import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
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
public class SearchResultActivity extends Activity implements View.OnClickListener,
		ILoadMoreListener {
	YellowPageApi searchRequest;
	String searchContent;
	String searchResultText;
	String city;
	EditText searchInput;
	/**
	 * Rows bound to the list. The first search fills it on an executor thread before it is bound;
	 * the handler appends later pages, and it and the click listener read it, on the main thread.
	 */
	ArrayList<NumberEntity> results = new ArrayList<NumberEntity>();
	/**
	 * Full list behind the collapsed view: every platform page, then the title row and the
	 * yellow-page rows. Tapping the "more" row copies it into results.
	 */
	ArrayList<NumberEntity> allResults = new ArrayList<NumberEntity>();
	/**
	 * If this is non-empty while results is empty, the finished message hands it to
	 * SearchResultMoreActivity instead of binding the list.
	 */
	ArrayList<NumberEntity> moreData;
	SearchResultListAdapter listAdapter;
	/**
	 * Set by startSearch and switched to network mode by searchLocal when the query returns null.
	 * The item click listener reads it to choose the target screen.
	 */
	int searchMode = SEARCH_MODE_LOCAL;
	private final static int SEARCH_MODE_LOCAL = 0;
	private final static int SEARCH_MODE_NETWORK = 1;
	LoadMoreListView listView;
	private YellowPageSharePreferences sharedPrefs;
	/**
	 * Message codes the executor runnables send to handler; each selects one branch of
	 * handleMessage.
	 */
	private final static int MSG_SEARCHRESULT_FINISHED = 1006;
	private final static int MSG_NETWORK_DATA_SUCCESS = 1017;
	private final static int MSG_NETWORK_DATA_FINISHED = 1021;
	private String lastPage;
	
	/**
	 * Set in startSearch and cleared once the first result message is handled.
	 */
	boolean loading = false;

	/**
	 * Base for platform-row detail links; the row's page id is appended to it.
	 */
	String detailUrlPrefix = CommonConstants.yellowPageUrl;
	int totalCount = 0;
	/**
	 * Page number sent to hybridQuery. It starts at 1, and onLoadMore increments it before each
	 * further request.
	 */
	int pageNo = 1;
	/**
	 * Set true only when the first query returns yellow-page rows, and kept true while more pages
	 * keep arriving. It both gates onLoadMore and decides whether the footer is enabled.
	 */
	boolean hasMore = false;

	/**
	 * Must run before initViews, because initViews shows searchContent and starts the search with
	 * searchContent and city. The launching intent must carry extras, or getExtras() returns null
	 * here.
	 */
	private void readIntent() {
		sharedPrefs = YellowPageSharePreferences.getInstance(SearchResultActivity.this);
		Intent intent = getIntent();
		searchContent = intent.getExtras().getString("content");
		city = intent.getExtras().getString("city");
		lastPage = intent.getExtras().getString("lastPage");
		searchRequest = new YellowPageApi();
	}

	
	private RelativeLayout failNoticeLayout;
	private RelativeLayout loadAnimLayout;
	private ImageView loadAnimView;
	private Animation rotateAnimation;
	private ImageView backView;
	private RelativeLayout searchContentLayout;
	private TextView searchContentView;

	/**
	 * Wires the title, the back and search-text clicks, the spinner and the list. Its last step
	 * starts the search, so every view the handler touches already exists when a result message
	 * arrives.
	 */
	private void initViews(){
		findViewById(R.id.layout_title_content_layout).setBackgroundColor(StytleConfig.primaryColor);
		backView= (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		searchContentView=(TextView) findViewById(R.id.tv_search_content);
		searchContentView.setText(searchContent);
		searchContentLayout= (RelativeLayout) findViewById(R.id.rl_search_content);
		searchContentLayout.setOnClickListener(this);
		loadAnimLayout=(RelativeLayout) findViewById(R.id.rl_repeat_animation_layout);
		loadAnimView= (ImageView) findViewById(R.id.iv_load_animation);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.asp_yp_rotate_left);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		
		listView = (LoadMoreListView) findViewById(R.id.lv_search_result);
		listView.setOnItemClickListener(itemClickListener);
		listView.setLoadMoreListener(this);
		failNoticeLayout= (RelativeLayout) findViewById(R.id.rl_search_fail_notice);
		startSearch();
	}
	/**
	 * Cancels the spinner and leaves only the failure notice visible. Each step checks the current
	 * state first, so repeated calls change nothing.
	 */
	final void showFailView(){
		rotateAnimation.cancel();
		 if(listView.getVisibility()==View.VISIBLE){
			 listView.setVisibility(View.GONE);
		 }
		 if(failNoticeLayout.getVisibility()==View.INVISIBLE||failNoticeLayout.getVisibility()==View.GONE){
			failNoticeLayout.setVisibility(View.VISIBLE);
		 }
		 if(loadAnimLayout.getVisibility()==View.VISIBLE){
			 loadAnimLayout.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Mirror of showFailView: leaves only the list visible and stops the spinner.
	 */
	final void showListView(){
		rotateAnimation.cancel();
		if(listView.getVisibility()==View.INVISIBLE||listView.getVisibility()==View.GONE){
			 listView.setVisibility(View.VISIBLE);
		 }
		 if(failNoticeLayout.getVisibility()==View.VISIBLE){
			 failNoticeLayout.setVisibility(View.GONE);
		 }
		 if(loadAnimLayout.getVisibility()==View.VISIBLE){
			 loadAnimLayout.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Hides the list and notice as INVISIBLE rather than GONE, then shows the spinner and restarts
	 * its rotation.
	 */
	private void showLoading(){
		 if(listView.getVisibility()==View.VISIBLE){
			 listView.setVisibility(View.INVISIBLE);
		 }
		 if(failNoticeLayout.getVisibility()==View.VISIBLE){
			 failNoticeLayout.setVisibility(View.INVISIBLE);
		 }
		 if(loadAnimLayout.getVisibility()==View.INVISIBLE||loadAnimLayout.getVisibility()==View.GONE){
			 loadAnimLayout.setVisibility(View.VISIBLE);
		 }
		 loadAnimView.startAnimation(rotateAnimation);
	}
	/**
	 * Runs on the main thread. Each branch tests msg.what on its own, and every sender uses
	 * exactly one code.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SEARCHRESULT_FINISHED) {
				// Empty results plus pending moreData means the rows are shown on the separate
				// screen rather than here; the early return skips binding the list.
				if (results != null && results.size() <= 0
						&& moreData != null && moreData.size() > 0) {
					results.clear();
					showListView();
					loading = false;
					searchInput.requestFocus();
					Intent intent = new Intent(SearchResultActivity.this,SearchResultMoreActivity.class);
					intent.putExtra("moreData", moreData);
					intent.putExtra("totalCount", totalCount);
					intent.putExtra("content", searchContent);
					startActivity(intent);
					return;
				}
				
				showListView();
				// The adapter is built once, around the results list itself; later calls only
				// notify it of changes.
				if (results != null && results.size() > 0) {
					if (listAdapter == null) {
						listAdapter = new SearchResultListAdapter(
								SearchResultActivity.this, results,
								searchContent);
						listView.setAdapter(listAdapter);
					} else {
						listAdapter.notifyDataSetChanged();
					}
					// Load-more needs yellow-page rows and more than ten rows. For example, four
					// platform rows, the "more" row, the title row and five yellow-page rows give
					// 11, so the footer is enabled; ten rows or fewer marks the list as having no
					// more data.
					if (hasMore && results.size() > 10) {
						listView.enableLoadMore();
					} else
						listView.setNoMoreData(true);
				} else {
					showFailView();
				}

				loading = false;
			}
			if (msg.what == MSG_NETWORK_DATA_SUCCESS) {
				// Appends the page to results on the main thread, then rebinds.
				@SuppressWarnings("unchecked")
				ArrayList<NumberEntity> page = (ArrayList<NumberEntity>) msg.obj;
				results.addAll(page);
				// listAdapter already exists here, because load-more is only enabled after the
				// first batch has bound it.
				listAdapter.setEntities(results);
				listView.loadComplete();
			}
			// Sent when a further page is null or empty: hasMore goes false, so later onLoadMore
			// calls return at their guard.
			if (msg.what == MSG_NETWORK_DATA_FINISHED) {
				hasMore = false;
				Toast.makeText(SearchResultActivity.this, "无更多的查询结果...",
						Toast.LENGTH_SHORT).show();
				listView.loadComplete();
				listView.setNoMoreData(true);
			}
		}
	};

	/**
	 * Positions index results, which the adapter was built around, so they stay aligned as long as
	 * both show the same rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(v, position, this);
			Intent intent;
			// Network mode opens the number detail screen with the whole entity. Every other row
			// goes through the data-source checks below.
			if (searchMode == SEARCH_MODE_NETWORK) {
				UsageLogger.logEvent("searchpage", "number_local", results.get(position).getPageId());
				intent = new Intent(SearchResultActivity.this,NumSvcDetailActivity.class);
				NumberEntity entity = results.get(position);
				intent.putExtra("entity", entity);
				intent.putExtra("title", entity.getName());
				intent.putExtra("lastPage", "searchpage");
				startActivity(intent);
			} else {
				NumberEntity entity = results.get(position);
				if (entity == null) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				intent = new Intent(SearchResultActivity.this, H5Activity.class);
				intent.putExtra("title", entity.getName());
				if ("dadiantitle".endsWith(entity
						.getDataFrom())) {
					// title rows do nothing on click
				} else if ("platform"
						.equals(entity.getDataFrom())) {
					String pageId = entity.getPageId();
					UsageLogger.logEvent("searchpage", "number_net", pageId);
					String url = detailUrlPrefix + pageId;
					intent.putExtra("urltype", 2);
					intent.putExtra("url", url);
					intent.putExtra("pageId", pageId);
					intent.putExtra("lastPage", "searchpage");
					startActivity(intent);
				} else if ("more".equals(entity.getDataFrom())) {
					results.clear();
					results.addAll(allResults);
					listAdapter.setEntities(allResults);
				} else {
					// "dianping" rows pass their website as the URL with urltype 1. Other rows
					// open H5Activity with only title and lastPage.
					if ("dianping".equals(entity
							.getDataFrom())) {
						UsageLogger.logEvent("searchpage", "service", " ");
						intent.putExtra("url", entity.getWebsite());
						intent.putExtra("urltype", 1);
					}
					intent.putExtra("lastPage", "searchpage");
					startActivity(intent);
				}
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Makes no request: it empties results and reports at once, so the handler shows the failure
	 * view unless moreData has rows.
	 */
	final void searchNetwork() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				results.clear();
				handler.sendEmptyMessage(MSG_SEARCHRESULT_FINISHED);
			}
		};
		App.executor.execute(runnable);
	}

	/**
	 * Runs the first query on the executor. A null response switches to network mode and falls
	 * back; otherwise it builds the collapsed list in results and the full list in allResults,
	 * then notifies the handler.
	 */
	private void searchLocal() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				searchResultText = searchRequest.hybridQuery(searchContent, city, "",
						0, pageNo);
				 if (searchResultText == null) {
				 // no response: fall back to searchNetwork()
				 searchMode = SEARCH_MODE_NETWORK;
				 searchNetwork();
				 return;
				 }
				// 解析返回的结果
				DataParser2 dataParser = new DataParser2();
				results.clear();
				ArrayList<NumberEntity> yellowPagePages = dataParser
						.parsePagesWithPlatform(searchResultText);
				ArrayList<NumberEntity> platformPages = dataParser
						.getPlatformPageList();
				// More than four platform pages are cut to the first four plus a synthetic "more"
				// row. For example, six pages put five rows into results, while allResults gets
				// all six.
				if (platformPages != null && platformPages.size() > 0) {
					if (platformPages.size() > 4) {
						results.add(platformPages.get(0));
						results.add(platformPages.get(1));
						results.add(platformPages.get(2));
						results.add(platformPages.get(3));
						NumberEntity moreEntity = new NumberEntity();
						moreEntity.setDataFrom("more");
						results.add(moreEntity);
					} else {
						results.addAll(platformPages);
					}

					allResults.addAll(platformPages);
				}
				
				// The "dadiantitle" row is a header placed before the yellow-page rows, in both
				// lists.
				if (yellowPagePages != null && yellowPagePages.size() > 0) { // 如果有大地的搜索结果
					hasMore = true;
					NumberEntity dadianEntity = new NumberEntity();
					dadianEntity
							.setDataFrom("dadiantitle");
					results.add(dadianEntity);
					results.addAll(yellowPagePages);

					allResults.add(dadianEntity);
					allResults.addAll(yellowPagePages);
				}
				handler.sendEmptyMessage(MSG_SEARCHRESULT_FINISHED);
			}
		};
		App.executor.execute(runnable);
	}

	/**
	 * Network availability picks the path: with network it runs the real query in searchLocal,
	 * without network it runs searchNetwork, which only reports an empty result.
	 */
	private void startSearch() {
		UsageLogger.logSearch("searchpage", searchContent);
		loading = true;
	
		 showLoading();
		 
		 if(TelephonyUtils.isNetworkAvailable()){
			 searchMode = SEARCH_MODE_LOCAL;
			 searchLocal();
			 
		 }else{
			 searchMode = SEARCH_MODE_NETWORK;
			 searchNetwork();
		 }
	}

	/**
	 * Called by the list footer. If there is no query, no network or nothing more to load, it
	 * closes the footer at once, so the list does not wait for a message that never comes.
	 */
	@Override
	public void onLoadMore() {
		if (TextUtils.isEmpty(searchContent)
				|| !TelephonyUtils.isNetworkAvailable() || !hasMore) {
			listView.loadComplete();
			return;
		}
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Incremented before the request, so the first load-more asks for page 2. Query
				// type 1 is used here, where the first search used 0.
				pageNo++;
				YellowPageApi searchRequest1 = new YellowPageApi();
				DataParser2 dataParser = new DataParser2();
				String response = searchRequest1.hybridQuery(searchContent,
						city, "", 1, pageNo);
				if (response != null) {
					ArrayList<NumberEntity> finalData = dataParser
							.parsePages(response, true);
					if (finalData != null && finalData.size() > 0) {
						hasMore = true;
						// Handed to the handler, which appends it on the main thread and rebinds the adapter.
						handler.sendMessage(handler.obtainMessage(MSG_NETWORK_DATA_SUCCESS, finalData));
					} else {
						handler.sendEmptyMessage(MSG_NETWORK_DATA_FINISHED);
					}
				} else {
					handler.sendEmptyMessage(MSG_NETWORK_DATA_FINISHED);
				}
			}
		};
		App.executor.execute(runnable);

	}

	/**
	 * Applies the closing transition to every exit, whether from the back icon or the search-text
	 * bar.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Both the back icon and the search-text bar close this screen, presumably returning the
		// user to the search input.
		if(v.getId()==R.id.iv_back){
			finish();
		}
		if(v.getId()==R.id.rl_search_content){
			finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SearchResultActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_layout);
		StatusBarUtils.setStatusBarColor2(this, StytleConfig.primaryColor);
		readIntent();
		initViews();
        UsageLogger.logPageLoad("searchpage", null, lastPage, "");
        NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(SearchResultActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SearchResultActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SearchResultActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SearchResultActivity.class.getName());
		super.onStop();
	}

	  /**
	   * Override means every launch from this class, including those from handler and the click
	   * listener, gets the opening transition.
	   */
	  @Override
	    public void startActivity(Intent intent) {
	        super.startActivity(intent);
	        this.overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	    }
}
