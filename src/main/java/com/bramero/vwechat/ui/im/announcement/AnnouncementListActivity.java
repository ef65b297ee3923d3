/*
 * Shows a paged, searchable list of announcements and opens the one tapped in a detail browser.
 * Every load goes through findCircleAsync, whose action code picks the kind of load: 1 for a
 * query, search or retry, 2 for a pull refresh, 3 for the next page. The task posts the request,
 * parses the rows and sends a Message to the list handler, which sets the footer text and the list
 * view's tag. It then appends the rows to list, and onPostExecute copies list into cloneList for
 * the adapter. pageIndex, refresh, refreshFlag and the list view's tag carry state between scroll
 * events, the background task and the handler.
 */
package com.bramero.vwechat.ui.im.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.webUtils.WebLibraryInit;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@NBSInstrumented
public class AnnouncementListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, SearchListener {
    /**
     * Rows collected across the loaded pages. It is cleared and appended to on the task's
     * background thread, so it is never handed to the adapter directly.
     */
    private ArrayList<AnnounceInfoVo> list = new ArrayList<AnnounceInfoVo>();
    /**
     * Copy of list that the adapter shows and onItemClick indexes into. It is replaced only when a
     * load returns rows.
     */
    private ArrayList<AnnounceInfoVo> cloneList = new ArrayList<AnnounceInfoVo>();
    /**
     * True while a pull refresh is running. It blocks a second refresh and any next-page load
     * until onPostExecute of the refresh task resets it.
     */
    private boolean refresh = false;
    /**
     * Set by the background task from the action code. The handler changes the footer only when it
     * is "0" or "2", so a pull refresh leaves the footer text alone.
     */
    private String refreshFlag = "0";//0-正常查询  1-刷新  2-footer
    /**
     * The handler compares each page's row count with this value. For example, 10 rows means more
     * may follow and 7 rows means the last page was reached. The request itself sends a literal
     * 10.
     */
    final int pageSize = 10;
    /**
     * One-based page to request. It goes up before a next-page load and steps back when that load
     * fails.
     */
    private int pageIndex = 1;
    private TextViewHighLightUtil highLightUtil = new TextViewHighLightUtil();
    private CommonSearchLayout searchLayout;
    private ACache cache;
    private AnnouncementListAdapter adapter;
    private TextView tv_noresult;
    private PullToRefreshListView lvNews;
    private RelativeLayout loadLayout;
    private View lvNews_footer;
    private TextView lvNews_foot_more;
    private ProgressBar lvNews_foot_progress;
    private Handler lvNewsHandler;
    public TextView titleTv;
    private String JSHStatus = "";
    private int flag = 0;
    private Button commendRetryBtn;
    public int screen_width = 480;
    private AnnounceInfoVo businessInfo;
    private String userAccount;
    private String JSHStatusMsg;
    private LinearLayout queryBtn;
    protected InputMethodManager imm;
    private SwipeRefreshLayout swipeRefresh;//下拉刷新
    public NBSTraceUnit _nbs_trace;

