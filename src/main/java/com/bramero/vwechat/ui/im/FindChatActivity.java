/*
 * Lets the user search one chat's history and jump to a hit. onCreate loads the sorted message
 * list for the taskId and currentNum extras and shows it in chatListView. Each query from the
 * search bar fetches matching messages into a second, overlaid list with the query highlighted.
 * Tapping a hit maps it back to its index in the full list by message id and opens
 * FindChatItemActivity at that index. It passes the same task and chat number, so that screen can
 * rebuild the same list, while clearing or emptying the query hides the result layer.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.adapter.DefaultIMChatAdapter;
import com.bramero.vwechat.ui.im.adapter.SearchChatAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

@NBSInstrumented
public class FindChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Chat key used in every message query; a blank or missing value becomes "-1" before use.
     */
    private String taskId;
    private String taskName;
    /**
     * Full sorted history shown in chatListView; findPosition indexes into it, so its order must
     * match the list FindChatItemActivity builds.
     */
    private ArrayList<ChatEntity> chatEntities;
    /**
     * Hits of the latest query, replaced on each search; positions from searchChatListView index
     * into it.
     */
    private ArrayList<ChatEntity> searchResults;
    private String currentNum;
    private RelativeLayout chatLayout;
    private RelativeLayout searchChatLayout;
    private ListView chatListView;

    private TextView searchWarnTextView;
    private DefaultIMChatAdapter chatAdapter;
    private ListView searchChatListView;
    private SearchChatAdapter searchAdapter;
    private MessageManager messageManager;

    /**
     * Needs loadChatData and initView to have run first: it reads chatEntities, taskName, taskId
     * and currentNum, and sets the adapter on chatListView.
     */
    private void initAdapter() {
        chatAdapter = new DefaultIMChatAdapter(this, chatEntities, taskName, taskId, currentNum);
        chatListView.setAdapter(chatAdapter);
    }

    /**
     * chatEntities is assigned only inside the intent branch, so without an intent it stays null.
     */
    private void loadChatData() {
        messageManager = MessageManager.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getStringExtra("taskId");
            if (taskId == null || "".equals(taskId.trim())) {
                taskId = "-1";
            }
            taskName = intent.getStringExtra("taskName");
            currentNum = intent.getStringExtra("currentNum");
            // Sorted by ChatEntity's own ordering so positions agree with the list
            // FindChatItemActivity loads and sorts the same way.
            chatEntities = (ArrayList<ChatEntity>) messageManager.getMsgNoOther(taskId, currentNum);
            Collections.sort(chatEntities);
        }
    }

    /**
     * 定义TextView文字高亮工具类
     */
    private TextViewHighLightUtil highLightUtil = new TextViewHighLightUtil();

    private void search(String query) {
        // Set before the adapter is built, because the adapter is handed this same util to mark
        // the query in each row.
        highLightUtil.setHighLightText(query);
        try {
            searchChatLayout.setVisibility(View.VISIBLE);
            // Repeats the blank-taskId rule so the search uses the same "-1" key the history was
            // loaded with.
            if (taskId == null || "".equals(taskId.trim())) {
                taskId = "-1";
            }

            searchResults = (ArrayList<ChatEntity>) messageManager.getDetailInfosByContent(taskId, currentNum, query);
            // A null or empty result shows the warning text instead of the list; an exception ends
            // in the same state through the catch below.
            if (searchResults != null && searchResults.size() > 0) {
                Collections.sort(searchResults);
                // A fresh adapter per query, so rows never mix results from an earlier search.
                searchAdapter = new SearchChatAdapter(this, searchResults, currentNum);
                searchChatListView.setAdapter(searchAdapter);
                searchAdapter.setHighLightUtil(highLightUtil);
                searchChatListView.setVisibility(View.VISIBLE);
                searchWarnTextView.setVisibility(View.GONE);

            } else {
                searchChatListView.setVisibility(View.GONE);
                searchWarnTextView.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            searchChatListView.setVisibility(View.GONE);
            searchWarnTextView.setVisibility(View.VISIBLE);

        }
    }

    private void initView() {
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        searchChatListView = (ListView) findViewById(R.id.searchChatListView);
        searchChatLayout = (RelativeLayout) findViewById(R.id.searchChatLayout);
        searchWarnTextView = (TextView) findViewById(R.id.searchWarnTextView);
        // Returning true consumes every touch on this view, so taps do not reach the views beneath
        // it.
        findViewById(R.id.vie).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        chatListView = (ListView) findViewById(R.id.chatListView);

    }

    private void setListener() {

        searchChatListView.setOnItemClickListener(this);
        CommonSearchLayout searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchListener(new SearchListener() {

            @Override
            public void onSearch(String content) {
                // Empty input hides the result layer instead of querying, leaving the full history
                // visible.
                if (StringUtils.isNotEmpty(content)) {
                    search(content);
                } else {
                    searchChatLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClear() {
                searchChatLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Maps a tapped search hit to its index in chatEntities by comparing ids with ==. Every entry
     * is scanned, so if ids repeat the last match wins; with no match the result is 0. Example:
     * chatEntities ids 5, 7, 9 and a tapped hit with id 9 give 2.
     */
    int findPosition(int position) {
        int index_find = 0;
        for (int index = 0; index < chatEntities.size(); index++) {
            if (chatEntities.get(index).getId() == searchResults.get(position).getId()) {
                index_find = index;
            }
        }
        return index_find;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
// NetworkBench hooks mark the start and end of this and the other lifecycle calls below for its
// monitoring.
NBSTraceEngine.startTracing(FindChatActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_chat_item);
        // Order matters: data first, then views, then listeners that use searchChatListView, and
        // the adapter last because it needs both chatEntities and chatListView.
        loadChatData();
        initView();
        setListener();
        initAdapter();
NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
        // Only clicks from the search result list are handled; setListener registers this listener
        // on that list alone.
        switch (arg0.getId()) {
            case R.id.searchChatListView:
                Intent intent = new Intent(this, FindChatItemActivity.class);
                intent.putExtra("taskId", taskId);
                // Forwarded from this activity's own intent through StringUtils.defaultIfEmpty;
                // the next screen shows it as its title.
                intent.putExtra("groupName", StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName")));

                intent.putExtra("taskName", taskName);
                // Sent as "taskPhone": the receiver loads its list for this number, which keeps
                // the position below valid.
                intent.putExtra("taskPhone", currentNum);
                // Index in the full history, not in the result list, since the next screen scrolls
                // its whole history to it.
                intent.putExtra("position", findPosition(arg2));
                startActivity(intent);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                break;
        }
NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(FindChatActivity.class.getName());
        super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(FindChatActivity.class.getName());
        super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
NBSApplicationStateMonitor.getInstance().activityStarted(FindChatActivity.class.getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(FindChatActivity.class.getName());
        super.onStop();
    }
}
