/*
 * Hosts the step screen, which keeps a personal fragment and a ranking fragment in one container
 * and switches between them through showSelfFrame and showRankingFrame. onClick handles four
 * controls: help, more and the frame toggle go to the presenter, and back finishes the activity.
 * onCreate sets the layout, then runs initialize before initListener, because the listeners attach
 * to the views that initialize looks up. On pause, like data goes through the presenter and the
 * shared step counter's temporary steps are reset. On resume, the ranking fragment is refreshed
 * only if it is visible. The lifecycle methods also bracket their work with NBS instrumentation
 * calls.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.TitleBar;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.presenter.IStepPresenter;
import com.bramero.migushanpao.presenter.impl.StepPresenter;
import com.bramero.migushanpao.view.IStepView;

/**
 * Fields are assigned in initialize(). After that, the two fragment fields refer to the instances
 * attached to R.id.frame, whether those were found or newly added.
 */
@NBSInstrumented
public class StepActivity extends Activity implements IStepView, View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private TextView help;
    private LinearLayout rightBar;
    private TextView leftBar;
    private CheckedTextView frameManage;
    private StepSelfFragment selfFragment;
    private StepRankingFragment rankingFragment;
    private IStepPresenter presenter;

    /**
     * Must run after initialize(), which assigns these four views; otherwise each call would hit a
     * null field.
     */
    private void initListener() {
        help.setOnClickListener(this);
        leftBar.setOnClickListener(this);
        rightBar.setOnClickListener(this);
        frameManage.setOnClickListener(this);
    }

    private void initialize() {
        help = (TextView) findViewById(R.id.help);
        leftBar = (TextView) findViewById(R.id.toolbar_left);
        rightBar = (LinearLayout) findViewById(R.id.toolbar_right);
        frameManage = (CheckedTextView) findViewById(R.id.frame_manage);
        // Fragments are looked up by tag first because the FragmentManager restores earlier
        // instances when the activity is recreated. Adding new ones every time would stack
        // duplicates in the container.
        selfFragment = (StepSelfFragment) getFragmentManager().findFragmentByTag("step_self");
        rankingFragment = (StepRankingFragment) getFragmentManager().findFragmentByTag("step_ranking");
        // If either tag is missing, fresh instances of both are added to the same container in one
        // transaction. Both stay attached there until a show/hide transaction runs.
        if (selfFragment == null || rankingFragment == null) {
            selfFragment = new StepSelfFragment();
            rankingFragment = new StepRankingFragment();
            getFragmentManager().beginTransaction().add(R.id.frame, selfFragment, "step_self").add(R.id.frame, rankingFragment, "step_ranking").commit();
        }
        // The presenter is created after the fragments are set, so any call it makes back into
        // showSelfFrame or showRankingFrame finds both fields assigned.
        presenter = new StepPresenter(this, this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context, such as a service or the
     * application context.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, StepActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.help:
                presenter.openHelp();
                break;
            case R.id.toolbar_left:
                // The back arrow closes the screen directly, without going through the presenter.
                finish();
                break;
            case R.id.toolbar_right:
                presenter.openMore();
                break;
            case R.id.frame_manage:
                // The check state is flipped before frameChanged is called, so the presenter gets
                // the new value. An unchecked box becomes checked and frameChanged(true) is
                // called.
                frameManage.setChecked(!frameManage.isChecked());
                presenter.frameChanged(frameManage.isChecked());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StepActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize(), or its findViewById calls would return null.
        setContentView(R.layout.step_main_layout);
        TitleBar titleBar = new TitleBar();
        titleBar.getTitleBarColor(this);
        initialize();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like data is uploaded on every pause, before the shared step counter's temporary step
        // value is reset.
        presenter.upLoadLikeDate();
        StepCounterModel.getInstance().setTempStepDefault();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StepActivity.class.getName());
        super.onResume();
        try {
            // Only a visible ranking fragment is refreshed. Any exception here, including one from
            // refresh(), is printed and swallowed so resuming continues.
            if (rankingFragment.isVisible())
                rankingFragment.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void showRankingFrame() {
        // Showing one fragment and hiding the other in a single transaction leaves exactly one on
        // screen once it is applied. commit() schedules the change rather than applying it at
        // once.
        getFragmentManager().beginTransaction().show(rankingFragment).hide(selfFragment).commit();
    }

    @Override
    public void showSelfFrame() {
        getFragmentManager().beginTransaction().show(selfFragment).hide(rankingFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StepActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StepActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StepActivity.class.getName());
        super.onStop();
    }
}
