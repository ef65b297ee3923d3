/*
 * Edits a person's height, weight, step target and sex. Getters turn field text into numbers,
 * mapping unparsable input to 0, and setters fill a field only with a positive value. The submit
 * button calls presenter.submit, and the back arrow finishes the activity. Toast, startLoading and
 * stopLoading post their work to the UI thread so any thread can call them. The activity is its
 * own TextWatcher on the weight field and trims the text as it is typed. onCreate builds the
 * loading dialog before initialize() creates the presenter.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.TitleBar;
import com.bramero.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.migushanpao.presenter.impl.StepPersonInfoPresenter;
import com.bramero.migushanpao.utils.LoadingDialog;
import com.bramero.migushanpao.view.IStepPersonInfoView;

@NBSInstrumented
public class StepPersonInfoActivity extends Activity implements IStepPersonInfoView, View.OnClickListener, TextWatcher {

    public NBSTraceUnit _nbs_trace;
    /**
     * The number of digits onTextChanged keeps after the decimal point in the weight field.
     */
    private final int DECIMAL_DIGITS = 1;
    private EditText stepHeight;
    private EditText stepWeight;
    private EditText stepTarget;
    private RadioGroup stepSex;
    private IStepPersonInfoPresenter presenter;
    private LoadingDialog mLoadingDialog;

    private void dismissLoadingDialog() {
        // Touching the dialog of a windowless activity is skipped, and dismiss failures are
        // swallowed. A finishing activity still dismisses it, so its window does not leak.
        if (getWindow() == null)
            return;
        // Dismisses only a dialog that exists and is showing. Any exception from dismiss() is
        // ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    private void initialize() {
        stepHeight = (EditText) findViewById(R.id.step_height);
        stepWeight = (EditText) findViewById(R.id.step_weight);
        stepTarget = (EditText) findViewById(R.id.step_target);
        stepSex = (RadioGroup) findViewById(R.id.step_sex);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.person_info));
        // Only the weight field gets this watcher. Height and target are not trimmed while typing.
        stepWeight.addTextChangedListener(StepPersonInfoActivity.this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        // Created last, after all the views are assigned, so the presenter's first getter or
        // setter calls find non-null fields.
        presenter = new StepPersonInfoPresenter(this);
    }

    private void showLoadingDialog() {
        // Unlike dismissing, showing is skipped for a finishing activity as well as a windowless
        // one. Any exception from show() is swallowed.
        if (getWindow() == null || isFinishing())
            return;
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
        }
    }


    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, StepPersonInfoActivity.class));
    }

    @Override
    public void Toast(final CharSequence toast) {
        // Posted to the UI thread so callers on worker threads can show a message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StepPersonInfoActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getHeight() {
        try {
            // Empty or non-numeric text throws NumberFormatException and falls through to 0. So ""
            // gives 0, "175" gives 175, and "175.5" also gives 0.
            return Integer.parseInt(stepHeight.getText().toString());
        } catch (NumberFormatException e) {

        }
        return 0;
    }

    @Override
    public int getSex() {
        // Any checked id other than sex_man maps to 0, including -1 when nothing is checked.
        return stepSex.getCheckedRadioButtonId() == R.id.sex_man ? 1 : 0;
    }

    @Override
    public int getTarget() {
        try {
            return Integer.parseInt(stepTarget.getText().toString());
        } catch (NumberFormatException e) {

        }
        return 0;
    }

    @Override
    public double getWeight() {
        try {
            // Decimals are accepted: "68.5" gives 68.5, and empty text gives 0.
            return Double.parseDouble(stepWeight.getText().toString());
        } catch (NumberFormatException e) {

        }
        return 0;
    }


    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.toolbar_left:
                onBack();
                break;
            case R.id.submit:
                // Validation and saving are left to the presenter, which reads the values back
                // through the getters.
                presenter.submit();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StepPersonInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_person_info_layout);
        TitleBar titleBar = new TitleBar();
        titleBar.getTitleBarColor(this);
        // Created before initialize(), so the presenter built there finds mLoadingDialog set when
        // it calls startLoading.
        mLoadingDialog = new LoadingDialog(this,
                R.style.dialogNeed, "正在努力加载.....");
        initialize();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void setHeight(int mHeight) {
        // Zero or negative values leave the existing text as it is, so an unset height never shows
        // as "0".
        if (mHeight > 0)
            stepHeight.setText(String.valueOf(mHeight));
    }

    @Override
    public void setSex(int mSex) {
        // Any value other than 1 checks sex_woman, so after this call one button is always
        // checked.
        stepSex.check(mSex == 1 ? R.id.sex_man : R.id.sex_woman);
    }

    @Override
    public void setTarget(int mTarget) {
        if (mTarget > 0)
            stepTarget.setText(String.valueOf(mTarget));
    }

    @Override
    public void setWeight(double mWeight) {
        if (mWeight > 0)
            stepWeight.setText(String.format(Locale.US, "%.1f", mWeight));
    }


    @Override
    public void startLoading() {
        // A Dialog must be shown on the main thread, so this is posted there and callers on any
        // thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void stopLoading() {
        // Posted to the main thread like startLoading. If the activity has lost its window by
        // then, dismissLoadingDialog does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    // Limits the weight input to one decimal digit, or three digits without a dot
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {

            // Finds the first dot. The digits before it are not limited once a dot is present.
            int posDot = s.toString()
                    .indexOf(".");
            if (posDot != -1) {
                // Truncates when more than DECIMAL_DIGITS characters follow the dot. For "72.35",
                // posDot is 2 and the length is 5, so 3 < 4 holds and the text becomes "72.3". For
                // "72.3", 3 < 3 is false and the text stays.
                if (posDot + DECIMAL_DIGITS < s.length() - 1) {
                    // setText calls this watcher again with the shortened text, which then passes
                    // the check, so it recurses only once. setSelection moves the cursor back to
                    // the end, since setText resets it.
                    stepWeight.setText(s.subSequence(0, posDot + DECIMAL_DIGITS + 1));
                    stepWeight.setSelection(stepWeight.getText().length());
                }
            } else {
                // Without a dot, input is capped at three characters: "1234" becomes "123", after
                // the same single re-entry through setText.
                if (s.length() > 3) {
                    stepWeight.setText(s.subSequence(0, 3));
                    stepWeight.setSelection(stepWeight.getText().length());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StepPersonInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StepPersonInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StepPersonInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StepPersonInfoActivity.class.getName());
        super.onStop();
    }
}
