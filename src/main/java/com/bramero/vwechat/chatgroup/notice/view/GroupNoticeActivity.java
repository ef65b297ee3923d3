/*
 * Screen that shows and edits a group's notice, with the group id taken from the "groupId" intent
 * extra. The action button's label is the mode: "编辑" (edit) shows a locked field, and a tap
 * switches to "提交" (submit) and unlocks it. A tap in submit mode hands the text to
 * GroupNoticePresenter, which on success restores "编辑" and closes the screen with RESULT_OK.
 * Leaving by the back view or the back key while in submit mode asks for confirmation; otherwise
 * the screen closes with RESULT_CANCELED.
 */
package com.bramero.vwechat.chatgroup.notice.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.notice.presenter.GroupNoticePresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

@NBSInstrumented
public class GroupNoticeActivity extends BaseActivity implements IGroupNoticeView, View.OnClickListener {
    private LinearLayout editLayout;
    private TextView actionButton;
    private TextView timeView;
    private EditText noticeEdit;
    private GroupNoticePresenter presenter;
    private ACache mCache;

    /**
     * The mode is read from the button label, so these strings must match the ones set in onClick
     * and by the presenter.
     */
    private void handleExit() {
        if (actionButton.getText().toString().equals("提交")) {
            presenter.confirmCancel();
        } else {
            Intent localIntent = new Intent();
            setResult(RESULT_CANCELED, localIntent);
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    }

    private void initListener() {
        editLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initView() {
        this.editLayout = ((LinearLayout) findViewById(R.id.Gnotice_change_LL));
        this.actionButton = ((TextView) findViewById(R.id.Gnotice_change_TV));
        this.timeView = ((TextView) findViewById(R.id.Gnotice_time_TV));
        this.noticeEdit = ((EditText) findViewById(R.id.Gnotice_ET));
        this.setEditable(this.noticeEdit, false);
    }

    /**
     * The time is in epoch milliseconds and is shown as, for example, "2020-01-31 14:05".
     */
    @Override
    public void setTime(long time) {
        timeView.setText(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", time));
    }

    @Override
    public String getNoticeText() {
        return noticeEdit.getText().toString();
    }

    /**
     * Confirming discards the edit and closes the screen as cancelled. Cancelling keeps the screen
     * open in submit mode.
     */
    @Override
    public void showCancelDialog() {
        // The message asks the user to confirm giving up this edit.
        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(this);
        ((AlertDialog.Builder) dialog).setMessage("请确认放弃本次编辑");
        ((AlertDialog.Builder) dialog).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent();
                GroupNoticeActivity.this.setResult(RESULT_CANCELED, localIntent);
                GroupNoticeActivity.this.finish();
                GroupNoticeActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                dialog.dismiss();
            }
        });
        ((AlertDialog.Builder) dialog).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Staying in edit mode: unlock the field that the back view locked.
                setEditable(noticeEdit, true);
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        // Tapping the action area either enters edit mode or submits, depending on the current
        // label.
        if (i == R.id.Gnotice_change_LL) {
            String actionText = actionButton.getText().toString();
            if (actionText.equals("编辑")) {
                actionButton.setText("提交");
                setEditable(noticeEdit, true);
            } else if (actionText.equals("提交")) {
                // The field is locked right after the request is sent, while the label stays "提交"
                // until the presenter's success path sets it back to "编辑".
                presenter.submit();
                setEditable(noticeEdit, false);
            }
        } else if (i == R.id.back) {
            // The field is locked before handleExit runs; if the confirmation dialog is then
            // cancelled, its negative button unlocks it again.
            setEditable(noticeEdit, false);
            handleExit();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupNoticeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_group_notice);
        mCache = ACache.get(this);
        this.initView();
        this.initListener();

        // The presenter reads the notice from the model in its constructor, so initView must
        // already have found the views it writes to.
        presenter = new GroupNoticePresenter(this, this,
                getIntent().getStringExtra("groupId"));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only the first back event of a press goes through handleExit and is consumed. Repeats and
     * all other keys return false without calling the base class.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if ((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
            this.handleExit();
            return true;
        }
        return false;
    }

    @Override
    public void setNoticeText(String text) {
        noticeEdit.setText(text);
    }

    @Override
    public void setActionText(String text) {
        actionButton.setText(text);
    }

    /**
     * The locked state disables the field, sets TYPE_NULL so no keyboard opens, turns the text
     * black and removes the background. The editable state restores text input and the notice
     * background but leaves the text colour as it was. Both states keep the field multi-line and
     * wrapped.
     */
    private void setEditable(EditText editText, boolean isEdit) {
        if (isEdit) {
            editText.setEnabled(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            editText.setBackgroundResource(R.drawable.group_notice_edittext);
        } else {
            editText.setEnabled(false);
            editText.setInputType(InputType.TYPE_NULL);
            editText.setTextColor(Color.BLACK);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            editText.setBackground(null);
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupNoticeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupNoticeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupNoticeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupNoticeActivity.class.getName());
        super.onStop();

    }
}
