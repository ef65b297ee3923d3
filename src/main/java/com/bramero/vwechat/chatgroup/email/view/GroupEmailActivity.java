/*
 * Hosts the recipient picker for one group, whose id comes in the "groupId" extra that start sets.
 * onCreate wires views, adapters and click handlers before building the presenter, because the
 * presenter's constructor at once calls showMembers on the adapter; it then selects every member
 * that has an address. The activity is both the presenter's view and the picker adapter's change
 * listener, so every selection change goes through presenter.showSendList back into the sending
 * strip. The back control and the back key both finish with RESULT_CANCELED and the same
 * transition.
 */
package com.bramero.vwechat.chatgroup.email.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.presenter.GroupEmailPresenter;
import com.bramero.vwechat.chatgroup.email.presenter.GroupMemberSelectForEmaliAdapter;
import com.bramero.vwechat.chatgroup.email.presenter.GroupMenberToSendAdapter;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

/**
 * 功能描述: 群邮件联系人列表activity
 */
@NBSInstrumented
public class GroupEmailActivity extends BaseActivity implements IGroupEmailView, IGroupEmailMemberChangeListener {

    private LinearLayout backLayout;
    private LinearLayout selectAllLayout;
    private RecyclerView memberList;
    private RecyclerView selectedList;
    private Button commitButton;
    private TextView selectAllText;
    private TextView titleText;
    private GroupEmailPresenter presenter;
    private GroupMemberSelectForEmaliAdapter memberAdapter;
    private GroupMenberToSendAdapter sendAdapter;

    /**
     * Used by the title bar's back control; onKeyDown repeats the same three steps for the
     * hardware key.
     */
    private void finishWithResult() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    private void initAdapters() {
        memberAdapter = new GroupMemberSelectForEmaliAdapter();
        memberAdapter.setGroupMemberChanged(this);
        memberAdapter.getItemCount();
        memberList.setLayoutManager(new LinearLayoutManager(GroupEmailActivity.this));
        memberList.setAdapter(memberAdapter);

        sendAdapter = new GroupMenberToSendAdapter();
        // Horizontal layout for the sending strip; showSendList scrolls it to the last item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(layoutManager);
        selectedList.setAdapter(sendAdapter);
    }

    private void initClick() {
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The label text is the toggle state: "全选" means the next tap selects all and "取消"
                // means it clears them; any other text makes the tap do nothing.
                if (selectAllText.getText().equals("全选")) {
                    presenter.setAllSelected(true);
                    selectAllText.setText("取消");
                } else if (selectAllText.getText().equals("取消")) {
                    presenter.setAllSelected(false);
                    selectAllText.setText("全选");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finishWithResult();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                presenter.sendSelectedEmail();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Must run before initAdapters and initClick, which use the views looked up here.
     */
    private void initView() {
        // 返回按钮
        backLayout = (LinearLayout) findViewById(R.id.btn_edit);
        // 标题
        titleText = (TextView) findViewById(R.id.detail_title);
        titleText.setText("选择联系人");
        // 全选按钮
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_topsearchtext);
        selectAllText = (TextView) findViewById(R.id.TV_topsearchtext);
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.VISIBLE);
        // 提交按钮
        commitButton = (Button) findViewById(R.id.commit_Btn);
        // 全部成员
        memberList = (RecyclerView) findViewById(R.id.group_members);
        // 选择的成员
        selectedList = (RecyclerView) findViewById(R.id.group_select_members);
    }

    /**
     * Both branches call the presenter with the same flag and differ only in the label they leave,
     * keeping it in step with the toggle handler.
     */
    private void setSelectAll(boolean allSelected) {
        selectAllText.setVisibility(View.VISIBLE);
        if (allSelected) {
            presenter.setAllSelected(allSelected);
            selectAllText.setText("取消");
        } else {
            presenter.setAllSelected(allSelected);
            selectAllText.setText("全选");
        }
    }

    @Override
    public void onMemberChanged() {
        // Fired by row clicks and by memberAdapter.updateMembers, so the strip follows both single
        // toggles and select-all.
        presenter.showSendList();
    }

    @Override
    public List<EmailMemBean> getSelectedMembers() {
        // Returns the whole list the picker adapter holds, selected or not; callers filter on
        // isState.
        return this.memberAdapter.getMembers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupEmailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_email_selectmember);
        initView();
        initAdapters();
        initClick();
        // Must follow initAdapters, since the constructor calls showMembers on memberAdapter;
        // showMembers uses setMembers, which does not fire onMemberChanged, so the presenter field
        // is not read before it is set.
        presenter = new GroupEmailPresenter(this, this, getIntent().getStringExtra("groupId"));
        // Starts with everyone who has an address selected; this fires onMemberChanged, which
        // fills the sending strip, and sets the label to "取消".
        setSelectAll(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first event of a back press; repeats and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    @Override
    public void showMembers(List<EmailMemBean> members) {
        this.memberAdapter.setMembers(members);
    }

    @Override
    public void updateMembers(List<EmailMemBean> members) {
        this.memberAdapter.updateMembers(members);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSendList(List<EmailMemBean> members) {
        this.sendAdapter.setMembers(members);
        this.selectedList.scrollToPosition(this.sendAdapter.getItemCount() - 1);
    }

    /**
     * Casts context to Activity; any exception, including one from a context that is not an
     * Activity, is caught and shown as a "启动出错" toast.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupEmailActivity.class);
        intent.putExtra("groupId", groupId);
        try {
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "启动出错", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the super calls with instrumentation hooks and add
        // no behaviour of their own.
        NBSAppInstrumentation.activityRestartBeginIns(GroupEmailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupEmailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupEmailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupEmailActivity.class.getName());
        super.onStop();
    }
}
