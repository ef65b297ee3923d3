/*
 * Search entry screen where the user types a keyword, taps a preset hot word or taps a saved
 * history entry. Each path adds the keyword to a comma-separated history kept in
 * YellowPageSharePreferences, then opens SearchResultActivity with the keyword and city. onResume
 * reloads the history and posts message 1019 to the handler, which builds or refreshes the history
 * list and sizes it. The handler also takes 1018 (hot word refresh), 1004 (fill the input from a
 * bundle) and 1005 (clear history); the history adapter is given this handler. Picking a city
 * through ChooseCityActivity saves it and reruns the search.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.adapter.SearchHotListAdapter;
import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CenterToast;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@SuppressLint("NewApi")
@NBSInstrumented
public class SearchActivity extends Activity implements View.OnClickListener {
	private ImageView backButton, searchButton;
	EditText searchEditText;
	ListView historyListView;
	GridView hotGridView;
	private LinearLayout cityPressLayout;
	private TextView cityNameView;
	private ScrollView searchScrollView;
	LinearLayout historyLayout;
	private String cityName;
	private String provinceName;
	SearchHotListAdapter hotAdapter;
	SearchHistoryListAdapter historyAdapter;
	YellowPageSharePreferences prefs;
	String keyword;
	InputMethodManager inputMethodManager;

	
	private YellowPageApi store;
	private String lastPage;
	ArrayList<String> hotWords;
	/**
	 * Last split of the stored history string, set by loadHistory and saveHistory;
	 * historyItemListener reads it by row position.
	 */
	String[] historyArray;
	boolean keyboardWasActive = false;
	/**
	 * Created when the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			// Skipped when there is no history, so a list shown earlier is left as it was.
			if (msg.what == 1019
					&& historyArray != null && historyArray.length > 0) {
				if (historyAdapter == null) {
					historyAdapter = new SearchHistoryListAdapter(
							SearchActivity.this, historyArray, handler);
					historyListView.setAdapter(historyAdapter);
				} else
					historyAdapter.setHistory(historyArray);
				historyLayout.setVisibility(View.VISIBLE);
				// Sets the list's height to the sum of its rows after the adapter changes, so
				// every entry is laid out at full height.
				setListViewHeight(historyListView);
			}
			if (msg.what == 1018) {

				if (hotAdapter == null) {
					hotAdapter = new SearchHotListAdapter(SearchActivity.this,
							hotWords);
					hotGridView.setAdapter(hotAdapter);
				} else
					hotAdapter.setHotWords(hotWords);
			}
			// Expects a non-null "content" string in the bundle; the cursor is moved to the end of
			// the inserted text.
			if (msg.what == 1004) {
				Bundle data = msg.getData();
				String content = data.getString("content");
				searchEditText.setText(content);
				searchEditText.setSelection(content.length());
			}

			// Saving "" makes later loadHistory calls skip the list, since its length check fails.
			// The keyboard is hidden and the history section removed from layout.
			if (msg.what == 1005) {
				prefs.setHistory("");
				keyboardWasActive = inputMethodManager.isActive();
				if (keyboardWasActive) {
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				historyLayout.setVisibility(View.GONE);
			}
		}
	};

	private android.widget.AdapterView.OnItemClickListener hotItemListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// The hot word is used exactly as listed, without the trim applied to typed text.
			keyword = hotWords.get(position);
			saveHistory();
			startResultActivity();
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView arg0, int actionId,
				KeyEvent keyEvent) {
			// Accepts the keyboard's Send action or an Enter key. A hardware Enter sends both a
			// down and an up event, and only the up event (or a null event from the soft keyboard)
			// searches, so one press searches once. Returning true consumes both events.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent
							.getKeyCode())) {
				if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
					String text = searchEditText.getText().toString().trim();
					if ("".equals(text)) {
						CenterToast.getInstance(SearchActivity.this)
								.showToast("亲，请先输入搜索关键字！！");
					} else {
						performSearch();
					}
				}
				return true;

			}
			return false;
		}
	};
	private android.widget.AdapterView.OnItemClickListener historyItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Relies on historyArray still matching the adapter's rows at the tapped position.
			keyword = historyArray[position];
			saveHistory();
			startResultActivity();
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Every launch that goes through this method, including startResultActivity, uses the
	 * activity's custom slide animations.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the keyword and city from the views rather than from fields. Called from the editor
	 * action, the search button and after a city is chosen; an empty keyword only shows a toast.
	 */
	final void performSearch() {
		keyword = searchEditText.getText().toString().trim();
		cityName = cityNameView.getText().toString().trim();
		if (keyword.isEmpty()) {
			CenterToast.getInstance(this).showToast("亲，请先输入搜索关键字！！");
		} else {
			saveHistory();
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}

			startResultActivity();
		}
	}

	/**
	 * Splits the stored value on commas, so "银行,顺丰" gives two rows; getHistory must return a
	 * non-null string for the length check.
	 */
	private void loadHistory() {
		String history = prefs.getHistory();

		if (history.length() > 0) {
			historyArray = history.split(",");
			handler.sendEmptyMessage(1019);
		}

	}

	private void initData() {

		prefs = YellowPageSharePreferences.getInstance(this);
		Intent intent = getIntent();
		// The launching intent must carry extras; "city" and "lastPage" may be absent, leaving
		// null, and initViews then keeps the layout's own city text.
		cityName = intent.getExtras().getString("city");
		lastPage = intent.getExtras().getString("lastPage");
		store = new YellowPageApi();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		hotWords = new ArrayList<String>();
		hotWords.add("中国移动");
		hotWords.add("肯德基");
		hotWords.add("顺丰");
		hotWords.add("银行");
		hotWords.add("酒店");
		hotWords.add("保险");
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	private void initViews() {

		// Title bar and status bar both take StytleConfig.primaryColor.
		findViewById(R.id.layout_title_content_layout).setBackgroundColor(
				StytleConfig.primaryColor);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		cityPressLayout = (LinearLayout) findViewById(R.id.layout_city_press);
		cityPressLayout.setOnClickListener(this);
		cityNameView = (TextView) findViewById(R.id.tv_city_name);
		if (!TextUtils.isEmpty(cityName))
			cityNameView.setText(cityName);
		searchScrollView = (ScrollView) findViewById(R.id.sv_search);
		// A touch on the scroll area while history is visible moves focus off the input and hides
		// the keyboard; returning false still lets the scroll view handle the touch.
		searchScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (historyListView.getVisibility() == View.VISIBLE) {
					v.requestFocus();
					inputMethodManager.hideSoftInputFromWindow(searchEditText
							.getWindowToken(), 0);
				}
				return false;
			}
		});
		searchEditText = (EditText) findViewById(R.id.et_search_input);
		searchEditText.setOnEditorActionListener(editorListener);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		searchEditText.requestFocus();
		searchButton = (ImageView) findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);

		hotGridView = (GridView) findViewById(R.id.gv_search_hot);
		// Created here, so a later 1018 message takes the setHotWords branch.
		hotAdapter = new SearchHotListAdapter(this, hotWords);
		hotGridView.setAdapter(hotAdapter);
		hotGridView.setOnItemClickListener(hotItemListener);

		historyListView = (ListView) findViewById(R.id.lv_search_history);
		historyListView.setOnItemClickListener(historyItemListener);
		historyLayout = (LinearLayout) findViewById(R.id.ll_search_history);

	}

	/**
	 * The result page always receives "firstpage" as its lastPage, not the value this activity was
	 * given.
	 */
	final void startResultActivity() {
		Intent intent = new Intent(this, SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("content", keyword);
		bundle.putString("city", cityName);
		bundle.putString("lastPage", "firstpage");
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Newest keyword goes first, and a keyword already present is neither added again nor moved.
	 * For stored "顺丰,银行", keyword "酒店" gives "酒店,顺丰,银行" and keyword "银行" leaves it unchanged.
	 * historyArray keeps the list as it was before the insertion until loadHistory runs again.
	 */
	final void saveHistory() {
		String result = prefs.getHistory();
		if (!result.isEmpty()) {
			historyArray = result.split(",");
			if (!ApplicationUtils.arrayContains(keyword, historyArray))
				result = keyword + "," + result;
		} else
			result = keyword;

		prefs.setHistory(result);

	}

	/**
	 * Measures each row with an unspecified size, sums the heights and adds one divider between
	 * each pair of rows. Three 48px rows with a 1px divider give 144 + 2 = 146.
	 */
	public void setListViewHeight(ListView listView) {
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1002 is handled, and the request code is not checked. The chosen city
		// is normalized, shown, saved with its province and logged, then the search reruns with
		// the current input text.
		if (resultCode == 1002) {
			String city = data.getStringExtra("cityName");
			String province = data.getStringExtra("provinceName");
			cityName = city;
			provinceName = province;
			cityName = ApplicationUtils.stripDistrictSuffix(cityName);
			cityNameView.setText(cityName);
			prefs.setCity(cityName);
			prefs.setProvince(provinceName);
			UsageLogger.logCitySwitch("searchpage", provinceName,
					cityName);
			performSearch();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);

		// The ids are distinct, so at most one branch runs per click.
		if (v.getId() == R.id.iv_back) {
			finish();
		}
		if (v.getId() == R.id.iv_search) {
			performSearch();
		}
		if (v.getId() == R.id.layout_city_press) {
			searchEditText.clearFocus();
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			Intent intent = new Intent(this, ChooseCityActivity.class);
			// Answered through onActivityResult, which reacts to result code 1002.
			startActivityForResult(intent, 10001);
		}
		NBSActionInstrumentation.onClickEventExit();

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SearchActivity.class.getName());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_history_layout);
		StatusBarUtils.setStatusBarColor2(this, StytleConfig.primaryColor);

		// initData must run first, because initViews reads cityName and hotWords and the listeners
		// use inputMethodManager and prefs.
		initData();

		initViews();
		UsageLogger.logPageLoad("searchpage", null, lastPage, "");
		NBSAppInstrumentation.activityCreateEndIns();
	}



	@Override
	protected void onPause() {
		// Hides the keyboard when leaving, for example when the result page opens.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
		super.onPause();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(SearchActivity.class.getName());

		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SearchActivity.class.getName());

		// When returning to this screen, puts the last searched keyword back into the input. The
		// history reload then shows any entry saved before leaving.
		if (searchEditText !=null && !TextUtils.isEmpty(keyword)) {
			
			searchEditText.setText(keyword);
			searchEditText.setSelection(keyword.length());
		}
		loadHistory();
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SearchActivity.class.getName());

		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SearchActivity.class.getName());
		super.onStop();
	}

}
