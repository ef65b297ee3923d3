/*
 * Shows the signed-in member's work-circle reply messages: new ones are read once from the cache,
 * and older ones are paged in from a stored history list. onCreate builds the views and listeners,
 * then calls loadNewMessages, whose background task parses the cached new-message JSON into
 * newMsgs and posts message 0 so the handler installs the adapter. A footer tap or a scroll to the
 * footer calls loadHistory, which fills historyMsgs on a worker thread and posts message 1. The
 * handler then merges both lists into the adapter and sets loadState and the footer. Leaving by
 * the back button or back key appends the new-message JSON to the history key, so those messages
 * show as history next time.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.model.WorkCircleReply;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.model.WorkCircleMsg;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
/**
 * 消息盒子-->工作圈消息
 *
 */
public class WorkCircleMsgInfoActivity extends BaseActivity {
    private LinearLayout leftButton;//返回
    LinearLayout rightButton; //清空
    private PullToRefreshListView listView;
    private WorkCircleMsgAdapter adapter;
    private ACache cache;
    private List<WorkCircleMsg> newMsgs = new ArrayList<>();//新消息
    private List<WorkCircleMsg> historyMsgs = new ArrayList<>();//历史消息
    private View footerView;// 底部的加载布局
    private TextView footerText;//加载更多
    private ProgressBar footerProgress;
    /**
     * The listeners read only two values: in state 0 a tap on the footer loads the first 10
     * history items, and in state 1 scrolling the footer into view loads 10 more.
     */
    private int loadState;// 加载状态：0 可查看历史，1 可加载更多，3 已加载全部，4 无消息
    /**
     * The number of history items requested. It starts at 10 and each scroll load adds 10 (10, 20,
     * 30, ...), and loadHistory keeps the first pageSize items of the sorted history.
     */
    int pageSize = 10;
    /**
     * Created on the main thread, so posts from the background task and the history thread are
     * handled there. Code 0 arrives after new messages load; code 1 arrives after history loads or
     * after the list is cleared.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {//更新新消息
                // This is the only place the adapter is built, so the else branch needs message 0
                // to have been handled first.
                adapter = new WorkCircleMsgAdapter(WorkCircleMsgInfoActivity.this, newMsgs);
                listView.setAdapter(adapter);
                loadState = 0;
                footerText.setText("查看更早的消息...");
                footerProgress.setVisibility(View.GONE);
            } else {//更新新历史数据的消息
                // The adapter is given both lists on every update, so new messages stay on screen
                // alongside each history page.
                adapter.setMessagesMerged(newMsgs,historyMsgs);
                adapter.notifyDataSetChanged();

                if (msg.what == 1) {
                    //若历史消息为0并且新消息也为0
                    if (historyMsgs.size() == 0 && newMsgs.size() == 0) {
                        //提示无新消息
                        loadState = 4;
                        // The all-loaded branch may have removed the footer, so it is added back
                        // only when the list has none.
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        footerText.setText(R.string.load_empty);
                    } else if (pageSize == historyTotal || historyMsgs.size() < pageSize) {
                        // 已加载全部
                        // 移除尾布局
                        loadState = 3;
                        // Reached when the history is shorter than requested (7 stored with
                        // pageSize 10 gives 7 < 10) or when pageSize equals the stored total (20
                        // of 20). Removing the footer also stops further loads, because the tap
                        // and scroll checks both look for footerView.
                        listView.removeFooterView(footerView);

                    } else {
                        // 设置尾部VIEW
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }

                        loadState = 1;
                        footerText.setText(R.string.load_more);
                    }
                }
            }
            // Runs for every message code, so the spinner never stays visible after the list is
            // redrawn.
            footerProgress.setVisibility(View.GONE);
        }
    };

    LoadingDialog loadingDialog; //加载中
    /**
     * Raw JSON of the new messages as read from the cache, kept so saveNewMessagesToHistory can
     * append it to history. It is emptied on a clear or a parse failure, so nothing is appended in
     * those cases.
     */
    String newMsgJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WorkCircleMsgInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_circle_msg);
        cache = ACache.get(this);
        initView();
        setListener();
        loadNewMessages();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Saves before finishing because loading has already removed the new-message key;
                // without this step those messages would not be kept.
                saveNewMessagesToHistory();
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 先创建构建器
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(WorkCircleMsgInfoActivity.this);
                // 设置参数
                builder.setTitle("温馨提示").setMessage("清空所有消息？").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties both lists and newMsgJson and deletes the stored
                                // history, so leaving the screen appends nothing. Message 1 then
                                // redraws the empty list, and because both lists are empty it sets
                                // loadState 4 and shows the empty footer.
                                newMsgs.clear();
                                newMsgJson = "";
                                historyMsgs.clear();
                                cache.remove("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID());
                                handler.sendEmptyMessage(1);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }

                });
                // 创建
                AlertDialog alertDialog1 = builder.create();
                // 显示
                alertDialog1.show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Only the footer row reacts, and only in state 0, so the first page of 10 is
                // loaded just once. The handler then moves to state 1, 3 or 4, and later pages
                // come from the scroll listener.
                if (view == footerView) {
                    if (loadState == 0) {
                        //加载历史消息
                        loadHistory(10);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The event is passed to the list's own handler before the paging check, so the
                // list still sees every scroll state change.
                listView.onScrollStateChanged(absListView, scrollState);
                // With no messages listed, new or history, there is nothing to page.
                if (newMsgs.size() == 0 && historyMsgs.size() == 0)
                    return;

                boolean flag = false;
                // Any exception from the position lookup is swallowed and leaves flag false, so no
                // page is loaded.
                try {
                    // True only when the footer is the last visible row, which means the user has
                    // scrolled to the bottom.
                    if (absListView.getPositionForView(footerView) == absListView.getLastVisiblePosition()) {
                        flag = true;
                    }
                } catch (Exception e) {
                }
                // A visible spinner means a load is already running, so further scroll events do
                // not start a second one.
                if (footerProgress.getVisibility() == View.GONE && flag) {
                    //向上滑动加载更多消息
                    if (loadState == 1) {
                        footerText.setText(R.string.load_ing);
                        footerProgress.setVisibility(View.VISIBLE);
                        // For example, after the first page of 10, the next scroll requests 20 and
                        // the one after that requests 30.
                        pageSize += 10;
                        loadHistory(pageSize);//每次下拉多加载10条记录
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                listView.onScroll(absListView, i, i1, i2);
            }
        });
    }

    public void initView() {
        // Inflated once and reused. It is added at the end of initView so it shows before any
        // history load, and message 0 gives it the "earlier messages" text.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer_msg, null);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

        leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        listView = (PullToRefreshListView) findViewById(R.id.lv_list);
        listView.completeRefresh();
        listView.addFooterView(footerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves new messages the same way as the top-bar button. The method returns false for
        // every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveNewMessagesToHistory();// 保存新消息
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WorkCircleMsgInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void loadNewMessages() {
        // Shown until onPostExecute dismisses it, which happens on every path through
        // doInBackground.
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            // Runs off the main thread. The new-message key is removed as soon as it is read, so
            // these messages appear as new only once. newMsgJson is kept for
            // saveNewMessagesToHistory. On a parse failure newMsgs stays empty and newMsgJson is
            // emptied, but the key is already gone.
            protected String doInBackground(Void... params) {
                //獲取最新消息
                newMsgJson = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getMemberID(ctx));
                // When nothing is cached, newMsgs stays empty and message 0 shows an empty list
                // with the footer.
                if (!StringUtils.isEmpty(newMsgJson)) {
                    cache.remove("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getMemberID(ctx));
                    List<WorkCircleReply> msgs = null;
                    try {
                        msgs = JSON.parseArray(newMsgJson, WorkCircleReply.class);
                    } catch (Exception e) {
                        LogFileUtil.getInstance().onException(e);
                        newMsgJson = "";
                        return null;
                    }
                    // Maps each reply onto a WorkCircleMsg with the same field copying that
                    // loadHistory uses; the numeric send type and type become strings.
                    for (WorkCircleReply reply : msgs) {
                        WorkCircleMsg msg = new WorkCircleMsg();
                        msg.setId(reply.getMessageId());
                        msg.setReplayID(reply.getReplyId());
                        msg.setFromNum(reply.getSendPersonCell());
                        msg.setSendDate(reply.getSendTime());
                        msg.setType("" + reply.getSendType());
                        msg.setFilePath(reply.getFilePath());
                        msg.setMsg_type("" + reply.getType());
                        msg.setMsg_content(reply.getReplyContent());
                        msg.setContent(reply.getContent());
                        newMsgs.add(msg);
                    }
                    // Display order comes from WorkCircleMsg's own compareTo.
                    Collections.sort(newMsgs);
                }
                return null;
            }

            protected void onPostExecute(String result) {
                // 取消正在显示的对话框
                loadingDialog.dismiss();
                // Sent on every path, including an empty cache or a parse failure, so the adapter
                // is always created.
                handler.sendEmptyMessage(0);
            }
        }.execute();
    }

    /**
     * 保存新消息到历史消息里存储
     */
    void saveNewMessagesToHistory() {
        // Appends the new messages after the existing history; for example, 3 stored plus 2 new
        // stores 5. When newMsgJson is empty, nothing is parsed or written.
        String historyMsgJson = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID());
        List<WorkCircleReply> hisMsgs = new ArrayList<WorkCircleReply>();
        if (!StringUtils.isEmpty(newMsgJson)) {
            if (!StringUtils.isEmpty(historyMsgJson))
                hisMsgs = JSON.parseArray(historyMsgJson, WorkCircleReply.class);
            hisMsgs.addAll(JSON.parseArray(newMsgJson, WorkCircleReply.class));
            cache.put("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID(), JSON.toJSONString(hisMsgs));
        }
    }

    /**
     * Size of the stored history at the last load. The handler compares it with pageSize to decide
     * whether everything has been shown.
     */
    int historyTotal = 0;   //历史消息记录总数
    /**
     * The full sorted history. It is rebuilt only when lp is 10, and later, larger pages are
     * sliced from it.
     */
    List<WorkCircleMsg> allHistoryMsgs = new ArrayList<>();

    /**
     * 从本地文件中加载历史消息
     */
    private void loadHistory(final int lp) {
        // Parses the stored history on a worker thread and hands the screen update to the handler.
        new Thread() {
            public void run() {
                String historyMsgJson = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID(ctx));
                // With no stored history, nothing is posted, so loadState and the footer stay as
                // they were.
                if (!StringUtils.isEmpty(historyMsgJson)) {
                    List<WorkCircleReply> msgs = JSON.parseArray(historyMsgJson, WorkCircleReply.class);
                    if (msgs != null && msgs.size() > 0) {
                        synchronized (allHistoryMsgs) {
                        // The effective page is the smaller of lp and the stored count; for
                        // example, lp 20 with 14 stored gives 14.
                        int max = lp;
                        historyTotal = msgs.size();
                        if (msgs.size() < lp)
                            max = msgs.size();

                        //每次将之前倒叙的消息正序存起来
                        if (lp == 10) {
                            allHistoryMsgs.clear();
                            for (WorkCircleReply reply : msgs) {
                                WorkCircleMsg msg = new WorkCircleMsg();
                                msg.setId(reply.getMessageId());
                                msg.setReplayID(reply.getReplyId());
                                msg.setFromNum(reply.getSendPersonCell());
                                msg.setSendDate(reply.getSendTime());
                                msg.setType("" + reply.getSendType());
                                msg.setFilePath(reply.getFilePath());
                                msg.setMsg_type("" + reply.getType());
                                msg.setMsg_content(reply.getReplyContent());
                                msg.setContent(reply.getContent());
                                allHistoryMsgs.add(msg);
                            }
                            Collections.sort(allHistoryMsgs);
                        }
                        historyMsgs.clear();
                        // Copies the first max items of the sorted history into historyMsgs,
                        // replacing the previous page.
                        for (int i = 0; i < max; i++) {
                            try {
                                historyMsgs.add(allHistoryMsgs.get(i));
                            } catch (ArrayIndexOutOfBoundsException e) {
                                break;
                            }
                        }
                        }

                    }
                    // Posted whenever the stored JSON is non-empty, even if it parsed to an empty
                    // list.
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WorkCircleMsgInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WorkCircleMsgInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WorkCircleMsgInfoActivity.class.getName());
        super.onStop();
    }

}
