/*
 * Settings screen for address-book updates. The checkbox passes the background-update switch to an
 * IUpdateSettingPresenter, which can set the checkbox back through setSilentChecked. The
 * re-download button asks for confirmation and, when the network is up, calls presenter.close().
 * The screen is started for a result, and its lifecycle methods only add tracing hooks around the
 * superclass calls.
 */
package com.bramero.vwechat.addressbook.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.presenter.IUpdateSettingPresenter;
import com.bramero.vwechat.addressbook.presenter.UpdateSettingPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

@NBSInstrumented
public class UpdateSettingActivity extends BaseActivity implements IUpdateSettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until the end of initViews; onCheckedChanged checks for that.
     */
    private IUpdateSettingPresenter presenter;
    private CheckBox silentCheck;

    private void initViews() {
        silentCheck = (CheckBox) findViewById(R.id.silent_check);
        // This row is hidden with INVISIBLE, so it still takes up its space in the layout.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) findViewById(R.id.a_topbar_title_text);
        titleView.setText(getString(R.string.address_book_setting));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.total_update).setOnClickListener(this);
        // The listener is attached before the presenter exists, and during the presenter's
        // constructor the field is still null, so a setSilentChecked call made there is not passed
        // back as a setting change.
        silentCheck.setOnCheckedChangeListener(this);
        presenter = new UpdateSettingPresenter(this, this);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of the two buttons.
     */
    private void showRedownloadDialog() {
        new MyAlertDialog.Builder(this).
                setTitle("温馨提示").
                setMessage("确定重新下载通讯录？").
                setCancelable(false).
                setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a network only a toast is shown, and the dialog still closes
                        // because a button was pressed.
                        if (NetworkUtils.isConnected(UpdateSettingActivity.this)) {
                            presenter.close();
                        } else {
                            showToast("当前网络不可用，请检查网络");
                        }

                    }
                }).
                setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void setSilentChecked(boolean checked) {
        // CompoundButton calls onCheckedChanged only when the state actually changes, so setting
        // the current value again does not reach the presenter.
        silentCheck.setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (presenter != null) {
            presenter.setBackgroundUpdateEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only total_update and the top-bar back button get this listener in initViews.
        switch (v.getId()) {
            case R.id.total_update:
                showRedownloadDialog();
                break;

            case R.id.strange_discern:
                break;
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
        }
        // The exit hook runs after every click, whichever id it came from.
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UpdateSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_update_background);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The request code comes back to the calling activity in its onActivityResult.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UpdateSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UpdateSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UpdateSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UpdateSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UpdateSettingActivity.class.getName());
        super.onStop();
    }
}
