/*
 * Displays one day's step data: a step count with a ring progress bar measured against the daily
 * target, distance, calories, the date and a week bar. The IStepSelfPresenter created in
 * onCreateView pushes values through the setter methods and chooses which day to show. The
 * previous and next arrows call back into the presenter, and the presenter can hide or show each
 * arrow. The presenter is started in onStart and stopped in onStop.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.migushanpao.presenter.impl.StepSelfPresenter;
import com.bramero.migushanpao.view.IStepSelfView;
import com.bramero.migushanpao.view.StepRingStatisticsBar;
import com.bramero.migushanpao.view.StepWeekBar;

import java.util.List;

@NBSInstrumented
public class StepSelfFragment extends Fragment implements IStepSelfView, View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView afterDay;
    private TextView carol;
    private TextView date;
    private TextView mileage;
    private IStepSelfPresenter presenter;
    private TextView previousDay;
    private StepRingStatisticsBar progress;
    private StepWeekBar selfWeek;
    private TextView stepCounts;
    private TextView target;

    /**
     * INVISIBLE, not GONE: the arrow keeps its space, so the date between the arrows does not
     * shift when it is hidden.
     */
    public void hideAfter() {
        this.afterDay.setVisibility(View.INVISIBLE);
    }

    public void hidePrevious() {
        this.previousDay.setVisibility(View.INVISIBLE);
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Clicks from views other than the two arrows are ignored. The NBS enter and exit calls
        // bracket the handling.
        int id = v.getId();
        if (id == R.id.previous_day) {
            this.presenter.previousDay();
        } else if (id == R.id.after_day) {
            this.presenter.afterDay();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment", container);
        View view = inflater.inflate(R.layout.step_week_frame, container, false);
        initialize(view);
        // initLisenter must follow initialize, because it attaches listeners to the arrow views
        // that initialize looks up.
        initLisenter();
        NBSFragmentSession.fragmentOnCreateViewEnd(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment");
        return view;
    }

    private void initialize(View view) {
        this.stepCounts = (TextView) view.findViewById(R.id.step_counts);
        this.previousDay = (TextView) view.findViewById(R.id.previous_day);
        this.afterDay = (TextView) view.findViewById(R.id.after_day);
        this.progress = (StepRingStatisticsBar) view.findViewById(R.id.step_progress);
        this.target = (TextView) view.findViewById(R.id.step_target);
        this.mileage = (TextView) view.findViewById(R.id.step_mileage);
        this.carol = (TextView) view.findViewById(R.id.step_carol);
        this.date = (TextView) view.findViewById(R.id.step_date);
        this.selfWeek = (StepWeekBar) view.findViewById(R.id.self_week);
        // Created in onCreateView, so presenter exists before onStart calls start on it.
        this.presenter = new StepSelfPresenter(getActivity(), this);
    }

    private void initLisenter() {
        this.previousDay.setOnClickListener(this);
        this.afterDay.setOnClickListener(this);
    }

    public void setStep(int step) {
        // Formats the count followed by the step unit character, so 5230 becomes "5230步". The same
        // raw count drives the ring's progress.
        this.stepCounts.setText(String.format("%d%s", new Object[]{Integer.valueOf(step), "步"}));
        this.progress.setProgress(step);
    }

    public void setTarge(int t) {
        try {
            // Puts the target word in front of the number, so 8000 becomes "目标8000".
            this.target.setText(String.format("%s%d", new Object[]{"目标", Integer.valueOf(t)}));
        } catch (Exception e) {
            this.target.setText(String.format("%s%d", new Object[]{"目标", Integer.valueOf(t)}));
        }
        // The same t becomes the ring's maximum and the week bar's target, so both measure against
        // one goal.
        this.progress.setMax(t);
        this.selfWeek.setTarget(t);
    }

    public void setMileage(double m) {
        // Prints two decimals with the distance unit, so 3.456 becomes "3.46KM". String.format
        // uses the default locale, so some locales print a decimal comma.
        this.mileage.setText(String.format("%.2f%s", new Object[]{Double.valueOf(m), "KM"}));
    }

    public void setCarol(double c) {
        // Uses the same two-decimal format with the calorie unit, so 120.5 becomes "120.50Kcal".
        this.carol.setText(String.format("%.2f%s", new Object[]{Double.valueOf(c), "Kcal"}));
    }

    public void setDate(String dateStr) {
        this.date.setText(dateStr);
    }

    public void setWeekData(List<StepDayInfo> infos) {
        this.selfWeek.setDayInfos(infos);
    }

    public void showAfter() {
        // showAfter and showPrevious restore the arrows hidden by hideAfter and hidePrevious.
        this.afterDay.setVisibility(View.VISIBLE);
    }

    public void showPrevious() {
        this.previousDay.setVisibility(View.VISIBLE);
    }

    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment");
        super.onStart();
        // presenter.start runs after super.onStart, and onStop calls presenter.stop before
        // super.onStop. The presenter's active span therefore sits inside the fragment's started
        // state.
        this.presenter.start();
        NBSFragmentSession.fragmentStartEnd(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment");
    }

    public void onStop() {
        this.presenter.stop();
        super.onStop();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The remaining lifecycle overrides only wrap the super call in NBS tracing hooks.
        NBSTraceEngine.startTracingInFragment(StepSelfFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(StepSelfFragment.class.getName());
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StepSelfFragment.class.getName(), isVisible());
        super.onPause();
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(StepSelfFragment.class.getName(),
                "com.bramero.migushanpao.view.impl.StepSelfFragment");
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, StepSelfFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
