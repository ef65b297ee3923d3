/*
 * Settings screen for one chat keyed by the taskId extra: a sound switch, do-not-disturb, hiding
 * the unread count, choosing a background and clearing the history. Each switch is read from and
 * written to ACache under a key made from taskId (do-not-disturb also uses currentNum), as the
 * strings "true" and "false". onCreate loads the stored values, redraws each switch and then wires
 * the click handlers. Leaving by back or the title button returns RESULT_CANCELED, with an
 * isClearChat flag when the history was cleared, while a successful background choice is passed up
 * as RESULT_OK.
 */
package com.bramero.vwechat.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;

@NBSInstrumented
public class GroupDetailSetting extends BaseActivity {

    private ACache mCache;
    private String taskId;
    private String currentNum;
    /**
     * Do-not-disturb state, loaded from the currentNum + taskId cache key in onCreate and flipped
     * by its row's click.
     */
    private boolean isShutMsgAlert = false;
    /**
     * Hide-unread state; its click handler recomputes it from the cache rather than from this
     * field.
     */
    private boolean notShowUnReadCount = false;

    /**
     * Set after a confirmed clear so onKeyDown can report it to the caller.
     */
    private boolean isClearChat = false;

    private int pendingStatus = 0;
    private int unreadSepState = 0;

    MessageManager messageManager;

    /**
     * Shared by startActivityForResult and onActivityResult; the parameter there shadows it, hence
     * this.requestCode.
     */
    private int requestCode = 1;

    /**
     * Only the exact string "true" counts as hidden; a missing key, "" or any other value means
     * the count is shown.
     */
    private boolean isUnReadCountHidden() {
        String isCheck = mCache.getAsString("check" + taskId);
        return isCheck != null && !"".equals(isCheck) && isCheck.equals("true");
    }

    private RelativeLayout isNotSoundLayout;
    private ImageView isNotSoundImageView;

    boolean isSoundOn = true;

