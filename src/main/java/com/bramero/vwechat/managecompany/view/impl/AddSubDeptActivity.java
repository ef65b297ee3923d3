/*
 * Shows a screen where the user types a sub-department name and picks its parent department, and
 * hands the real work to an AddSubDeptPresenter. The activity forwards button clicks and every
 * activity result to the presenter. The presenter in turn calls back through the IAddSubDeptView
 * methods to read the name, show the parent's name, show toasts and show or hide a loading dialog.
 * Toast, startLoading and stopLoading post their work with runOnUiThread, so they can be invoked
 * off the main thread. Each lifecycle override wraps its super call in NBS instrumentation begin
 * and end calls.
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
import com.bramero.vwechat.managecompany.presenter.IAddSubDeptPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.AddSubDeptPresenter;
import com.bramero.vwechat.managecompany.view.IAddSubDeptView;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class AddSubDeptActivity extends BaseActivity implements IAddSubDeptView,
        View.OnClickListener {

    private EditText deptNameEdit;
    private TextView superDeptText;
    private IAddSubDeptPresenter presenter;

    /**
     * Starts this screen for a result, with the department bean stored under the extra key "dept".
     * The outcome comes back to the caller's onActivityResult with the same requestCode.
     */
    public static void start(Activity activity, BaseContactBean dept, int requestCode) {
        Intent intent = new Intent(activity, AddSubDeptActivity.class);
        intent.putExtra("dept", dept);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void Toast(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    @Override
    public String getDeptName() {
        // Returns the raw text without trimming, so an empty field yields an empty string rather
        // than null.
        return deptNameEdit.getText().toString();
    }

    @Override
    public void setParentDeptName(String name) {
        superDeptText.setText(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after super, including replies from screens the presenter
        // opened, such as the parent-department picker started from selectParentDept. The
        // presenter is assigned in onCreate, before any result can be delivered.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The left top-bar button goes back, the top-right text (relabelled "finish" in onCreate)
        // submits through complete, and tapping the parent name opens the parent selection. The
        // NBS enter and exit calls bracket the whole dispatch.
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.ll_upadte_tv:
                presenter.complete();
                break;
            case R.id.dept_super_name:
                presenter.selectParentDept();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddSubDeptActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The dept_setting layout has its own commit button and opt_bg view, which this screen
        // hides because it submits through the top-right text instead.
        setContentView(R.layout.dept_setting);
        TextView rightText = findViewById(R.id.ll_upadte_tv);
        rightText.setText(R.string.finish);
        TextView title = findViewById(R.id.a_topbar_title_text);
        title.setText(R.string.add_sub_dept);
        findViewById(R.id.commit_Btn).setVisibility(View.GONE);
        findViewById(R.id.opt_bg).setVisibility(View.GONE);
        deptNameEdit = findViewById(R.id.dept_name);
        superDeptText = findViewById(R.id.dept_super_name);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        superDeptText.setOnClickListener(this);
        // The presenter is created after deptNameEdit and superDeptText are assigned, so any view
        // callback it makes finds them set. Click listeners only fire after onCreate returns, so a
        // click can't reach a null presenter.
        presenter = new AddSubDeptPresenter(this, this);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass and adds no key handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddSubDeptActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddSubDeptActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The start is reported to the monitor before super.onStart, and onStop likewise reports
        // the stop before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(AddSubDeptActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddSubDeptActivity.class.getName());
        super.onStop();
    }
}
