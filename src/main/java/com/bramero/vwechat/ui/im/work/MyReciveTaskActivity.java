/*
 * Shows the tasks the signed-in member has received as a paged, pull-to-refresh list with four
 * filter tabs. Every load goes through GetReciveTask, which posts request 1502 with the current
 * pageIndex, pageSize and readFilter. It then either appends to taskList or, when needReset is
 * set, replaces it, and calls updateList to redraw the list and footer. Tab clicks,
 * pull-to-refresh, scrolling to the footer and a RESULT_OK return from the detail screen all start
 * loads after adjusting pageIndex and needReset. Opening an item whose status is "0" also starts
 * ReadTask, which reports it read and sets its status to "1".
 */
package com.bramero.vwechat.ui.im.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.bramero.vwechat.ui.im.adapter.ReciveTaskAdapter;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.ParseJSONTools;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 任务——我收到的任务
 */
@NBSInstrumented
public class MyReciveTaskActivity extends BaseTaskActivity implements PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {


    private LoadingDialog loadingDialog;
    private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();

    private ReciveTaskAdapter adapter;
    /**
     * Items per page; together with pageIndex it gives the expected row count pageSize *
     * pageIndex, which updateList uses to decide whether more pages may exist.
     */
    private int pageSize = 15;
    /**
     * 1-based page last requested; reset to 1 by refresh and tab changes, incremented by the
     * scroll listener, and recomputed by onLoadFailed.
     */
    private int pageIndex = 1;
    //是否重新排列列表
    private boolean needReset = false;

    private ACache cache;

