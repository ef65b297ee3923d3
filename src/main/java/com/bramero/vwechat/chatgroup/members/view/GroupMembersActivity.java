/*
 * Screen that lists a group's members in a RecyclerView, started through start() with the group id
 * as an intent extra. initViews builds the list and adapter and then creates the presenter, which
 * loads members at once and pushes them back through showMembers. A tap on a row comes through the
 * adapter to onItemClick and is passed to the presenter, which opens that member's detail screen.
 * The toolbar's left view closes the screen. The lifecycle hooks wrap the framework calls in NBS
 * instrumentation calls.
 */
package com.bramero.vwechat.chatgroup.members.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.members.presenter.GroupMembersPresenter;
import com.bramero.vwechat.chatgroup.members.presenter.IGroupMembersPresenter;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

@NBSInstrumented
public class GroupMembersActivity extends BaseActivity implements IGroupMembersView, View.OnClickListener, OnItemClick {
    private GroupMembersAdpter adapter;

    private IGroupMembersPresenter presenter;

    /**
     * Order matters: the presenter is created last because its constructor calls showMembers at
     * once, which uses the adapter; created earlier, adapter would still be null.
     */
    private void initViews(){
        TextView titleView=(TextView) findViewById(R.id.toolbar_title);
        // The title text means "group members".
        titleView.setText("群组成员");
        RecyclerView groupList = (RecyclerView) findViewById(R.id.groups);
        adapter = new GroupMembersAdpter();
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(adapter);
        // Draws a divider between rows, padding_1 thick, in the grayd colour.
        groupList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.padding_1), getResources().getColor(R.color.grayd)));

        findViewById(R.id.toolbar_left).setOnClickListener(this);
        adapter.setOnItemClickListener(this);

        presenter = new GroupMembersPresenter(this);
    }

    /**
     * The "group_id" key must match the key GroupMembersPresenter reads from the intent.
     */
    public static void start(Context context, String groupId){
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Swaps in the new list reference and redraws every row; a null list leaves the adapter
     * reporting zero rows.
     */
    @Override
    public void showMembers(List<GroupMemberInfoBean> memberInfoBeans) {
        adapter.setMembers(memberInfoBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the toolbar's left view is handled here; the instrumentation enter and exit calls
     * bracket the handling.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int vId = v.getId();
        if(vId == R.id.toolbar_left){
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMembersActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_members);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The adapter passes the bean of the tapped row, so the cast holds for clicks coming from
     * GroupMembersAdpter.
     */
    @Override
    public void onItemClick(Object object) {
        presenter.showPersonalDetail((GroupMemberInfoBean) object);
    }

    /**
     * The presenter uses this to read the launch intent and as the context for opening the detail
     * screen.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Adds no handling of its own; every key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMembersActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMembersActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMembersActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMembersActivity.class.getName());
        super.onStop();

    }
}
