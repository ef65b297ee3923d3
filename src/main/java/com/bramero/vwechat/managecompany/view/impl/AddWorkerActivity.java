/*
 * Adds a worker on the shared worker-editing screen from ManageWorkerActivity. createPresenter
 * supplies an AddWorkerPresenter, and handleOtherClick routes the screen's extra buttons to it.
 * The top-right text and the save button both call addWorker, with the flags 0 and 1, and the
 * contacts button opens local-contact selection. saveWorker marks the result as RESULT_OK for the
 * screen that started this one. The lifecycle overrides only add instrumentation around the super
 * calls.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IAddWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.AddWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IAddWorkerView;

/**
 * 添加工作人员的Activity
 */
@NBSInstrumented
public class AddWorkerActivity extends ManageWorkerActivity implements IAddWorkerView {
    /**
     * The context is cast to Activity, so passing a non-Activity context throws
     * ClassCastException. The bean goes under the key "worker", the same key EditWorkerActivity
     * uses.
     */
    public static void start(Context context, BaseContactBean dept, int requestCode) {
        Intent intent = new Intent(context, AddWorkerActivity.class);
        intent.putExtra("worker", dept);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new AddWorkerPresenter(this, this);
    }

    @Override
    protected void handleOtherClick(int viewId) {
        // The cast holds as long as the inherited presenter field is the object returned by
        // createPresenter, which is an AddWorkerPresenter.
        IAddWorkerPresenter presenter = (IAddWorkerPresenter) this.presenter;
        switch (viewId) {
            case R.id.ll_upadte_tv:
                // The top-right button passes flag 0 and the save button passes flag 1. Only the
                // presenter interprets the difference.
                presenter.addWorker((byte) 0);
                break;
            case R.id.save:
                presenter.addWorker((byte) 1);
                break;
            // This lets the user fill the form from a local contact instead of typing it in.
            case R.id.corp_contacts:
                presenter.selectLocalContact();
                break;
        }
    }


    @Override
    public void saveWorker() {
        // This only sets the result code and doesn't finish the activity. The caller sees
        // RESULT_OK once the screen closes by some other path.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddWorkerActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddWorkerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddWorkerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddWorkerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddWorkerActivity.class.getName());
        super.onStop();
    }

}
