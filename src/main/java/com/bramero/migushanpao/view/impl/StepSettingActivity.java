/*
 * A settings screen with a single checkbox and a link to personal info, driven by an
 * IStepSettingPresenter. Checkbox changes go to presenter.checkedSwich, and the presenter sets the
 * box back through checkedSwitch. The toolbar's left button closes the screen. The lifecycle
 * overrides add NBS tracing around the super calls.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.TitleBar;
import com.bramero.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.migushanpao.presenter.impl.StepSettingPresenter;
import com.bramero.migushanpao.view.IStepSettingView;

@NBSInstrumented
public class StepSettingActivity extends Activity implements IStepSettingView, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private CheckBox check;
    private IStepSettingPresenter presenter;

    /**
     * Launches this screen from the given activity with an explicit intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StepSettingActivity.class));
    }

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StepSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_setting_layout);
        new TitleBar().getTitleBarColor(this);
        this.check = (CheckBox) findViewById(R.id.step_check);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.step_setting));
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        findViewById(R.id.person_info).setOnClickListener(this);
        this.presenter = new StepSettingPresenter(this, this);
        // The listener is attached only after the presenter exists. A checkedSwitch call made
        // while the presenter is being built sets the box without echoing back into checkedSwich.
        this.check.setOnCheckedChangeListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void checkedSwitch(boolean ifCheck) {
        // setChecked notifies onCheckedChanged only when the state actually changes, so this call
        // reaches presenter.checkedSwich. Setting the same value again does not reach it.
        this.check.setChecked(ifCheck);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.presenter.checkedSwich(isChecked);
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The left toolbar button closes the activity, and person_info hands off to the presenter.
        // Other ids are ignored.
        if (id == R.id.toolbar_left) {
            finish();
        } else if (id == R.id.person_info) {
            this.presenter.editPersonInfo();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StepSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StepSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStart() {
        // The application state monitor is told about the start before super.onStart, and about
        // the stop before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(StepSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StepSettingActivity.class.getName());
        super.onStop();
    }
}
