/*
 * Shows a paged, pull-to-refreshable list of BusinessInfo records fetched from the server, and
 * opens a detail screen for a tapped row. onCreate picks a layout from the intent flag, wires the
 * views and starts the first load. Each load runs a findCircleAsync task. The task posts the
 * account and current row count, parses the reply, and sends a Message to the list handler, which
 * updates the footer state and refresh header. It then hands the rows to onPostExecute, which
 * updates the adapter and retry button. The list view's tag holds the footer state that
 * onScrollStateChanged reads before fetching more.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.MeCustomerManager.BusinessInfoListAdapter;
import com.bramero.vwechat.entity.BusinessInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.util.ParseJSONTools;
import com.bramero.vwechat.view.workCircleListView.NewDataToast;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.rennodor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class BusinessInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	private Button retryButton;
	private PullToRefreshListView listView;
	private BusinessInfoListAdapter adapter;
	private BusinessInfo currentInfo;
	/**
	 * Scratch list the background task clears and refills from each parsed reply; infoList is then
	 * replaced with a copy of it.
	 */
	private ArrayList<BusinessInfo> fetchedInfos = new ArrayList<BusinessInfo>();
	/**
	 * Rows shown by the adapter; its size is sent to the server as currentCount, and onItemClick
	 * reads entry position - 1.
	 */
	private ArrayList<BusinessInfo> infoList = new ArrayList<BusinessInfo>();
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;

	private ACache cache;
	private Button rightButton;

	private Button leftButton;

	/**
	 * Server result code, written by the background task and read in onPostExecute; only 200
	 * counts as success.
	 */
	private int resultCode;
	private String resultMsg;
	private RelativeLayout loadLayout;
	private Handler handler;
	/**
	 * True while a pull-to-refresh load (mode 2) runs; it blocks a second refresh and any
	 * load-more until onPostExecute clears it.
	 */
	private boolean refreshing = false;
	/**
	 * Only "0" or "2" let the handler update the footer state; it is never reassigned in this
	 * class.
	 */
	private String loadMode = "0";
	private int viewFlag = 0;// 0:不带标题栏 1:带标题栏
	public int screenWidth = 480;
	/**
	 * Counts load-more requests from 1; onPostExecute shows the retry button for a failed or empty
	 * non-refresh load only while it is still 1.
	 */
	private int pageIndex = 1;

	public TextView titleText;
	private String memberId;

	private void readIntentFlag() {
		Intent intent = this.getIntent();
		if (intent != null) {
			viewFlag = intent.getIntExtra("flag", 0);
		}
	}

	/**
	 * The first non-empty list creates the adapter, and later ones go through setList and
	 * notifyDataSetChanged; an empty or null list leaves the adapter as it was.
	 */
	private void fillToAdapter() {
		if (infoList != null && infoList.size() > 0) {
			if (adapter == null) {
				adapter = new BusinessInfoListAdapter(BusinessInfoActivity.this,
						infoList);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(infoList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds the handler that turns a load result into footer state: msg.what is the update count
	 * (-1 on error, -2 with no network), msg.obj the fetched list, msg.arg1 the load mode. The tag
	 * ends as 1 (more, or error), 3 (full) or 4 (empty). Example: what = 7 with maxResult 100000
	 * gives tag 3 and the load_full text, unless obj is an empty list, which turns it into tag 4.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter ada, final TextView textView,
			final ProgressBar progress, final int maxResult) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -2) {
					Toast.makeText(BusinessInfoActivity.this,
							"当前网络不可用，请恢复网络后重试！", 1500).show();
				} else if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg1);
					if ("2".equals(loadMode) || "0".equals(loadMode)) {
						if (msg.what < maxResult) {
							lv.setTag(3);
							textView.setText(R.string.load_full);
						} else if (msg.what == maxResult) {
							lv.setTag(1);
							textView.setText(R.string.load_more);
						}
					}

				} else if (msg.what == -1) {
					lv.setTag(1);
					textView.setText(R.string.load_error);
				}
				// Checked last, so an empty result overrides the states set above.
				if (msg.what >= 0 && msg.obj instanceof ArrayList) {
					if (((ArrayList<?>) msg.obj).isEmpty()) {
						lv.setTag(4);
						textView.setText(R.string.load_empty);
					}

				}
				progress.setVisibility(View.GONE);
				// 下拉刷新
				if (msg.arg1 == 2) {
					lv.completeRefreshWithTime(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}
				
			}
		};
	}
	
	/**
	 * Only mode 2 gives feedback: a toast with the update count when it is above zero, otherwise
	 * the no-new-data toast; modes 1 and 3 do nothing here.
	 */
	private void handleLvData(int what, Object obj, int actionType) {
		switch (actionType) {
		case 1:
			break;
		case 2:
			if (what > 0) {
				NewDataToast.create(this,
						getString(R.string.new_data_toast_message, what), true)
						.show();
			} else {
				NewDataToast.create(this, getString(R.string.new_data_toast_none),
						false).show();
			}
			break;
		case 3:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates the single handler before the first load so that retry, refresh and load-more reuse
	 * it; 100000 is the maxResult the update count is compared against.
	 */
	private void initFrameListViewData() {
		handler = this.getLvHandler(listView, adapter, footerMoreText,
				footerProgress, 100000);
		loadLvNewsData(handler, 1);
	}
	
	private void loadLvNewsData(final Handler handler, final int what) {
		new findCircleAsync(handler, what).execute();
	}

	private void setListener() {
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		// leftButton is only looked up when viewFlag is 1, so its listener is only set then.
		if (1 == viewFlag) {
			leftButton.setOnClickListener(this);
		}
	}

	/**
	 * Marks messages read through MessageManager, then sends two app-wide broadcasts and one local
	 * one; runs on every resume, on the back key and on the title-bar back button.
	 */
	void sendRefreshBroadcasts() {
		MessageManager.getInstance(this).updateIsRead("4", "1",
				LoginUtil.getMemberID());
		Intent cat2Intent = new Intent("com.bramero.vwechat.V2");
		cat2Intent.putExtra("type", 13);
		sendBroadcast(cat2Intent);

		Intent ME_CIECLE_REFRESH_BROADCAST = new Intent(
				"ME_REFRESH_BROADCAST");
		ME_CIECLE_REFRESH_BROADCAST.putExtra("type", 2);
		sendBroadcast(ME_CIECLE_REFRESH_BROADCAST);
		Intent cat1Intent = new Intent("com.bramero.vwechat.V1");
		cat1Intent.putExtra("type", 22);

		LocalBroadcastManager.getInstance(this).sendBroadcast(cat1Intent);

	}

	public void initviewcontrol() {

		// The title bar views exist only in the flag-1 layout.
		if (1 == viewFlag) {
			leftButton = (Button) this.findViewById(R.id.a_topbar_left_btn);
			rightButton = (Button) this.findViewById(R.id.a_topbar_right_btn);
			rightButton.setVisibility(View.INVISIBLE);
			titleText = (TextView) this.findViewById(R.id.a_topbar_title_text);
			titleText.setText("最新活动");
		}
		retryButton = (Button) this.findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) this.findViewById(R.id.loadLayout);
		this.listView = ((PullToRefreshListView) findViewById(R.id.businessInfoListView));
		// The footer carries the more/progress indicator; onScrollStateChanged finds it by
		// position and onItemClick ignores taps on it.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerMoreText = ((TextView) footerView.findViewById(R.id.listview_foot_more));
		footerProgress = ((ProgressBar) footerView.findViewById(R.id.listview_foot_progress));
		listView.addFooterView(footerView);
	}

	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.retry_btn:
			try {
				// Retry repeats the first load (mode 1), which shows the loading layout again.
				loadLvNewsData(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.a_topbar_left_btn:

			// Broadcasts before finishing, as the back key does.
			sendRefreshBroadcasts();
			finish();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();

	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracing(BusinessInfoActivity.class.getName());
		super.onCreate(bundle);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		// Must run before setContentView, since viewFlag selects the layout; a flag other than 0
		// or 1 sets no layout.
		this.readIntentFlag();
		if (viewFlag == 0) {
			setContentView(R.layout.businessinfo);
		} else if (1 == viewFlag) {
			setContentView(R.layout.businessinfo_title);
		}
		this.cache = ACache.get(this);
		// Views must be found before setListener and the first load use them.
		initviewcontrol();
		this.setListener();
		initFrameListViewData();

		NBSAppInstrumentation.activityCreateEndIns();

	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		if (parent.getId() == R.id.businessInfoListView) {
			// Row positions are shifted by one: position 0 is skipped and position n opens
			// infoList entry n - 1.
			if (position == 0) {
				NBSActionInstrumentation.onItemClickExit();
				return;
			}
			if (view == footerView) {// 点击加载更多时不响应
				NBSActionInstrumentation.onItemClickExit();
				return;
			}
			if (infoList != null && infoList.size() > 0) {
				Intent bussinessInfoIntent = new Intent(this,
						BusinessInfoDetailActivity.class);
				bussinessInfoIntent.putExtra("businessInfo",
						infoList.get(position - 1));
				startActivity(bussinessInfoIntent);
			}
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key leaves all other keys unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendRefreshBroadcasts();
			finish();
		}
		return false;
	}
	
	@Override
	public void onRefresh() {
		// Ignored until a load has filled the list, and while another refresh is running;
		// onPostExecute clears the flag for mode 2.
		if (infoList != null && infoList.size() > 0  && refreshing == false) {
			refreshing = true;
			loadLvNewsData(handler, 2);
		}
		
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation
				.activityResumeBeginIns(BusinessInfoActivity.class.getName());
		// Sends the refresh broadcasts on every resume, including the first one after onCreate.
		sendRefreshBroadcasts();
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes each scroll event on to the list view itself.
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);

	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.onScrollStateChanged(view, scrollState);
		if (infoList.isEmpty()) {
			return;
		}
		// 判断是否滚动到底部
		boolean scrollEnd = false;
		try {
			// The footer counts as reached when its position equals the last visible one; a failed
			// lookup counts as not reached.
			if (view.getPositionForView(footerView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		int lvDataState = -1;
		try {
			// A null tag makes toString throw, which gives state 0 and so no load.
			lvDataState = Integer.parseInt(listView.getTag().toString());
		} catch (Exception e) {
			lvDataState = 0;
		}
		// Loads more only from state 1 and never during a refresh. Setting tag 2 first keeps later
		// scroll events from starting a second load before the handler resets it. Example: footer
		// visible, tag 1, not refreshing gives tag 2, pageIndex 1 to 2, and a mode 3 load.
		if (scrollEnd && lvDataState == 1 && refreshing == false) {
			listView.setTag(2);
			footerMoreText.setText(R.string.load_ing);
			footerProgress.setVisibility(View.VISIBLE);
			pageIndex++;
			loadLvNewsData(handler, 3);
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation
				.activityRestartBeginIns(BusinessInfoActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				BusinessInfoActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				BusinessInfoActivity.class.getName());
		super.onStop();
	}
	
	/**
	 * Runs one load in the background; mode is 1 for the first load or retry, 2 for
	 * pull-to-refresh and 3 for load-more, and reaches the handler as arg1.
	 */
	class findCircleAsync extends AsyncTask<Object, Integer, ArrayList<BusinessInfo>> {
		Handler handler = null;
		int mode = -1;

		public findCircleAsync(Handler hdnl, int m) {
			this.handler = hdnl;
			this.mode = m;
		}

		protected ArrayList<BusinessInfo> doInBackground(Object[] params) {
			Message msg = new Message();
			resultCode = 0;
			try {
				memberId = LoginUtil.getMemberID(ctx);
				// 查询参数
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userAccount", memberId);
				// The server is given the current row count, not pageIndex.
				param.put("currentCount", infoList.size() + "");
				String result = URLClientUtil.postForm(
						param,
						ACache.get(BusinessInfoActivity.this).getAsString("sysUrl")
								+ Constant.BUSINESSLIST_URL);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					resultMsg = jsonObject.getString("resultMsg");
					// resultCode is a field; it is reset at the start of each call.
					resultCode = jsonObject.getInt("result");

					// A missing updateCount leaves 0, which the handler compares like any other
					// count.
					int updateCount = 0;
					try {
						updateCount = jsonObject.getInt("updateCount");
					} catch (Exception e) {

					}
					msg.what = updateCount;
					JSONArray array = jsonObject.getJSONArray("BusinessInfos");
					// Each parsed response replaces the previous batch in fetchedInfos.
					fetchedInfos.clear();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject objectJSON = array.optJSONObject(i);
							if (objectJSON != null) {
								currentInfo = new BusinessInfo();
								currentInfo = (BusinessInfo) ParseJSONTools
										.getInstance().parseObject(null,
												objectJSON,
												currentInfo.getClass());
								fetchedInfos.add(currentInfo);
							}
						}
					}
				}

				// If the reply was null, fetchedInfos was not cleared and still holds the previous
				// batch.
				msg.obj = fetchedInfos;

				// Checked after the request, so having no network overrides the update count with
				// -2 even when parsing worked.
				if (!NetworkUtils.isAvailable(BusinessInfoActivity.this)) {
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
				resultCode = 0;
				msg.obj = e;
			}
			msg.arg1 = mode;
			handler.sendMessage(msg);

			// infoList becomes a copy of this batch alone, replacing earlier rows; the copy is the
			// result passed to onPostExecute, where fillToAdapter binds it.
			infoList = (ArrayList<BusinessInfo>) fetchedInfos.clone();
			return infoList;
		}

		protected void onPreExecute() {
			// Refresh and load-more keep the list visible; only the first load and retry cover it
			// with the loading layout.
			if (mode == 2 || mode == 3) {
				loadLayout.setVisibility(View.GONE);
			} else {
				loadLayout.setVisibility(View.VISIBLE);
			}
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		protected void onPostExecute(ArrayList<BusinessInfo> result) {
			loadLayout.setVisibility(View.GONE);
			// Clearing the flag here re-enables pull-to-refresh and load-more once a refresh
			// finishes.
			if (mode == 2) {
				refreshing = false;
			}
			// Success needs code 200 and a non-empty batch. Otherwise a refresh shows the retry
			// button and a toast (when detect returns true), while other modes do so only while
			// pageIndex is 1, so a failed later page leaves the list as it was.
			if (200 == resultCode) {
				if (result != null && result.size() > 0) {
					fillToAdapter();
				} else {
					if (mode != 2) {
						if (1 == pageIndex) {
							// 重试按钮
							retryButton.setVisibility(View.VISIBLE);
							if (detect(BusinessInfoActivity.this)) {
								Toast.makeText(BusinessInfoActivity.this,
										"未请求到数据",
										Toast.LENGTH_SHORT).show();
							}

						}

					} else {
						retryButton.setVisibility(View.VISIBLE);
						if (detect(BusinessInfoActivity.this)) {
							Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			} else {
				if (mode != 2) {
					if (1 == pageIndex) {
						// 重试按钮
						retryButton.setVisibility(View.VISIBLE);
						if (detect(BusinessInfoActivity.this)) {
							Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					retryButton.setVisibility(View.VISIBLE);
					if (detect(BusinessInfoActivity.this)) {
						Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
			super.onPostExecute(result);
		}

	}
	
}
