/*
 * Shows the form for one department, with its name and its superior, and leaves the rest of the
 * work to a SetDeptPresenter created at the end of onCreate. A caller opens the form with start,
 * passing the department bean as the dept extra along with a request code. The presenter fills the
 * form through setDeptNameValue and setDeptLeader and reads the name back with getDeptNameValue.
 * It also shows progress and messages through the loading and Toast methods, and every activity
 * result received here is passed on to it.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.ISetDeptPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.SetDeptPresenter;
import com.bramero.vwechat.managecompany.view.ISetDeptView;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * for: 部门设置页面
 */
@NBSInstrumented
public class SetDeptActivity extends BaseActivity implements ISetDeptView, View.OnClickListener {

    private EditText deptNameEdit;
    private TextView superNameText;
    /**
     * Set only at the end of onCreate; every click and result handler dereferences it.
     */
    private ISetDeptPresenter presenter;

    /**
     * putExtra accepts the bean only because BaseContactBean is Serializable or Parcelable; i is
     * the request code the caller later sees in its own onActivityResult.
     */
    public static void start(Activity context, BaseContactBean entity, int i) {
        Intent intent = new Intent(context, SetDeptActivity.class);
        intent.putExtra("dept", entity);
        context.startActivityForResult(intent, i);
    }

    /**
     * Wrapped in runOnUiThread so the presenter may call it from a background thread.
     */
    @Override
    public void Toast(final CharSequence s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(s);
            }
        });
    }

    /**
     * Unlike Toast and the loading calls, this touches the view directly, so it must be called on
     * the main thread; the same holds for setDeptLeader.
     */
    @Override
    public void setDeptNameValue(String value) {
        deptNameEdit.setText(value);
    }

    @Override
    public void setDeptLeader(String worker) {
        superNameText.setText(worker);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    	NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
            	onBackPressed();
                break;
            case R.id.commit_Btn:
                presenter.deleteDept();
                break;
            case R.id.dept_super_name:
                presenter.selectDeptType();
                break;
            // The topbar finish button and the commit button lead to different presenter calls,
            // confirmDept and deleteDept.
            case R.id.ll_upadte_tv:
                presenter.confirmDept();
                break;
            case R.id.clear_user_name:
                // Clears the name field directly, without involving the presenter.
                setDeptNameValue("");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(SetDeptActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_setting);
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.set_dept);
        deptNameEdit = ((EditText) findViewById(R.id.dept_name));
        superNameText = ((TextView) findViewById(R.id.dept_super_name));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.commit_Btn).setOnClickListener(this);
        findViewById(R.id.clear_user_name).setOnClickListener(this);
        superNameText.setOnClickListener(this);
        presenter = new SetDeptPresenter(this, this);
        NBSAppInstrumentation.activityCreateEndIns();
    }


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


    @Override
    public String getDeptNameValue() {
        return deptNameEdit.getText().toString();
    }

    /**
     * Only delegates, so the back key keeps the base behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override brackets the super call with the monitoring agent's begin and end
     * hooks; onStop only reports the stop.
     */
    @Override
    public void onRestart() {
    	NBSAppInstrumentation.activityRestartBeginIns(SetDeptActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SetDeptActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SetDeptActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SetDeptActivity.class.getName());
		super.onStop();
	}

}
