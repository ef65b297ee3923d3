/*
 * Shows a non-cancelable alert dialog after a mail operation fails, choosing its text by checking
 * network connectivity when the activity is created. When the device is online, the caller's
 * "message" extra is written to the log file with the tag "SendEmail". It is also compared against
 * one fixed text that suppresses the dialog. The dialog's OK button, the back key while the dialog
 * is up and the back key on the bare activity all end in closeActivity. startWarmDialog is the
 * entry point that packs the message into the launching Intent.
 */
package com.bramero.vwechat.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

@NBSInstrumented
public class MailWarmDialogActivity extends BaseActivity {
    /**
     * Captured at construction so the dialog builder below gets this activity as its context.
     */
    private Context ctx = this;

    private static String networkErrorMessage = "网络连接失败，请检查网络设置";
    private static String serverErrorMessage = "连接邮箱服务器失败";

    /**
     * Starts as the offline text and is switched to serverErrorMessage only when a connection
     * exists, so the dialog shows one of these two texts and never the intent extra itself.
     */
    private String dialogMessage = networkErrorMessage;

    private void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailWarmDialogActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_picker);
        TitleBar bar = new TitleBar();
        bar.init(this);

        // Stays empty when offline because the extra is never read then, so the equals check
        // further down is false and the dialog is always shown offline.
        String message = "";
        // Online, the failure is blamed on the mail server: a missing or empty extra falls back to
        // a default text before being logged.
        if(NetworkUtils.isConnected(this)) {
            dialogMessage = serverErrorMessage;
            message = getIntent().getStringExtra("message");
            if(message == null || message.isEmpty()) {
                message = "其他错误";
            }
            LogFileUtil.getInstance().writeLog(message + "，连接邮箱服务器失败", "SendEmail");
        }

        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(ctx);
        dialog.setTitle("温馨提示");
        dialog.setMessage(dialogMessage);
        // Non-cancelable, so a touch outside the dialog does nothing and only the button or the
        // back key below can close it.
        dialog.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActivity();
            }
        });

        // Needed because a non-cancelable dialog swallows back, so back is handled here by
        // dismissing and finishing, and returning true stops further handling; other keys return
        // false and proceed normally.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    closeActivity();
                    return true;
                } else {
                    return false;
                }
            }
        });
        AlertDialog warmDialog = dialog.create();
        // When online and the extra equals this exact text, the dialog is created but not shown,
        // leaving only the activity's layout, which then closes through onKeyDown.
        if (!message.equals("加载草稿箱")) {
            warmDialog.show();
        }
        // Closes the create trace opened by startTracing at the top of onCreate.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Covers back presses that reach the activity directly, such as when the dialog was never
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null message is allowed; onCreate replaces it with the default text.
     */
    public static void startWarmDialog(Context ctx, String message) {
        Intent intent = new Intent(ctx, MailWarmDialogActivity.class);
        intent.putExtra("message", message);
        ctx.startActivity(intent);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override below wraps its super call in the monitoring agent's begin and
        // end hooks and adds no behavior of its own.
        NBSAppInstrumentation.activityRestartBeginIns(MailWarmDialogActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailWarmDialogActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailWarmDialogActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailWarmDialogActivity.class.getName());
        super.onStop();
    }
}