    /**
     * 初始化声音设置
     */
    private void initSoundSetting() {
        isNotSoundLayout = (RelativeLayout) findViewById(R.id.isNotSound);
        // The row is hidden, yet its click handler is still set below and the icon still reflects
        // the stored value.
        isNotSoundLayout.setVisibility(View.GONE);
        isNotSoundImageView = (ImageView) findViewById(R.id.isNotSoundImageView);

        String oneToOneSOund = mCache.getAsString(Constant.TASK_IS_SOUND + taskId);
        // A missing or empty key is treated as sound off, the same as a stored "false".
        if (oneToOneSOund != null && !"".equals(oneToOneSOund)) {
            if (oneToOneSOund.equals("true")) {
                isNotSoundImageView.setBackgroundResource(R.drawable.group_selected);
                isSoundOn = true;
            } else {
                isNotSoundImageView.setBackgroundResource(R.drawable.group_un_selected);
                isSoundOn = false;
            }
        } else {
            isNotSoundImageView.setBackgroundResource(R.drawable.group_un_selected);
            isSoundOn = false;
        }

        isNotSoundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each click flips the flag and writes the new value at once, so the cache matches
                // the icon after every click.
                if (isSoundOn) {
                    isNotSoundImageView.setBackgroundResource(R.drawable.group_un_selected);
                    mCache.put(Constant.TASK_IS_SOUND + taskId, "false");
                    isSoundOn = false;
                } else {
                    isNotSoundImageView.setBackgroundResource(R.drawable.group_selected);
                    mCache.put(Constant.TASK_IS_SOUND + taskId, "true");
                    isSoundOn = true;
                }
NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // 更新消息免打扰的状态
    private void updateShutMsgAlert() {

        RelativeLayout isShutMsgAlertRelative = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
        ImageView isShutMsgAlertImageView = (ImageView) findViewById(R.id.isShutMsgAlertImageView);
        // Writes happen only when the icon exists in the layout. Both keys get the same value, so
        // do-not-disturb on also stores sound as "true" and off stores "false". Since onCreate
        // calls this after initSoundSetting, opening the screen rewrites the sound key from
        // isShutMsgAlert while the sound icon keeps the value read earlier.
        if (isShutMsgAlertImageView != null) {

            if (isShutMsgAlert) {
                isShutMsgAlertImageView.setBackgroundResource(R.drawable.group_selected);
                mCache.put(currentNum + taskId, "true");
                // 同时更新声音的改变
                mCache.put(Constant.TASK_IS_SOUND + taskId, "true");
            } else {
                isShutMsgAlertImageView.setBackgroundResource(R.drawable.group_un_selected);
                mCache.put(currentNum + taskId, "false");
                // 同时更新声音的改变
                mCache.put(Constant.TASK_IS_SOUND + taskId, "false");
            }
        }

        RelativeLayout notShowUnReadCountSepRelative = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
        if (notShowUnReadCountSepRelative != null) {

            // The separator is hidden and given height 0 with 2-pixel side margins, collapsing it
            // on every call.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
            params.setMargins(2, 0, 2, 0);
            notShowUnReadCountSepRelative.setVisibility(View.GONE);
            params.height = 0;
            notShowUnReadCountSepRelative.setLayoutParams(params);
        }
    }

    // 监听事件
    private void initListener() {
        // 返回 in the title row leaves as the back key does, reporting a cleared history
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ACTION_DOWN event has repeat count 0, so onKeyDown takes its back branch.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        RelativeLayout isShutMsgAlertRelative = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);

        if (isShutMsgAlertRelative != null) {
            isShutMsgAlertRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Flip first, then updateShutMsgAlert redraws the icon and persists the new
                    // value.
                    isShutMsgAlert = !isShutMsgAlert;
                    updateShutMsgAlert();
NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        RelativeLayout notShowUnReadCountRelative = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);

        if (notShowUnReadCountRelative != null) {
            notShowUnReadCountRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Reads the cached value rather than notShowUnReadCount, so the toggle follows
                    // what is stored; updateUnReadCount then saves the opposite.
                    notShowUnReadCount = !isUnReadCountHidden();
                    updateUnReadCount();
NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        RelativeLayout setChatBgRelative = (RelativeLayout) findViewById(R.id.setChatBg);

        if (setChatBgRelative != null) {
            setChatBgRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 去设置聊天背景
                    Intent setChatBg = new Intent(GroupDetailSetting.this, SetChatBgActivity.class);
                    setChatBg.putExtra("taskId", taskId);
                    // The result comes back in onActivityResult under the same requestCode.
                    startActivityForResult(setChatBg, requestCode);
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        RelativeLayout clearChatItemRelative = (RelativeLayout) findViewById(R.id.clearChatItemRelative);
        if (clearChatItemRelative != null) {
            clearChatItemRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
NBSActionInstrumentation.onClickEventEnter(v, this);
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(GroupDetailSetting.this);
                    builder.setTitle("温馨提示");
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setMessage("确定要清除聊天记录吗？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Deletes the local rows for this task and the logged-in member, then
                            // passes the same taskId to IMService.clearChat.
                            messageManager.deleteDetailListInfos(taskId, LoginUtil.getMemberID(ctx));
                            IMService.clearChat(taskId, GroupDetailSetting.this);
                            isClearChat = true;
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {

                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Skipped while the activity is finishing, since a dialog needs a live window
                    // to attach to.
                    if (!isFinishing()) {
                        alert.show();
                    }

NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 更新查看未读消息的状态更新
     */
    public void updateUnReadCount() {

        ImageView isNotShowUnReadCounImageView = (ImageView) findViewById(R.id.notShowUnReadCountImageView);
        // As with do-not-disturb, the cache is written only when the icon view is found in the
        // layout.
        if (isNotShowUnReadCounImageView != null) {

            if (notShowUnReadCount) {
                isNotShowUnReadCounImageView.setBackgroundResource(R.drawable.group_selected);
                mCache.put("check" + taskId, "true");

            } else {
                isNotShowUnReadCounImageView.setBackgroundResource(R.drawable.group_un_selected);
                mCache.put("check" + taskId, "false");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the background screen is handled: its data goes up
        // unchanged and this screen closes.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
NBSTraceEngine.startTracing(GroupDetailSetting.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail_setting);
        taskId = getIntent().getStringExtra("taskId");
        currentNum = getIntent().getStringExtra("currentNum");
        // The cache and MessageManager must exist before initSoundSetting and the update calls
        // below, which read and write through them.
        mCache = ACache.get(this);
        messageManager = MessageManager.getInstance(this);
        initSoundSetting();

        // 是否显示未读消息
        RelativeLayout notShowUnReadCountRelative = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);
        if (notShowUnReadCountRelative != null) {
            notShowUnReadCountRelative.getLayoutParams();
        }

        RelativeLayout notShowUnReadCountSepRelative = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);

        if (notShowUnReadCountSepRelative != null) {
            notShowUnReadCountSepRelative.getLayoutParams();
            unreadSepState = 0;
        }

        // Only "true" turns do-not-disturb on; a missing or other value leaves the default false.
        String strIsNotify = mCache.getAsString(currentNum + taskId);
        if (strIsNotify != null && "true".equals(strIsNotify)) {
            isShutMsgAlert = true;
        }

        // Redraws and re-persists the loaded state before any listener is attached.
        updateShutMsgAlert();
        notShowUnReadCount = isUnReadCountHidden();
        updateUnReadCount();
        initListener();
NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled; repeats and other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            if (isClearChat) {
                // The extra is present only after a clear, so its absence means the history was
                // kept.
                intent.putExtra("isClearChat", isClearChat);
            }
            // RESULT_CANCELED even after a clear; RESULT_OK is used only on the background path in
            // onActivityResult.
            setResult(RESULT_CANCELED, intent);
            finish();

            // Applied right after finish so the closing transition uses these animations.
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(GroupDetailSetting.class.getName());
        super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(GroupDetailSetting.class.getName());
        super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
NBSApplicationStateMonitor.getInstance().activityStarted(GroupDetailSetting.class.getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(GroupDetailSetting.class.getName());
        super.onStop();
    }
}
