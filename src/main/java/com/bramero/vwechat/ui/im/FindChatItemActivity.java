/*
 * Shows a chat's full history scrolled to one message, reached from FindChatActivity's search
 * results. initView rebuilds the message list from the taskId and taskPhone extras with the same
 * query and sort the caller used, so the "position" extra lands on the message that was tapped. It
 * hands the list to SearchChatItemAdapter and selects that row. updateHandler can later re-sort
 * the list, push it into the adapter and switch the list to follow newly added rows.
 */
package com.bramero.vwechat.ui.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.adapter.SearchChatItemAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

@NBSInstrumented
public class FindChatItemActivity extends BaseActivity {
    ACache mCache;
    ListView messageListView;
    MessageManager messageManager;
    /**
     * Starts empty and is replaced in initView by the loaded list; updateHandler sorts and reuses
     * whichever list is held here.
     */
    ArrayList<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
    SearchChatItemAdapter chatItemAdapter = null;
    String groupName = "";
    int pendingCount = 0;
    boolean autoScroll = true;

    float alpha = 0;

    int mode = 1;

    String currentNum = "";
    Bitmap avatar = null;
    String taskPhone = "";
    int position = 0;
    String remark = "";

    String taskId = "";

    String taskName = "";

    String memberId = "";

    public void initView() {
        mCache = ACache.get(this);
        // Logged-in member id, passed on to the adapter.
        memberId = LoginUtil.getMemberID(this);
        messageManager = MessageManager.getInstance(this);
        taskId = getIntent().getStringExtra("taskId");
        taskName = getIntent().getStringExtra("taskName");
        taskPhone = getIntent().getStringExtra("taskPhone");
        // Defaults to 0, the first row, when the extra is absent.
        position = getIntent().getIntExtra("position", 0);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        messageListView = (ListView) findViewById(R.id.im_message_list);
        // Disabled so the list does not jump to the bottom as data arrives, which would undo
        // setSelection(position) below.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        // Same blank-to-"-1" rule as FindChatActivity; a different key here would load a different
        // list and shift positions.
        if (taskId == null || "".equals(taskId.trim())) {
            taskId = "-1";
        }
        // Loaded for the chat number in the "taskPhone" extra (the logged-in member when it is
        // missing), as the caller loaded the list that "position" indexes.
        chatEntities = (ArrayList<ChatEntity>) messageManager.getMsgNoOther(taskId, getCurrentUser(taskPhone));
        // Sorted the same way as the caller's list, for the same reason.
        Collections.sort(chatEntities);
        // A local variable, so the title comes straight from the groupName extra with
        // StringUtils.defaultIfEmpty covering a missing one.
        String groupName = StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName"));
        titleTextView.setText(groupName);

        chatItemAdapter = new SearchChatItemAdapter(FindChatItemActivity.this, chatEntities, messageListView, taskName, taskId, memberId);

        messageListView.setAdapter(chatItemAdapter);

        messageListView.setSelection(position);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
NBSTraceEngine.startTracing(FindChatItemActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up titleTextView and im_message_list
        // in it.
        setContentView(R.layout.searchchat_item);
        initView();
        initListener();

NBSAppInstrumentation.activityCreateEndIns();
    }

    TextView titleTextView;

    public void initListener() {

    }

    /**
     * Acts only on what == 1: normal transcript mode lets the list follow new rows when already at
     * the bottom, then chatEntities is re-sorted and handed to the adapter. Created with no Looper
     * argument, it runs on the thread that built the activity.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                Collections.sort(chatEntities);
  chatItemAdapter.setData(chatEntities);
                chatItemAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(FindChatItemActivity.class.getName());
        super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(FindChatItemActivity.class.getName());
        super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
NBSApplicationStateMonitor.getInstance().activityStarted(FindChatItemActivity.class.getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(FindChatItemActivity.class.getName());
        super.onStop();
    }
}
