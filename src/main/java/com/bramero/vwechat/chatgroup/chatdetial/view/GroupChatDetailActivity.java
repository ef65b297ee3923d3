/*
 * Group chat details screen: one activity serves as the view for both a settings presenter and a
 * member-grid presenter. loadData runs the settings presenter's init first, because that loads the
 * group which is then handed to the member presenter before its init. Taps are dispatched in
 * onClick to one presenter or the other. Every close goes through finish(), which stops member
 * listening and lets the settings presenter set the activity result before the activity ends. The
 * lifecycle overrides wrap the base calls with performance-tracing hooks.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.ChatSettingPresenter;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.ChatSettingPresenterImpl;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.GroupChatMemberPresenterImpl;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupMemberPresenter;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.List;

@NBSInstrumented
public class GroupChatDetailActivity extends BaseActivity implements
        ChatSettingView,
        View.OnClickListener,
        GroupChatMemberView,
        OnItemClick {
    /**
     * Both presenters are created with this activity as their view, before onCreate has inflated
     * any widgets.
     */
    private ChatSettingPresenter chatSettingPresenter
            = new ChatSettingPresenterImpl(this);
    private IGroupMemberPresenter memberPresenter
            = new GroupChatMemberPresenterImpl(this);
    private GroupChatMemberAdpter memberAdapter;
    private TextView membersLabel;
    private TextView nameView;
    private TextView exitButton;
    private TextView groupNameLabel;
    private TextView qrTextView;
    private ImageView qrImage;
    private CheckedTextView topChatCheck;


    /**
     * The order matters: the member presenter needs the group that only the settings presenter's
     * init loads. This runs from onCreate, onChanged and every onActivityResult.
     */
    private void loadData() {
        chatSettingPresenter.init();
        memberPresenter.setGroup(chatSettingPresenter.getGroup());
        memberPresenter.init();
    }

    private void initViews() {
        RecyclerView memberListView =
                (RecyclerView) findViewById(R.id.group_members);
        membersLabel = (TextView) findViewById(R.id.group_members_lable);
        nameView = (TextView) findViewById(R.id.group_name);
        topChatCheck = ((CheckedTextView) findViewById(R.id.top_chat));
        exitButton = (TextView) findViewById(R.id.exit_group);
        groupNameLabel = (TextView) findViewById(R.id.group_name_lable);
        qrTextView = (TextView) findViewById(R.id.tv_grp_qr);
        qrImage = (ImageView) findViewById(R.id.iv_grp_qr);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.group_chat_info));

        findViewById(R.id.toolbar_left).setOnClickListener(this);
        findViewById(R.id.search_history).setOnClickListener(this);
        findViewById(R.id.group_setting).setOnClickListener(this);
        findViewById(R.id.tv_complain).setOnClickListener(this);
        membersLabel.setOnClickListener(this);
        groupNameLabel.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        topChatCheck.setOnClickListener(this);
        qrTextView.setOnClickListener(this);

        // Member cells are laid out five per row, so the 20-cell maximum fills four rows.
        RecyclerView.LayoutManager manager =
                new GridLayoutManager(this, 5);
        memberListView.setLayoutManager(manager);
        manager.setAutoMeasureEnabled(true);

        memberAdapter = new GroupChatMemberAdpter();
        memberListView.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(this);
    }

    /**
     * Passes the group id twice: decoded as a string under "group_id" for the settings presenter,
     * and unchanged under "group_id_".
     */
    public static void start(Activity activity, String id, int requestId) {
        Intent intent = new Intent(activity, GroupChatDetailActivity.class);
        intent.putExtra("group_id",String.valueOf(IMGroupUtil.decodeGroupId(id)));
        intent.putExtra("group_id_", id);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    public void disableGroupRename() {
        // Only blocks clicks on the rename row. The group name stays visible.
        groupNameLabel.setClickable(false);
    }

    @Override
    public void Toast(final CharSequence msg) {
        // Posted to the UI thread so presenters can call it from background work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GroupChatDetailActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void hideExitButton() {
        exitButton.setVisibility(View.GONE);
    }

    @Override
    public void setExitButtonToDissolve() {
        exitButton.setText(getString(R.string.delete_dissolve));
    }

    @Override
    public void exit() {
        // Marks the result as leaving the group. finish() then adds the group extras to this
        // intent through goBack.
        Intent intent = new Intent();
        intent.putExtra("QuitGroup", true);
        chatSettingPresenter.setIntent(intent);
        finish();
    }

    @Override
    public void finish() {
        // The result is set before super.finish(), so the caller receives the intent with the
        // group extras.
        memberPresenter.stopListening();
        chatSettingPresenter.goBack();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the group settings page. Its data becomes the result intent, and RESULT_OK
        // closes this screen with that result.
        if (requestCode == 5) {
            chatSettingPresenter.setIntent(data);
            if (resultCode == RESULT_OK)
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The data reloads after every returned result, including after finish() has been called
        // above.
        loadData();
    }

    @Override
    public void onChanged() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        // The tracing agent's enter and exit calls bracket the dispatch, so every tap is recorded
        // even when no case matches.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_grp_qr:
                chatSettingPresenter.openGroupInfo();
                break;
            case R.id.tv_complain:
                chatSettingPresenter.complain();
                break;
            case R.id.group_setting:
                chatSettingPresenter.openGroupSetting();
                break;
            case R.id.search_history:
                chatSettingPresenter.searchHistory();
                break;
            case R.id.group_members_lable:
                memberPresenter.showGroupMembers();
                break;
            case R.id.group_name_lable:
                chatSettingPresenter.renameGroup();
                break;
            case R.id.exit_group:
                memberPresenter.quitOrDissolveGroup();
                break;
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.top_chat:
                chatSettingPresenter.toggleTopChat();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupChatDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_chat_detail);
        initViews();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(final Object item) {
        // The adapter passes GroupChatMemberBean items, which the member presenter routes by their
        // type.
        memberPresenter.showMemberDetail((GroupMemberInfoBean) item);
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void startLoading() {
        // Dialog calls are posted to the UI thread because they may be requested from background
        // work.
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

    @Override
    public void setTopChecked(boolean state) {
        topChatCheck.setChecked(state);
    }

    @Override
    public void setMemberCount(int count) {
        // Appends the count in full-width parentheses, for example "<label>（12人）".
        membersLabel.setText(String.format("%s（%d人）",
                getString(R.string.group_all_members), count));
    }

    @Override
    public void hideQrCode() {
        qrTextView.setVisibility(View.GONE);
        qrImage.setVisibility(View.GONE);
    }

    @Override
    public void setMembers(List<GroupChatMemberBean> list) {
        memberAdapter.setItems(list);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so back-key handling is the base activity's.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupChatDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupChatDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupChatDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupChatDetailActivity.class.getName());
        super.onStop();
    }
}
