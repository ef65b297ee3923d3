/*
 * Shows a chat group's detail screen: name, icon, notice, a member grid and buttons for chat,
 * email, SMS and leaving the group. onCreate builds the views once and hands this activity, as the
 * view, to three presenters. The info presenter is created first, and the group it holds is passed
 * to the function and member presenters. The presenters then drive the screen back through the
 * IGroupInfoView and IGroupMemberView callbacks. Clicks and results from launched screens are
 * routed to presenter calls, and finish stops the member presenter's listening.
 */
package com.bramero.vwechat.chatgroup.info.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.GroupFunctionPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.GroupInfoPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.GroupMemberPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupFunctionPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupInfoPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupMemberPresenter;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

@NBSInstrumented
public class GroupDetailActivity extends BaseActivity implements IGroupInfoView, IGroupMemberView, View.OnClickListener, OnItemClick {

    /**
     * Launches this screen with the group id under the "group_id" extra and request code 0, so the
     * caller's onActivityResult receives code 0 when this screen closes.
     */
    public static void start(Activity context, String groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Column count of the member grid for a user who is not the owner; initViews subtracts two for
     * owners.
     */
    private final int maxColumns = 6;

    private IGroupInfoPresenter infoPresenter;
    private IGroupMemberPresenter memberPresenter;
    private IGroupFunctionPresenter functionPresenter;

    private ImageView groupIcon;
    private TextView groupIconLabel;
    private TextView notice;
    private TextView noticeEmpty;
    private TextView noticeLabel;
    private ImageView addMemberButton;
    private ImageView deleteMemberButton;
    private TextView membersLabel;
    private TextView groupName;
    private TextView groupNameLabel;
    private View chatView;
    private View smsView;
    private View emailView;
    private Button exitButton;
    private GroupMemberAdapter memberAdapter;
    private RelativeLayout qrcodeLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_detail);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds every view and registers this activity as the click listener. It then builds the
     * presenters in a fixed order: the info presenter must exist before isOwner is asked and
     * before its group is handed to the other two presenters.
     */
    private void initViews() {
        membersLabel = (TextView) findViewById(R.id.group_members_lable);
        RecyclerView memberView = (RecyclerView) findViewById(R.id.group_members);
        addMemberButton = (ImageView) findViewById(R.id.group_add_member);
        deleteMemberButton = (ImageView) findViewById(R.id.group_delete_member);
        groupName = (TextView) findViewById(R.id.group_name);
        groupNameLabel = (TextView) findViewById(R.id.group_name_lable);
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        groupIconLabel = (TextView) findViewById(R.id.group_icon_lable);
        noticeEmpty = (TextView) findViewById(R.id.group_notice_empty);
        noticeLabel = (TextView) findViewById(R.id.group_notice_lable);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.rl_grp_qrcode);
        notice = (TextView) findViewById(R.id.group_notice);
        chatView = findViewById(R.id.group_chat);
        emailView = findViewById(R.id.group_email);
        smsView = findViewById(R.id.group_sms);
        exitButton = (Button) findViewById(R.id.exit_group);
        chatView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        smsView.setOnClickListener(this);
        noticeLabel.setOnClickListener(this);
        groupIconLabel.setOnClickListener(this);
        groupNameLabel.setOnClickListener(this);
        membersLabel.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        deleteMemberButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        infoPresenter = new GroupInfoPresenter(this, this);

        // For example, an owner gets 6 - 2 = 4 columns and everyone else gets 6.
        int columns = infoPresenter.isOwner() ? maxColumns - 2 : maxColumns;
        memberView.setLayoutManager(new GridLayoutManager(this, columns));
        memberAdapter = new GroupMemberAdapter();
        memberView.setAdapter(memberAdapter);
        // Taps on member cells come back through onItemClick.
        memberAdapter.setItemClickListener(this);

