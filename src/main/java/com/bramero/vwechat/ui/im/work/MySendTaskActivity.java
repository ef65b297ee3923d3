/*
 * Shows the tasks the current member has sent as a paged list with pull-to-refresh. GetSendTask
 * fetches one page in the background using pageIndex and pageSize. Its onPostExecute appends the
 * rows to taskList, or replaces them when isRefreshing is set, and then refreshUi recomputes
 * loadState and the footer text. Pull-to-refresh, the two registered broadcast actions and an OK
 * result from the detail screen all go through onRefresh, which goes back to page one. Scrolling
 * to the footer while loadState is 1 requests the next page.
 */
package com.bramero.vwechat.ui.im.work;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MySendTaskActivity extends BaseTaskActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {
    private TextView footerMoreText;
    private PullToRefreshListView listView;
    private SendTaskAdapter adapter;
    private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
    /**
     * One-based page number sent with the next request. The scroll listener increments it,
     * onRefresh resets it to 1, and resetAfterFailedLoad recomputes it from the rows already held.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private boolean isRefreshing = false;
    private View footerView;
    private ProgressBar footerProgress;
    /**
     * Footer state set by refreshUi: 1 means the last page came back full, so more may exist; 3
     * means the list is complete; 4 means it is empty. Only 1 lets the scroll listener fetch
     * another page.
     */
    private int loadState;
    private LoadingDialog loadingDialog5;
    /**
     * Suppresses the "all data loaded" toast until the first successful response has been handled.
     */
    private boolean isFirstLoad = true;
    private ACache cache4;
    /**
     * The "no tasks" footer is kept in a field so that refreshUi can remove it before adding
     * another, which leaves at most one attached.
     */
    private View emptyFooterView;

    /**
     * Any broadcast matching the filter restarts the list from page one.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };
    private IntentFilter filter = new IntentFilter();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onItemClick uses for the task detail screen. An OK result
        // there reloads the list, because the task may have changed.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MySendTaskActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_task);
        // The receiver is registered here and unregistered in onDestroy, so refreshes only arrive
        // while the activity exists.
        filter.addAction("new_task_action");
        filter.addAction("end_task_action");
        this.registerReceiver(refreshReceiver, filter);
        initViews();
        setupListeners();
        // The dialog stays up until the first GetSendTask reaches onPostExecute, which dismisses
        // it whatever the outcome.
        loadingDialog5.show();
        new GetSendTask().execute();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        position -= 1;
        // position 0 is the pull-to-refresh header
        if (position < this.taskList.size() && position >= 0) {
            Intent intent = new Intent(MySendTaskActivity.this, TaskDetail1Activity.class);
            intent.putExtra("TaskInfo", this.taskList.get(position));
            startActivityForResult(intent, 1);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // Setting isRefreshing makes onPostExecute clear the old rows, but only after a usable
        // response arrives.
        this.pageIndex = 1;
        isRefreshing = true;
        new GetSendTask().execute();
    }


    private void initViews() {
        loadingDialog5 = new LoadingDialog(MySendTaskActivity.this, R.style.dialogNeed, "正在努力加载.....");
        cache4 = ACache.get(this);
        listView = (PullToRefreshListView) findViewById(R.id.my_send_task_lv);
    }

    private void setupListeners() {
        footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MySendTaskActivity.this);
                // The row id is used as the index into taskList rather than the list position. A
                // negative id returns before any dialog is built.
                final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
                if (position < 0)
                    return;
                builder.setTitle(MySendTaskActivity.this.taskList.get(position).getTitle());
                // Splitting a string without a separator yields a one-element array, so the dialog
                // offers a single choice that opens the reply situation for the pressed task.
                builder.setItems("查看回执".split(";"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setClass(MySendTaskActivity.this, ReplySituationActivity.class);
                        i.putExtra("TaskInfo", taskList.get(position));
                        MySendTaskActivity.this.startActivity(i);
                    }

                });
                builder.create().show();

            }

        });
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll events are forwarded so the pull-to-refresh list can still track its own
                // header.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                // With no rows the only footer is the empty notice, so no paging is attempted.
                if (taskList.size() == 0)
                    return;
                boolean isLastRow = false;
                try {
                    // The footer is the last row, so it being the last visible position means the
                    // user has scrolled to the bottom. Any exception from the lookup simply leaves
                    // isLastRow false.
                    isLastRow = ((view.getPositionForView(footerView) == view.getLastVisiblePosition()) ? true : false);
                } catch (Exception e) {
                }
                // A visible footer progress bar marks a page fetch in flight. refreshUi and
                // resetAfterFailedLoad hide it again, so only one load-more request runs at a
                // time.
                if (footerProgress.getVisibility() == View.GONE && isLastRow && loadState == 1) {
                    footerMoreText.setText(R.string.load_ing);
                    footerProgress.setVisibility(View.VISIBLE);
                    pageIndex++;
                    new GetSendTask().execute();
                }
            }
        });
    }

    private void refreshUi() {
        // The earlier "no tasks" footer is removed first, so a reload never stacks two empty
        // notices.
        if (emptyFooterView != null)
            listView.removeFooterView(emptyFooterView);
        if (taskList.size() == 0) {
            emptyFooterView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
            ((TextView) emptyFooterView.findViewById(R.id.listview_foot_more)).setText("你还没创建新任务");
            ((TextView) emptyFooterView.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            listView.addFooterView(emptyFooterView);
            footerMoreText.setVisibility(View.GONE);
        } else {
            // Once there is at least one task, the layout's flag text is hidden.
            findViewById(R.id.send_task_flag_tv).setVisibility(View.GONE);
            if (emptyFooterView != null)
                listView.removeFooterView(emptyFooterView);
            footerMoreText.setVisibility(View.VISIBLE);
        }
        // refreshUi is only reached after onPostExecute has cleared isRefreshing. A new adapter is
        // therefore created only while adapter is still null; later loads notify the existing one,
        // which wraps the same taskList.
        if (adapter != null && !isRefreshing) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SendTaskAdapter(this, taskList);
            listView.setAdapter(adapter);
        }
        listView.completeRefreshWithTime(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        // Example with pageSize 15 and pageIndex 2: 22 rows is fewer than 30, so loadState becomes
        // 3; exactly 30 rows gives 1. A count above pageSize * pageIndex matches no branch, and
        // loadState keeps its previous value.
        if (taskList.size() == 0) {
            loadState = 4;
            footerMoreText.setText(R.string.load_empty);
        } else if (taskList.size() < pageSize * pageIndex) {
            loadState = 3;
            adapter.notifyDataSetChanged();
            footerMoreText.setText(R.string.load_full);
        } else if (taskList.size() == pageSize * pageIndex) {
            loadState = 1;
            adapter.notifyDataSetChanged();
            footerMoreText.setText(R.string.load_more);
        }
        footerProgress.setVisibility(View.GONE);
    }

    private void resetAfterFailedLoad() {
        // pageIndex is still the failed page here. Above 1 the failure came from load-more, so the
        // footer offers "load more" again. loadState is left unchanged, so the next scroll to the
        // bottom can retry.
        if (pageIndex > 1) {
            footerMoreText.setText(R.string.load_more);
        }
        // The rows kept on screen decide the page, so a failed refresh does not clear them later.
        pageIndex = Math.max(1, (taskList.size() + pageSize - 1) / pageSize);
        isRefreshing = false;
        footerProgress.setVisibility(View.GONE);
        listView.completeRefreshWithTime(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call with the instrumentation agent's begin and
        // end hooks and adds no behaviour of its own.
        NBSAppInstrumentation.activityRestartBeginIns(MySendTaskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MySendTaskActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MySendTaskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MySendTaskActivity.class.getName());
        super.onStop();
    }

    class GetSendTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> requestBody = null;
            String content = "";
            // Every fetch first clears the reminder of kind "3" and broadcasts locally so that
            // listeners can update their warning badge.
            WorkRemindModel.clearRemind("3");
            Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            requestBody = new HashMap<String, String>();
            requestBody.put("fromUserId", LoginUtil.getMemberID());
            requestBody.put("status", "0");
            // pageIndex and pageSize are read when the background work runs, so the increment made
            // by the scroll listener is already included.
            requestBody.put("pageIndex", pageIndex + "");
            requestBody.put("pageSize", pageSize + "");
            content = HttpUtil.getInstance().requestNormal(requestBody, "1502");

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog5 != null) {
                loadingDialog5.dismiss();
            }
            // checkNetwork is inherited. When it fails, the response is ignored and the existing
            // rows stay.
            if (!checkNetwork(MySendTaskActivity.this)) {
                resetAfterFailedLoad();
                return;
            }
            if (result == null) {
                Toast.makeText(MySendTaskActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                resetAfterFailedLoad();
            } else if (result.equals("offline")) {
                showOfflineToast(MySendTaskActivity.this);
                resetAfterFailedLoad();
            } else {
                // The old rows are cleared only once a usable response arrives. On a null or
                // offline result the list is kept and resetAfterFailedLoad ends the refresh.
                if (isRefreshing) {
                    taskList.clear();
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // The response_body field holds JSON encoded as a string, so it is parsed a
                    // second time before sendTaskList is read.
                    String res = response.getString("response_body");
                    JSONObject response_body = new JSONObject(res);
                    JSONArray resultList = response_body.getJSONArray("sendTaskList");
                    for (int i = 0; i < resultList.length(); i++) {
                    JSONObject taskJson = resultList.getJSONObject(i);
   TaskInfo info = (TaskInfo) ParseJSONTools.getInstance().parseObject("", taskJson, TaskInfo.class);
   // Every row fetched here is marked with list type and subject "0" before it is added.
   info.setListType("0");
   info.setSubject("0");
                        taskList.add(info);
                    }

                    // Example with pageIndex 2: 22 rows leaves 22 % 30 = 22, so the end-of-data
                    // toast appears, while exactly 30 rows does not show it. An empty list always
                    // counts as the end.
                    if (taskList.size() % (pageSize * pageIndex) != 0 || taskList.size() == 0) {
                        if (!isFirstLoad)
                            Toast.makeText(MySendTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // If parsing fails, the rows added before the failure stay in taskList. On a
                    // refresh the old rows were already cleared, so the list may end up partial or
                    // empty. The flags are still reset and refreshUi still runs.
                    e.printStackTrace();
                }
                isFirstLoad = false;
                isRefreshing = false;
                refreshUi();
            }
        }

    }


}
