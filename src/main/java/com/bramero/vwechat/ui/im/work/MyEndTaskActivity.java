/*
 * Lists the current member's tasks of status "1", with the empty text "没有归档的任务", page by page in a
 * pull-to-refresh list. GetSendTask fetches the page named by pageIndex in the background and, on
 * the UI thread, appends the parsed TaskInfo rows to taskList, or replaces them when refreshing is
 * set. updateList then rebuilds the footers, the adapter and loadState. Pull-to-refresh, the
 * "end_task_action" broadcast and RESULT_OK from the detail screen reset to page one, while
 * scrolling the footer into view fetches the next page.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.SendTaskAdapter;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.ParseJSONTools;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MyEndTaskActivity extends BaseTaskActivity implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {

	private PullToRefreshListView listView;
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private SendTaskAdapter adapter;
	/**
	 * pageSize * pageIndex is the row count expected when every page loaded so far was full.
	 */
	private int pageIndex = 1; // 页码(默认1)
	private int pageSize = 15; // 页长(默认15)

	private View emptyFooter;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * Set by updateList: 1 means the last page was full so more may exist, 3 means a short page
	 * ended the data, 4 means no rows; only 1 lets scrolling load more.
	 */
	private int loadState;

	/**
	 * True while a page-one reload is in flight; a successful result then clears taskList first
	 * and gets a new adapter.
	 */
	private boolean refreshing = false;
	private boolean firstLoad = true;

	private LoadingDialog loadingDialog3;
	private ACache cache2;

	/**
	 * 收到广播后刷新列表
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onItemClick uses to open the task detail screen.
		if (1 == requestCode && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private IntentFilter filter = new IntentFilter();

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(MyEndTaskActivity.class.getName());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_send_task);

		//注册广播
		filter.addAction("end_task_action");
		MyEndTaskActivity.this.registerReceiver(refreshReceiver, filter);

		initViews();
		setupListView();


		// Shown only for the first load; onPostExecute dismisses it on every result, success or
		// failure.
		this.loadingDialog3.show();
		new GetSendTask().execute();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyEndTaskActivity.this.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Shifts the row index down by one before indexing taskList; rows at or past the list
		// size, such as the footer, open nothing.
		position -= 1;
		if (position < taskList.size()) {
			Intent intent4 = new Intent(this, TaskDetail1Activity.class);
			intent4.putExtra("TaskInfo", taskList.get(position));
			startActivityForResult(intent4, 1);
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onRefresh() {
		// Returning to page one with refreshing set makes the next result replace the list instead
		// of appending to it.
		pageIndex = 1;
		refreshing = true;
		new GetSendTask().execute();
	}

	class GetSendTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			// Before the request it clears remind "3" and sends the local "workCircleWarn"
			// broadcast; pageIndex is read in this method, so an increment made before execute
			// decides the page.
			WorkRemindModel.clearRemind("3");
			Intent intent = new Intent(
					"com.bramero.vwechat.workCircleWarn");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			HashMap<String, String> paramss = new HashMap<String, String>();
			paramss.put("username", LoginUtil.getMemberID());
			paramss.put("status", "1");
			paramss.put("pageIndex", pageIndex + "");
			paramss.put("pageSize", pageSize + "");

			result = HttpUtil.getInstance().requestNormal(paramss,
					"1502");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog3 != null) {
				loadingDialog3.dismiss();
			}
			// Each failure path (no network, null result, "offline") skips parsing and calls
			// restoreAfterFailedLoad, so taskList keeps its old rows even during a refresh.
			if (!checkNetwork(MyEndTaskActivity.this)) {
				restoreAfterFailedLoad();
				return;
			}
			if (result == null) {
				Toast.makeText(MyEndTaskActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
				restoreAfterFailedLoad();
				return;
			} else if(result.equals("offline")) {
				showOfflineToast(MyEndTaskActivity.this);
				restoreAfterFailedLoad();
				return;
			}

			if (refreshing) {
				taskList.clear();
			}

			TaskInfo task = null;
			JSONObject resultJO = null;
			JSONObject jsonObject;
			JSONArray infoList;
			try {
				resultJO = new JSONObject(result);
				// response_body holds JSON as a string, so it is parsed a second time to reach
				// sendTaskList.
				jsonObject = new JSONObject(resultJO.getString("response_body"));
				infoList = jsonObject.getJSONArray("sendTaskList");
				for (int i = 0; i < infoList.length(); i++) {
					JSONObject jo = infoList.getJSONObject(i);
					task = (TaskInfo) ParseJSONTools.getInstance().parseObject("", jo, TaskInfo.class);
					task.setListType("2");
					task.setSubject("1");
					taskList.add(task);
				}
				// Toasts that everything is loaded when the total is not a whole number of full
				// pages; e.g. 15 per page on page 2, 23 rows gives 23 % 30 = 23 and toasts. The
				// zero test is needed because 0 % 30 is also 0.
				if (taskList.size() % (pageSize * pageIndex) != 0 || taskList.size() == 0) {
					Toast.makeText(MyEndTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			firstLoad = false;
			updateList();
			refreshing = false;
		}
	}

	private void restoreAfterFailedLoad() {
		// Sets pageIndex to the pages taskList fills, rounded up and at least 1, undoing the
		// scroll listener's increment; e.g. 31 rows at 15 per page gives (31 + 14) / 15 = 3.
		pageIndex = Math.max(1, (taskList.size() + pageSize - 1) / pageSize);
		updateList();
		refreshing = false;
	}

	private void updateList() {
		// The empty-list footer is removed before every redraw and added back only when taskList
		// is empty, so at most one copy is attached.
		if (emptyFooter != null) listView.removeFooterView(emptyFooter);
		if (taskList.size() == 0) {
			emptyFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
			((TextView) emptyFooter.findViewById(R.id.listview_foot_more)).setText(
					"没有归档的任务");
			((TextView) emptyFooter.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			listView.addFooterView(emptyFooter);
			footerText.setVisibility(View.GONE);
		} else {
			findViewById(R.id.send_task_flag_tv).setVisibility(View.GONE);
			if (emptyFooter != null)
				listView.removeFooterView(emptyFooter);
			footerText.setVisibility(View.VISIBLE);
		}
		if (adapter != null && !refreshing) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SendTaskAdapter(this, taskList);
			listView.setAdapter(adapter);
		}
		String loadLastTime = getString(R.string.pull_to_refresh_update) + new Date().toLocaleString();
		listView.completeRefreshWithTime(loadLastTime);
		// Row count against pageSize * pageIndex picks loadState and the footer text; e.g. on page
		// 2, 30 rows gives 1 (load more) and 22 rows gives 3 (all loaded).
		if (taskList.size() == 0) {
			loadState = 4;
			footerText.setText(R.string.load_empty);
		} else if (taskList.size() < pageSize * pageIndex) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_full);
		} else if (taskList.size() == pageSize * pageIndex) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_more);
		}
		footerProgress.setVisibility(View.GONE);
	}

	private void initViews() {
		loadingDialog3 = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		cache2 = ACache.get(this);
		listView = (PullToRefreshListView) findViewById(R.id.my_send_task_lv);
	}

	private void setupListView() {
		listView.setOnItemClickListener(this);
		LayoutInflater mInflater = getLayoutInflater();
		footerView = mInflater.inflate(R.layout.listview_footer1, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footerView);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MyEndTaskActivity.this);

				// The row id from the menu info serves as the taskList index; rows with a negative
				// id get no dialog.
				final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
				if (position < 0) {
					return;
				}

				builder.setTitle(taskList.get(position).getTitle());
				// Splitting on ";" yields a single item, so the only action opens
				// ReplySituationActivity for the pressed task.
				String[] items = "查看回执".split(";");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(MyEndTaskActivity.this,
								ReplySituationActivity.class);
						intent.putExtra("TaskInfo", (Serializable) taskList.get(position));
						startActivity(intent);
					}
				});
				builder.create().show();
			}
		});
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				if (taskList.size() == 0) {
					return;
				}
				// 判断是否滚到最后一行
				boolean loadMore;
				try {
					// More is loaded only when the footer is the last visible row; any exception
					// from the lookup counts as not at the end.
					loadMore = view.getPositionForView(footerView) == view.getLastVisiblePosition();
				} catch (Exception e) {
					loadMore = false;
				}
				// A hidden progress bar means no page load is running, and loadState 1 means the
				// last page was full.
				if (footerProgress.getVisibility() == View.GONE && loadMore && loadState == 1) {
					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageIndex++;
					new GetSendTask().execute();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MyEndTaskActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MyEndTaskActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MyEndTaskActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MyEndTaskActivity.class.getName());
		super.onStop();
	}
}