        findViewById(R.id.toolbar_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.group_detail));

        // Both presenters receive the group the info presenter holds at this moment; onChanged
        // later passes a refreshed group only to the member presenter.
        functionPresenter = new GroupFunctionPresenter(this, infoPresenter.getGroup());
        memberPresenter = new GroupMemberPresenter(this, infoPresenter.getGroup());
    }

    /**
     * Posted to the UI thread, so presenters may call it from a worker thread.
     */
    @Override
    public void Toast(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GroupDetailActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the arrows of both the name row and the notice row, but only the name label is
     * disabled; the notice label stays clickable.
     */
    @Override
    public void disableGroupNameEdit() {
        groupNameLabel.setEnabled(false);
        findViewById(R.id.group_name_more).setVisibility(View.GONE);
        findViewById(R.id.group_notice_more).setVisibility(View.GONE);
    }

    @Override
    public void disableGroupIconEdit() {
        groupIconLabel.setEnabled(false);
        findViewById(R.id.group_icon_more).setVisibility(View.GONE);
    }

    @Override
    public void setGroupName(String name) {
        groupName.setText(name);
    }

    @Override
    public void setNotice(String notice) {
        this.notice.setText(notice);
    }

    @Override
    public void loadGroupIcon(GroupBean group) {
        GroupCircleIconUtil.getInstance().loadGroupIcon(groupIcon, group);
    }

    /**
     * Shows at most max members through a subList view of the given list, for example 10 members
     * with max 8 show the first 8. A null list is passed through unchanged, and the adapter treats
     * it as empty.
     */
    @Override
    public void showMembers(List<GroupMemberInfoBean> members, int max) {
        if (members != null && members.size() > max) {
            memberAdapter.setMembers(members.subList(0, max));
        } else {
            memberAdapter.setMembers(members);
        }
    }

    @Override
    public void setMemberCount(int count) {
        // Produces the label followed by the count in full-width parentheses, for example
        // label（12）.
        membersLabel.setText(String.format("%s（%d）", getString(R.string.group_member_icon), count));
    }

    @Override
    public void hideNotice() {
        notice.setVisibility(View.GONE);
    }

    @Override
    public void showNotice() {
        notice.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoticeEmpty() {
        // INVISIBLE keeps the placeholder's space in the layout, unlike hideNotice, which uses
        // GONE.
        noticeEmpty.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoticeEmpty() {
        noticeEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideQrCode() {
        qrcodeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteButton() {
        deleteMemberButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDeleteButton() {
        deleteMemberButton.setVisibility(View.GONE);
    }

    @Override
    public void hideAddButton() {
        addMemberButton.setVisibility(View.GONE);
    }

    @Override
    public void showAddButton() {
        addMemberButton.setVisibility(View.VISIBLE);
    }

    /**
     * Loading dialog calls are also posted to the UI thread, so background callbacks can make
     * them.
     */
    @Override
    public void startLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Reloads after a change. The info presenter re-initialises first, so the member presenter is
     * given the current group before it re-initialises.
     */
    @Override
    public void onChanged() {
        infoPresenter.init();
        memberPresenter.setGroup(infoPresenter.getGroup());
        memberPresenter.init();
    }

    /**
     * Routes results by request code: 32 goes to the info presenter, 16 and 17 go to the member
     * presenter, and any other code reloads the screen through onChanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32) {
            infoPresenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 16 || requestCode == 17) {
            memberPresenter.onActivityResult(requestCode, resultCode, data);
        } else {
            onChanged();
        }
    }

    @Override
    public void onEmptyUpdate() {

    }

    /**
     * Maps each registered view id to one presenter action. Every case breaks out of the switch,
     * so every path reaches the instrumentation exit call that pairs with the enter call.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.group_name_lable:
                infoPresenter.quitGroup();
                break;
            case R.id.group_notice_lable:
                // Only a fixed toast is shown for the notice row; no presenter is called.
                Toast.makeText(GroupDetailActivity.this, "本功能即将上线，敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.group_icon_lable:
                infoPresenter.showMembers();
                break;
            case R.id.group_members_lable:
                memberPresenter.showGroupMembers();
                break;
            case R.id.group_chat:
                functionPresenter.openGroupChat();
                break;
            case R.id.group_email:
                functionPresenter.sendGroupEmail();
                break;
            case R.id.group_sms:
                functionPresenter.sendGroupSms();
                break;
            case R.id.group_add_member:
                memberPresenter.showAddMembers();
                break;
            case R.id.group_delete_member:
                memberPresenter.showDeleteMembers();
                break;
            case R.id.rl_grp_qrcode:
                infoPresenter.refresh();
                break;
            case R.id.exit_group:
                memberPresenter.quitOrDissolveGroup();
                break;
            // The toolbar back arrow goes through the overridden finish, so the member presenter
            // stops listening on this path too.
            case R.id.toolbar_left:
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Exposes this activity to presenters that hold only the view interface.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setExitButtonToDissolve() {
        exitButton.setText(getString(R.string.group_dissolve));
    }

    /**
     * Items come from GroupMemberAdapter, which passes the member bound to the tapped cell, so the
     * cast holds for that source.
     */
    @Override
    public void onItemClick(Object item) {
        memberPresenter.showMemberDetail((GroupMemberInfoBean) item);
    }

    @Override
    public void hideExitButton() {
        exitButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Stops the member presenter's listening before the activity finishes.
     */
    @Override
public void finish() {
        memberPresenter.stopListening();
        super.finish();
    }

    @Override
public void onRestart() {
        // Each lifecycle override places its instrumentation hooks around the super call: the
        // begin or start hook before it and the end hook after.
        NBSAppInstrumentation.activityRestartBeginIns(GroupDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupDetailActivity.class.getName());
        super.onStop();
    }
}