    private PullToRefreshListView listView;
    private TextView default_tv_tag, unread_tv_tag, read_tv_tag, done_tv_tag;
    private ArrayList<TextView> tvTagList = new ArrayList<TextView>(4);
    /**
     * Footer that is added only while taskList is empty; the reference is kept so the next
     * updateList can remove it.
     */
    private View emptyFootView;
    /**
     * Permanent "more" footer; the scroll listener compares its position with the last visible row
     * to detect the end of the list.
     */
    private View footView;
    private ProgressBar listview_foot_progress;
    private TextView listview_foot_more;
    /**
     * Footer state set by updateList: 1 means the last page was full, 3 means a short page, 4
     * means no rows; only 1 lets the scroll listener load another page.
     */
    private int loadState;
    /**
     * Suppresses the "all loaded" toast after the very first response.
     */
    private boolean isFirstLoad = true;
    /**
     * Value sent as hasRead; -1 omits the parameter, otherwise it is the tab index minus one, as
     * set by highlightTab.
     */
    private int readFilter = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onItemClick uses for the detail screen; a RESULT_OK return
        // reloads from the first page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each tab click highlights the tab, which also sets readFilter, and reloads page one with
        // needReset so the old rows are replaced; unlike selectTab, no loading dialog is shown.
        switch (v.getId()) {
            case R.id.default_tv_tag:
                highlightTab(0);
                pageIndex = 1;
                needReset = true;
                new GetReciveTask().execute();
                break;
            case R.id.unread_tv_tag:
                highlightTab(1);
                pageIndex = 1;
                needReset = true;
                new GetReciveTask().execute();
                break;
            case R.id.read_tv_tag:
                highlightTab(2);
                pageIndex = 1;
                needReset = true;
                new GetReciveTask().execute();
                break;
            case R.id.done_tv_tag:
                highlightTab(3);
                pageIndex = 1;
                needReset = true;
                new GetReciveTask().execute();
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyReciveTaskActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recive_task);
        // initData must run first because it finds listView and creates loadingDialog, which
        // setupViews and the show call below use; setupViews in turn assigns the tab views that
        // bindTabClicks needs.
        initData();
        setupViews();
        bindTabClicks(); // 绑定tab标签点击事件
        loadingDialog.show();
        // The first load runs with readFilter -1, so no hasRead filter is sent, and no tab has
        // been highlighted by code yet.
        new GetReciveTask().execute();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // 列表头部占据第一个位置
        position--;
        // Rejects the header, which is now -1, and footers, whose positions fall past the data.
        if (position >= 0 && position < taskList.size()) {
            TaskInfo taskInfo = taskList.get(position);
            Intent intent = new Intent();
            intent.setClass(this, TaskDetail1Activity.class);
            intent.putExtra("TaskInfo", taskInfo);
            startActivityForResult(intent, 1);
            //未读任务标记为已读
            if (taskInfo != null && StringUtils.isNotEmpty(taskInfo.getStatus()) && taskList.get(position).getStatus().equals("0")) {
                new ReadTask(taskInfo).execute(position);
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 100 tells the caller this screen was left with Back; the key event still
            // goes to super afterwards.
            setResult(100, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // 手动刷新
        pageIndex = 1;
        // needReset makes GetReciveTask clear taskList once a response arrives and makes
        // updateList build a new adapter.
        needReset = true;
        new GetReciveTask().execute();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        cache = ACache.get(this);
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        listView = (PullToRefreshListView) findViewById(R.id.my_recive_task_lv);
        listView.setOnItemClickListener(this);
    }

    /**
     * 绑定tag按钮的点击事件
     */
    private void bindTabClicks() {
        default_tv_tag.setOnClickListener(this);
        unread_tv_tag.setOnClickListener(this);
        read_tv_tag.setOnClickListener(this);
        done_tv_tag.setOnClickListener(this);
    }

    private void setupViews() {
        footView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
        listview_foot_more = (TextView) footView.findViewById(R.id.listview_foot_more);
        listview_foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
        //添加列表尾部视图：“更多”按钮
        listView.addFooterView(footView);
        listView.setOnRefreshListener(this);

        // 消息列表长按事件
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MyReciveTaskActivity.this);
                // The row id from the context-menu info is used directly as an index into
                // taskList; any id outside 0 to size-1 ends the callback with no dialog.
                final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
                if (position < 0 || position >= taskList.size())
                    return;
                builder.setTitle(taskList.get(position).getTitle());
                String[] items;
                // Splitting on ";" yields a one-item menu, so the click handler ignores which and
                // always opens the reply screen for this row.
                items = "查看回执".split(";");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(MyReciveTaskActivity.this, ReplySituationActivity.class);
                        intent.putExtra("TaskInfo", (Serializable) taskList.get(position));
                        startActivity(intent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        //添加列表滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Forwarding keeps the pull-to-refresh view's own scroll handling working
                // alongside this listener.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                if (taskList.size() == 0)
                    return;
                boolean scrollEnd = false;
                try {
                    // Any exception from this lookup just counts as not being at the end.
                    if (view.getPositionForView(footView) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                // Loads the next page only when the footer progress bar is hidden (no page load
                // running), the footer is the last visible row and the last page was full. For
                // example, with 15 rows on page 1, loadState is 1, so reaching the footer sets
                // pageIndex to 2 and requests the next 15.
                if (listview_foot_progress.getVisibility() == View.GONE && scrollEnd && loadState == 1) {
                    //修改“更多”为“正在加载...”，显示加载进度条
                    listview_foot_more.setText(R.string.load_ing);
                    listview_foot_progress.setVisibility(View.VISIBLE);
                    pageIndex++;
                    new GetReciveTask().execute();
                }
            }
        });

        default_tv_tag = (TextView) findViewById(R.id.default_tv_tag);
        unread_tv_tag = (TextView) findViewById(R.id.unread_tv_tag);
        read_tv_tag = (TextView) findViewById(R.id.read_tv_tag);
        done_tv_tag = (TextView) findViewById(R.id.done_tv_tag);

        // List order must match tab indices 0 to 3, which highlightTab and readFilter rely on.
        tvTagList.add(default_tv_tag);
        tvTagList.add(unread_tv_tag);
        tvTagList.add(read_tv_tag);
        tvTagList.add(done_tv_tag);
    }


    /**
     * 任务列表信息加载完成之后更新列表界面
     */
    private void updateList() {
        //如果有底部视图，则移除
        if (null != emptyFootView) {
            listView.removeFooterView(emptyFootView);
        }
        //当数据为空时：设置列表底部为：没有收到新任务
        if (taskList.size() == 0) {
            emptyFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
            ((TextView) emptyFootView.findViewById(R.id.listview_foot_more)).setText("没有收到新任务");
            ((TextView) emptyFootView.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            //添加脚视图
            listView.addFooterView(emptyFootView);
            listview_foot_more.setVisibility(View.GONE);
        } else {
            if (null != emptyFootView) {
                listView.removeFooterView(emptyFootView);
            }

            listview_foot_more.setVisibility(View.VISIBLE);
        }

        // A reset rebuilds the adapter from the current taskList; otherwise the existing adapter
        // only redraws.
        if (adapter == null || needReset) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            adapter = new ReciveTaskAdapter(this, taskList, width);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        listView.completeRefreshWithTime(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        // Compares the row count with pageSize * pageIndex. With pageSize 15 and pageIndex 2, 30
        // rows gives 1 (more may exist), 22 gives 3 and 0 gives 4. A count above 30 matches no
        // branch and leaves loadState unchanged.
        if (taskList.size() == 0) {
            loadState = 4;
            //没有数据，更新为“加载完毕...”
            listview_foot_more.setText(R.string.load_empty);

        } else if (taskList.size() < pageSize * pageIndex) {
            loadState = 3;
            adapter.notifyDataSetChanged();
            listview_foot_more.setText(R.string.load_full);

        } else if (taskList.size() == pageSize * pageIndex) {
            loadState = 1;
            adapter.notifyDataSetChanged();
            listview_foot_more.setText(R.string.load_more);

        }

        //隐藏进度条
        listview_foot_progress.setVisibility(View.GONE);
        if (null != loadingDialog)
            loadingDialog.dismiss();
    }

    private void onLoadFailed() {
        // Rolls pageIndex back to the number of pages already held, rounded up and at least 1, so
        // a failed next-page request can be retried: 30 rows gives 2, 31 gives 3 and 0 gives 1.
        pageIndex = Math.max(1, (taskList.size() + pageSize - 1) / pageSize);
        updateList();
        // Cleared only after updateList, so a failed reset still rebuilds the adapter.
        needReset = false;
    }


    /**
     * 切换tab,重新赋值
     */
    public void selectTab(int index) {
        // Same reload as a tab click, but the loading dialog is shown until the response arrives.
        highlightTab(index); // 设置选中的背景颜色
        pageIndex = 1;
        needReset = true;
        loadingDialog.show();
        new GetReciveTask().execute();
    }

    /**
     * 切换标签时，更新各标签的背景颜色
     */
    @SuppressLint("ResourceAsColor")
    private void highlightTab(int index) {
        // Tab 0 maps to -1 (no hasRead filter), and tabs 1 to 3 map to 0, 1 and 2.
        readFilter = index - 1;
        for (int i = 0; i < tvTagList.size(); i++) {
            if (index == i) {
                tvTagList.get(i).setBackgroundColor(getResources().getColor(R.color.me_customermanager_tab_end));
                tvTagList.get(i).setClickable(false); // 已选中的不可点击
            } else {
                tvTagList.get(i).setBackgroundColor(
                        getResources().getColor(R.color.me_customermanager_tab_before));
                tvTagList.get(i).setClickable(true);
            }
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyReciveTaskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyReciveTaskActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyReciveTaskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyReciveTaskActivity.class.getName());
        super.onStop();
    }

    /*
     * 异步请求，加载收到的任务数据
     */
    class GetReciveTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            //消除任务消息
            WorkRemindModel.removeRemind("3");
            // Every load, including next-page loads, first clears reminder type "3" and then sends
            // a local broadcast with this action.
            Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Map<String, String> map = new HashMap<>();
            map.put("toUserId", LoginUtil.getMemberID());
            // pageIndex and readFilter are read here on the background thread, so the request uses
            // the values at the moment the task runs.
            map.put("pageIndex", "" + pageIndex);
            map.put("pageSize", "" + pageSize);
            map.put("status", "0");
            if (-1 != readFilter)
                map.put("hasRead", "" + readFilter);
            // Request "1502" is sent with status "0" and the current member as toUserId; the
            // result may be null or "offline", and onPostExecute checks for both.
            String result = HttpUtil.getInstance().requestNormal(map, "1502");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            // Each failure path goes through onLoadFailed before taskList is touched, so a failed
            // refresh keeps the rows already shown.
            if (!checkNetwork(MyReciveTaskActivity.this)) {
                onLoadFailed();
                return;
            }
            if (result == null) {
                Toast.makeText(MyReciveTaskActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                onLoadFailed();
                return;
            }
            if (result.equals("offline")) {
                showOfflineToast(MyReciveTaskActivity.this);
                onLoadFailed();
                return;
            }
            // Clearing waits until a usable response has arrived, so a reset replaces the rows
            // only when there is something to parse.
            if (needReset) {
                taskList.clear();
            }
            try {
                JSONObject response = new JSONObject(result);

                if ("0000".equals(response.getString("response_code"))) {
                    // response_body holds JSON as a string, so it is parsed a second time; the
                    // items are under sendTaskList.
                    JSONObject response_body = new JSONObject(response.getString("response_body"));
                    JSONArray array = response_body.getJSONArray("sendTaskList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        TaskInfo taskInfo;
                        try {
                            // A row that fails to parse is skipped, and the remaining rows are
                            // still added.
                            taskInfo = (TaskInfo) ParseJSONTools.getInstance().parseObject("", object,
                                    TaskInfo.class);
                            // Every received item is tagged with list type "1" and subject "0"
                            // before it is stored.
                            taskInfo.setListType("1");
                            taskInfo.setSubject("0");
                            taskList.add(taskInfo);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A non-"0000" code or a JSON error still reaches updateList below, so the
                    // footer and refresh header are reset; rows added before a mid-array error
                    // stay in the list.
                    Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
            }
            //列表信息加载完成之后更新列表界面
            updateList();
            // Shows "all loaded" after the first load when the count is not a multiple of pageSize
            // * pageIndex or is zero: with pageIndex 2, 30 rows shows nothing, while 25 rows shows
            // the toast.
            if ((taskList.size() % (pageSize * pageIndex) != 0 || taskList.size() == 0) && !isFirstLoad)
                Toast.makeText(MyReciveTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
            isFirstLoad = false;
            // Cleared last so that updateList above still sees the reset.
            needReset = false;
        }
    }


    /**
     * Reports one task as read with request "1507" and, on a "0000" reply, sets that TaskInfo's
     * status to "1" in place.
     */
    class ReadTask extends AsyncTask<Integer, Integer, String> {
        private int position;
        private final TaskInfo taskInfo;

        ReadTask(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        protected String doInBackground(Integer... params) {
            position = params[0];
            Map<String, String> map = new HashMap<>();
            map.put("fromUserId", LoginUtil.getMemberID());
            // The task is captured on the UI thread at click time, so a reload of the list since
            // then does not change which task is marked. A missing task returns "", which
            // onPostExecute ignores.
            if (taskInfo != null) {
                map.put("sendTaskId", taskInfo.getId());
                String result = HttpUtil.getInstance().requestNormal(map, "1507");
                return result;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !"".equals(result)) {
                // An "offline" reply leaves the status unchanged, as do null and empty results.
                if (result.equals("offline")) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    if ("0000".equals(response.getString("response_code"))) {
                        taskInfo.setStatus("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
