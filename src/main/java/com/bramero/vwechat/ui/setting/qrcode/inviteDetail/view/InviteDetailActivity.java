/*
 * Shows a QR-code group invitation, with the inviter's and the invited member's names and avatars,
 * and lets the user confirm it. The ids, group id, chat id and an already-confirmed flag arrive as
 * intent extras in initData. Confirming checks the locally stored group first. If the invited
 * member is already listed there, the screen marks itself confirmed at once; otherwise
 * ValidateParesenterImpl sends the request and calls back onInviteSuccess, Toast, startLoading and
 * stopLoading. Each of those callbacks posts its UI work through runOnUiThread.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter.ValidateParesenterImpl;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter.ValidatePresenter;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.Arrays;

@NBSInstrumented
public class InviteDetailActivity extends BaseActivity implements
        RequestView, InviteSuccessView {
    /**
     * Same object as this activity; it is kept for the service and manager calls that take a
     * Context.
     */
    private Context ctx;

    private LinearLayout backButton;
    private ImageView inviterAvatar;
    private TextView inviterName;
    private TextView inviteNum;
    private ImageView invitedAvatar;
    private TextView invitedName;
    private Button confirmButton;

    private String createrName;
    private long groupId;
    private String operationMemberName;
    private String qrcodeCreaterId;
    private String operationMemberId;
    private WeixinService weixinService;
    /**
     * Chat record to update once the invite is confirmed; 0 when the "chat_id" extra is missing.
     */
    private int chatId;
    /**
     * True when the invite was handled before this screen opened; the button is then shown as
     * confirmed and disabled.
     */
    private boolean confirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(InviteDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_invite_detail);
        ctx = this;
        // Order matters: the service must exist before initData looks up names, the presenter
        // before any click can reach it, and initView must bind the views before initData writes
        // into them.
        weixinService = new WeixinService();
        presenter = new ValidateParesenterImpl(this);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void goBack() {
        finish();
    }

    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.more_back_btn);
        inviterAvatar = (ImageView) findViewById(R.id.iv_inviter_avatar);
        inviterName = (TextView) findViewById(R.id.tv_inviter_name);
        inviteNum = (TextView) findViewById(R.id.tv_invite_num);
        invitedAvatar = (ImageView) findViewById(R.id.iv_invited_person_avatar);
        invitedName = (TextView) findViewById(R.id.tv_invited_person_name);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    private void initData() {
        Intent intent = getIntent();
        operationMemberId = intent.getStringExtra("operation_member_id");
        qrcodeCreaterId = intent.getStringExtra("qrcode_creater_id");
        operationMemberName = weixinService.getWeixinMenberNameByID(
                operationMemberId, ctx);
        createrName = weixinService.getWeixinMenberNameByID(qrcodeCreaterId,
                ctx);
        // When the QR code was created by the logged-in member, the inviter label shows the
        // second-person pronoun instead of the looked-up name.
        if (qrcodeCreaterId.equals(LoginUtil.getMemberID())) {
            createrName = "你";
        }
        // A missing group id becomes 0, and a missing confirmed flag becomes false.
        groupId = intent.getLongExtra("group_id_", 0);
        confirmed = intent.getBooleanExtra("is_confirmed", false);
        chatId = intent.getIntExtra("chat_id", 0);

        // inviter name and avatar
        String avatarId = LoginUtil.getUserAvatar(qrcodeCreaterId);
        HeadIconLoader.getInstance().loadHeadIcon(qrcodeCreaterId, avatarId, inviterAvatar);
        inviterName.setText(createrName);
        inviteNum.setText("邀请1位好友加入群聊");

        // invited name and avatar
        String memberAvatar = LoginUtil.getUserAvatar(operationMemberId);
        HeadIconLoader.getInstance().loadHeadIcon(operationMemberId, memberAvatar, invitedAvatar);
        invitedName.setText(operationMemberName);

        // confirmed button
        if (confirmed) {
            confirmButton.setText("已确认");
            confirmButton.setBackgroundResource(R.drawable.bg_invite_success);
            confirmButton.setEnabled(false);
        }
    }

    private void initView() {
        bindViews();
        setListener();
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                goBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                GroupsModel groupsModel = new GroupsModel();
                // The group is looked up by the decimal text of groupId, so 42 becomes the key
                // "42".
                GroupBean tempGroup = groupsModel.getGroupById(groupId + "");
                // An unknown local group ends the screen with a "group does not exist" toast and
                // no network call.
                if (tempGroup == null) {
                    Toast("该群组不存在");
                    finish();
                } else if (Arrays.asList(tempGroup.getGroupMembers().split(",")).contains(
                        operationMemberId)) {
                    showConfirmed();
                } else {
                    // Only members not yet in the group reach the server; the result comes back
                    // through onInviteSuccess or the Toast/stopLoading callbacks.
                    presenter.validate(operationMemberId, qrcodeCreaterId,
                            groupId);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    private void showConfirmed() {
        // Posted to the UI thread because onInviteSuccess can be reached from the request
        // listener. The screen updates the button, refreshes the stored message state for chatId
        // and the group under its IM-encoded id, and then closes.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                confirmButton.setText("已确认");
                confirmButton.setBackgroundResource(R.drawable.bg_invite_success);
                MessageManager.getInstance(ctx).updateProtrait(
                        21, chatId);
                new ChatManager(ctx).refreshGroup(IMGroupUtil
                        .encodeGroupId(groupId));
                finish();
            }
        });
    }

    /**
     * Called by the presenter's success callback after stopLoading.
     */
    public void onInviteSuccess() {
        showConfirmed();
    }

    @Override
    public void Toast(final CharSequence msg) {
        // Wrapped in runOnUiThread so the presenter's failure callback can call it from any
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(InviteDetailActivity.this, msg, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Assigned in onCreate before setListener runs, so the confirm handler can use it.
     */
    private ValidatePresenter presenter;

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
     * Adds nothing; every key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides surround the super calls with NBS instrumentation begin/end markers
     * and otherwise behave as the base class does.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(InviteDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(InviteDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(InviteDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(InviteDetailActivity.class.getName());
        super.onStop();
    }

}