    /**
     * Clones list so the adapter gets its own ArrayList instance, separate from the one the
     * background task clears and appends to. The adapter is created on the first non-empty fill
     * and reused afterwards. An empty list changes nothing here, because onPostExecute empties the
     * adapter itself in that case.
     */
    private void fillToAdapter() {
        cloneList = (ArrayList<AnnounceInfoVo>) list.clone();
        if (cloneList != null && cloneList.size() > 0) {
            if (adapter == null) {
                adapter = new AnnouncementListAdapter(this, cloneList);
                adapter.setHighlighter(highLightUtil);
                lvNews.setAdapter(adapter);
            } else {
                adapter.setInterestCircleInfoList(cloneList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list view's tag records the footer state: 1 means more can be loaded (or a retry is
     * possible), 2 means loading, 3 means all rows are loaded and 4 means no data. msg.what holds
     * the row count, or -1 for an exception or -2 for no network. msg.arg1 carries the action
     * code.
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more, final ProgressBar progress, final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == -2) {
                    Toast.makeText(AnnouncementListActivity.this, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
                    // A failed next-page load steps pageIndex back and returns the tag to 1, so
                    // scrolling to the end asks for the same page again.
                    if (msg.arg1 == 3) {
                        pageIndex--;
                        lv.setTag(1);
                        more.setText(R.string.load_error);
                    }
                } else if (msg.what >= 0) {
                    //操作加载到的数据
                    handleLvData(msg.what, msg.obj, msg.arg1);
                    // For example, with pageSize 10, a normal or next-page load of 0 rows sets tag
                    // 4, 7 rows sets tag 3 and 10 rows sets tag 1. None of these branches runs for
                    // a pull refresh.
                    if ("2".equals(refreshFlag) || "0".equals(refreshFlag)) {
                        if (msg.what == 0) {
                            lv.setTag(4);//无数据
                            more.setText(R.string.load_empty);
                        } else if (msg.what < pageSize) {
                            lv.setTag(3);//已加载全部数据
                            more.setText(R.string.load_full);
                        } else if (msg.what == pageSize) {//说明还有数据
                            lv.setTag(1);
                            more.setText(R.string.load_more);
                        }
                    }
                } else if (msg.what == -1) {
                    lv.setTag(1);
                    more.setText(R.string.load_error);
                    if (msg.arg1 == 3) {
                        pageIndex--;
                    }
                }
                // Uses the adapter captured when this handler was built. A handler built before
                // the first fill holds null, and then this check is skipped.
                if (adapter != null && adapter.getCount() == 0) {
                    lv.setTag(4);//无数据
                    more.setText(R.string.load_empty);
                }
                progress.setVisibility(View.GONE);
                // Only a pull refresh (action 2) stamps the header with the current time and
                // scrolls back to the top row.
                if (msg.arg1 == 2) {//刷新才重置时间
                    //设置刷新后的上次更新时间
                    lv.completeRefreshWithTime(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    lv.setSelection(0);
                }
            }

        };
    }

    private void handleLvData(int what, Object obj, int objType) {
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AnnouncementListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The footer is added here, before fillToAdapter sets an adapter, which older ListView
     * versions require. The footer's text and progress bar are what the handler updates.
     */
    public void initviewcontrol() {
        queryBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        queryBtn.setVisibility(View.INVISIBLE);
        titleTv = (TextView) findViewById(R.id.a_topbar_title_text);
        titleTv.setText("公告通知");
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        commendRetryBtn = (Button) findViewById(R.id.retry_btn);
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
        lvNews = (PullToRefreshListView) findViewById(R.id.announcementListView);
        lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvNews_foot_more = (TextView) lvNews_footer.findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = (ProgressBar) lvNews_footer.findViewById(R.id.listview_foot_progress);
        lvNews.addFooterView(lvNews_footer, null, true);
        lvNews.setFooterDividersEnabled(false);
        lvNews.setHeaderDividersEnabled(false);
        searchLayout.setSearchListener(this);
        searchLayout.setSearchAction(1);
    }

    /**
     * 查询框结束搜索监听
     */
    @Override
    public void onClear() {
        try {
            // Clearing the search box reloads the list from page 1 with whatever text the search
            // layout now holds, as a search does (the load empties the list first).
            pageIndex = 1;
            // This builds a new handler and replaces lvNewsHandler, so the loads after it also
            // report to the new one.
            initFrameListViewData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.a_topbar_left_btn://返回按钮
                // Hides the soft keyboard opened by the search box before the activity closes.
                imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
                finish();
                break;
            case R.id.retry_btn:
                try {
                    // A retry reloads as action 1 with the current pageIndex, which is not reset
                    // first.
                    loadLvNewsData(lvNewsHandler, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AnnouncementListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_list);
        // The order matters: the views must be found before listeners are attached, and both must
        // be in place before the first load builds its handler from lvNews and the footer views.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
        cache = ACache.get(this);
        initviewcontrol();
        setListener();
        initFrameListViewData();
        updateGGList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setListener() {
        commendRetryBtn.setOnClickListener(this);
        lvNews.setOnItemClickListener(this);
        lvNews.setOnScrollListener(this);
        lvNews.setOnRefreshListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initFrameListViewData() {
        // The handler keeps references to the views and the adapter as they are at this moment.
        lvNewsHandler = getLvHandler(lvNews, adapter, lvNews_foot_more, lvNews_foot_progress, pageSize);
        loadLvNewsData(lvNewsHandler, 1);
    }

    /**
     * 加载列表数据
     *
     * @param handler
     *            Handler
     * @param what
     *            int
     */
    private void loadLvNewsData(Handler handler, int what) {
        new findCircleAsync(handler, what).execute();
    }

    /**
     * 获取公告列表
     */
    class findCircleAsync extends AsyncTask<Object, Integer, ArrayList<AnnounceInfoVo>> {

        Handler handler = null;
        int action = -1;

        public findCircleAsync(Handler handler, int action) {
            this.handler = handler;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // A refresh or next-page load has its own indicator (the pull header or the footer
            // progress bar), so the full-screen loading layout is shown only for action 1.
            if (action == 2 || action == 3) {
                loadLayout.setVisibility(View.GONE);
            } else {
                loadLayout.setVisibility(View.VISIBLE);
            }
            commendRetryBtn.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AnnounceInfoVo> doInBackground(Object... params) {
            Message msg = new Message();
            ArrayList<AnnounceInfoVo> newAnnouncementlist = new ArrayList<>();
            try {
                HashMap<String, String> propertyList= new HashMap<String, String>();
                // The current search box text filters the query, so a retry or next page keeps the
                // active search.
                String content = StringUtils.defaultIfEmpty("" + searchLayout.getText());
                // Action codes: 1 is a normal query or search, 2 is a pull refresh, 3 loads the
                // next page. Only a refresh resets pageIndex here; a refresh and a query or search
                // empty the accumulated list here, after the loads before them.
                if (action == 2) {
                    refreshFlag = "1";
                    pageIndex = 1;
                    list.clear();
                } else if (action == 3) {
                    refreshFlag = "2";
                } else {
                    refreshFlag = "0";
                    list.clear();
                }
                propertyList.put("userName",LoginUtil.getMemberID(AnnouncementListActivity.this));
                propertyList.put( "content", content);
                propertyList.put("pageIndex",
                        String.valueOf(pageIndex));//当前页
                propertyList.put("pageSize",
                        String.valueOf(10));//每页多少条
                // The request carries the member ID, search text, page index and page size. A null
                // response leaves no rows, and the Message then reports 0.
                final String JsonStr = HttpUtil.getInstance().requestAES(propertyList,
                        "2001");
                if (null != JsonStr) {
                    JSONObject jsonObject = JSON.parseObject(JsonStr);
                    if (null != jsonObject) {
                        JSHStatusMsg = jsonObject.getString("response_desc");
                        JSHStatus = jsonObject.getString("response_code");
                        // A missing response_body or a parse failure throws, and the catch below
                        // reports -1 with the exception as msg.obj.
                        JSONObject body = JSON.parseObject(jsonObject.getString("response_body"));
                        JSONArray Agreedtask = JSON.parseArray(body.getString("announcementInfoList"));
                        if (null != Agreedtask && Agreedtask.size() > 0) {
                            newAnnouncementlist.clear();
                            for (int j = 0; j < Agreedtask.size(); j++) {
                                final String AgreedtaskStr = Agreedtask.getString(j);
                                if (!StringUtils.isEmpty(AgreedtaskStr)) {
                                    // businessInfo is overwritten for each row. Blank entries in
                                    // the array are skipped.
                                    businessInfo = new AnnounceInfoVo();
                                    businessInfo = JSON.parseObject(AgreedtaskStr,
                                            AnnounceInfoVo.class); //对应的业务bean
                                    newAnnouncementlist.add(businessInfo);
                                }
                            }
                        } else {
                            // An empty or absent array also clears list, including on a next-page
                            // load. The adapter keeps showing cloneList until the next non-empty
                            // fill.
                            list.clear();
                        }
                    }
                }

                msg.what = newAnnouncementlist.size();
                msg.obj = newAnnouncementlist;
                // Network availability is checked after the request, and it overrides the row
                // count with -2 even when rows were parsed. The rows are still appended below.
                if (!NetworkUtils.isAvailable(AnnouncementListActivity.this)) {
                    msg.what = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = -1;
                msg.obj = e;
            }
            msg.arg1 = action;
            // The Message is sent before the rows are appended to list. onPostExecute, which
            // copies list, runs after doInBackground returns.
            handler.sendMessage(msg);
            list.addAll(newAnnouncementlist);
            return newAnnouncementlist;
        }

        @Override
        protected void onPostExecute(ArrayList<AnnounceInfoVo> result) {
            loadLayout.setVisibility(View.GONE);
            if (action == 2) {
                refresh = false;// 解除刷新限制
            }
            // JSHStatus comes from the latest response's response_code. When it is "0000" and rows
            // came back, the adapter is refilled from list.
            if (JSHStatus.equals("0000")) {
                if (result != null && result.size() > 0) {
                    fillToAdapter();
                } else {
                    // An empty refresh, or an empty first page of any other load, shows the retry
                    // button and clears the adapter. An empty later page leaves the rows already
                    // shown, and the footer shows what the handler set.
                    if (action == 2) {
                        commendRetryBtn.setVisibility(View.VISIBLE);
                        if (detect(AnnouncementListActivity.this))
                            Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                        if (null != adapter) {
                            adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (pageIndex == 1) {
                            commendRetryBtn.setVisibility(View.VISIBLE);
                            if (detect(AnnouncementListActivity.this))
                                Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                            if (null != adapter) {
                                adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else {
                // A response_code other than "0000" takes the same empty-result path as above,
                // split between refresh and first page in the same way.
                if (action == 2) {
                    commendRetryBtn.setVisibility(View.VISIBLE);
                    if (detect(AnnouncementListActivity.this))
                        Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                    if (null != adapter) {
                        adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    if (pageIndex == 1) {
                        commendRetryBtn.setVisibility(View.VISIBLE);
                        if (detect(AnnouncementListActivity.this))
                            Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                        if (null != adapter) {
                            adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        switch (parent.getId()) {

            case R.id.announcementListView:
                // Row 0 of this list view and the footer are not announcements. The other rows map
                // to cloneList at position - 1, so position 3 opens cloneList.get(2).
                if (position == 0 || view == lvNews_footer) {
                    break;
                }
                if (cloneList != null && cloneList.size() > 0) {
                    AnnounceInfoVo info = cloneList.get(position - 1);
                    WebLibraryInit.getInstant();
                    Intent in = new Intent(AnnouncementListActivity.this, BulletinDetailBrowserActivity.class);
                    // The detail screen gets the announcement id and a file name built as id,
                    // underscore, version and ".html". For example, id 12 and version 3 give
                    // "12_3.html".
                    String fileName = info.getId() + "_" + info.getVersion() + ".html";
                    in.putExtra("id", info.getId());
                    in.putExtra("fileName", fileName);
                    in.putExtra("app_name", "公告详情");
                    startActivity(in);
                }
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // A pull refresh starts only once some rows are loaded and no other refresh is running.
        if (cloneList != null && cloneList.size() > 0) {
            if (!refresh) {
                refresh = true;
                loadLvNewsData(lvNewsHandler, 2);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The activity is registered as the list's scroll listener, so it passes each event on to
        // the pull-to-refresh view, which uses it for its own handling.
        lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        lvNews.onScrollStateChanged(view, scrollState);
        //数据为空--不用继续下面代码了
        if (cloneList.isEmpty()) {
            return;
        }
        //判断是否滚动到底部
        boolean scrollEnd = false;
        try {
            // The list counts as scrolled to the end when the footer is the last visible row. If
            // the footer position lookup throws, no load starts.
            if (view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        int lvDataState = 0;
        try {
            // A missing or non-numeric tag leaves the state at 0, and then no next-page load
            // starts.
            lvDataState = Integer.parseInt(lvNews.getTag().toString());
        } catch (Exception e) {
        }
        if (scrollEnd && lvDataState == 1) {
            if (!refresh) {
                // Setting the tag to 2 means later scroll events don't start the same load again.
                // The handler sets the tag again when the result arrives.
                lvNews.setTag(2);
                lvNews_foot_more.setText(R.string.load_ing);
                lvNews_foot_progress.setVisibility(View.VISIBLE);
                // The page number goes up before the request, so the task sends the next page. A
                // failed load steps it back in the handler.
                pageIndex++;//加载更多的时候，页数量要递增1
                loadLvNewsData(lvNewsHandler, 3);//这里就真正执行上拉加载的动作
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 查询框开始搜索监听
     */
    @Override
    public void onSearch(String key) {
        // The keyword goes to the highlighter before the load, so the rows the adapter shows mark
        // the matches.
        highLightUtil.setKeyword(key);
        try {
            // A new keyword starts again from page 1; the load empties the list first, so the
            // results are not appended to rows from the old query.
            pageIndex = 1;//重置页面索引
            loadLvNewsData(lvNewsHandler, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台清理多余的公告数据
     * */
    void updateGGList() {
        // Runs the cleanup off the main thread once per onCreate. Any exception it throws is
        // ignored.
        new AsyncTask<String, Integer, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                try {
                    GGUtil.deleteMoreGG();
                } catch (Exception ex) {
                }
                return null;
            }
        }.execute();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AnnouncementListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AnnouncementListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AnnouncementListActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onPause() {
        //清除公告的未读更新
        WorkRemindModel.clearRemind("2");
        //刷新列表
        Intent in = new Intent("com.bramero.vwechat.workCircleWarn");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        // hasNew is read after clearRemind, so the isHasNew flag in the broadcast already reflects
        // the cleared reminder.
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 21);
        boolean boo = WorkRemindModel.hasNew();
        intent.putExtra("isHasNew", boo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.onPause();
    }
}
