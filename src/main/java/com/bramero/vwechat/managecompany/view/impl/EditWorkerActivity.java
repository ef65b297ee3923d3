/*
 * Edits an existing worker on the shared ManageWorkerActivity screen, using an EditWorkerPresenter
 * supplied by createPresenter. initView changes the generic form for editing: it retitles the
 * screen and relabels the save button as delete. It also hides the corp-contacts button and makes
 * the phone field non-focusable. handleOtherClick drops repeated fast taps, then sends the
 * top-right text to update and the relabelled button to deleteWorker.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IEditWokerPresenter;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.EditWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IEditWorkerView;

/**
 * 修改工作人员的Activity
 */
@NBSInstrumented
public class EditWorkerActivity extends ManageWorkerActivity implements IEditWorkerView {

    /**
     * The context is cast to Activity, so passing a non-Activity context throws
     * ClassCastException. The bean goes under the key "worker", the same key AddWorkerActivity
     * uses.
     */
    public static void start(Context context, BaseContactBean dept, int requestCode) {
        Intent intent = new Intent(context, EditWorkerActivity.class);
        intent.putExtra("worker", dept);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new EditWorkerPresenter(this, this);
    }

    @Override
    protected void handleOtherClick(int viewId) {
        // 重复点击
        if(CommonUtils.isFastDoubleClick()){
            // Returning here means neither update nor delete runs for a tap flagged by
            // CommonUtils.
            return;
        }
        // The cast holds as long as the inherited presenter field is the object from
        // createPresenter, which is an EditWorkerPresenter.
        IEditWokerPresenter presenter = (IEditWokerPresenter) this.presenter;
        switch (viewId) {
            case R.id.ll_upadte_tv:
                presenter.update();
                break;
            case R.id.save:
                // The same save id that adds a worker in AddWorkerActivity deletes one here,
                // matching the label set in initView.
                presenter.deleteWorker();
                break;
        }
    }
    @Override
    protected void initView(){
        // The superclass setup runs first, so the changes below override whatever labels and
        // visibility it set.
        super.initView();
        TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
        title.setText(R.string.edit_worker);
        TextView saveText = (TextView) findViewById(R.id.save);
        saveText.setText(R.string.delete_worker);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        findViewById(R.id.corp_contacts).setVisibility(View.INVISIBLE);
        // Making the field non-focusable stops the user from typing a new phone number, so updates
        // keep the existing number.
        phoneEdit.setFocusable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(EditWorkerActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EditWorkerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EditWorkerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EditWorkerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EditWorkerActivity.class.getName());
        super.onStop();
    }
}
