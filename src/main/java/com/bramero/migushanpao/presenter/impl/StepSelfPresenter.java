/*
 * Shows the user's own step count, calories and distance for today, and lets the user step back
 * through a week of daily totals. Week data comes from `StepCounterModel.getWeekStep`, with this
 * class as the listener. The last entry is today and is kept in sync with the live step callback.
 * `dayIndex` tracks the shown day, where -1 means no week data. `previousDay` and `afterDay` move
 * it and redraw through `loadDayStep`. View updates from request callbacks are posted to the UI
 * thread.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;

import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.StepUtil;
import com.bramero.migushanpao.bean.DefaultPersonInfo;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.migushanpao.view.IStepSelfView;

import java.util.List;

public class StepSelfPresenter implements IStepSelfPresenter, StepCallback, IRequestListener {

    private IStepSelfView view;
    private Activity activity;
    private StepPersonInfo personInfo;

    public StepSelfPresenter(Activity activity, IStepSelfView view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    private void init() {
        refreshTarget();
        view.setDate("今天");
        setStep(StepCounterModel.getInstance().getStep());
        StepCounterModel.getInstance().getWeekStep(this);
    }

    /**
     * -1 means only live steps are shown. Otherwise it indexes `dayInfos`, and the last index is
     * today.
     */
    private int dayIndex = -1;
    private List<StepDayInfo> dayInfos;

    @Override
    public void afterDay() {
        dayIndex++;
        loadDayStep();
    }

    private void loadDayStep() {
        // Without week data, both navigation arrows are hidden and the live values stay on screen.
        if (dayIndex < 0) {
            view.hideAfter();
            view.hidePrevious();
            return;
        }

        if (dayInfos != null && dayIndex < dayInfos.size()) {
            StepDayInfo dayInfo = dayInfos.get(dayIndex);
            // Today is recalculated from the live step count. Earlier days use the stored mileage
            // and calories divided by 1000.
            if (dayIndex == dayInfos.size() - 1) {
                setStep(dayInfo.getStepgauge());
            } else {
                view.setStep(dayInfo.getStepgauge());
                view.setMileage(dayInfo.getMileage() * 0.001);
                view.setCarol(dayInfo.getCarol() * 0.001);
            }
            view.setDate(dayInfo.getMonthDay());
        }
        // The previous arrow is hidden on the first day and the after arrow on the last. For
        // example, with 7 days, index 0 hides only previous and index 6 hides only after.
        if (dayInfos != null && 0 != dayIndex) {
            view.showPrevious();
        } else {
            view.hidePrevious();
        }
        if (dayInfos != null && dayIndex != dayInfos.size() - 1) {
            view.showAfter();
        } else {
            view.hideAfter();
        }
    }

    private void setStep(long step) {
        try {
            // Calories and distance come from the step count together with the person's weight,
            // height and sex. A missing profile only logs the exception.
            view.setStep((int) step);
            view.setCarol(StepUtil.stepToCalorie(personInfo.getWeight(), personInfo.getHeight(), step, personInfo.getSex() == 1));
            view.setMileage(StepUtil.stepToDistances(personInfo.getHeight(), step, personInfo.getSex() == 1) * 0.001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(Object o) {
        dayIndex = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDayStep();
            }
        });
    }

    @Override
    public void onStepChange(long step) {
        try {
            // The live count is shown only when no week data exists or today is selected. Today's
            // entry is updated either way, so moving back to it shows the current count.
            if (dayIndex == -1 || (dayInfos != null && dayIndex == dayInfos.size() - 1))
                setStep(step);
            if (dayInfos != null) {
                StepDayInfo dayInfo = dayInfos.get(dayInfos.size() - 1);
                dayInfo.setStepgauge((int) step);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        if (jsonObject != null) {
            try {
                final int target = jsonObject.getInteger("targetSteps");
                // A target of 0 is ignored. Otherwise the target is shown and saved into the
                // stored profile.
                if (target != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setTarge(target);
                        }
                    });
                    if (personInfo != null) {
                        personInfo.setTargetSteps(target);
                        StepCounterModel.getInstance().setPersonInfo(JSON.toJSONString(personInfo));
                    }

                }

                dayInfos = JSON.parseArray(jsonObject.getString("list"), StepDayInfo.class);
                StepDayInfo dayInfo = dayInfos.get(dayInfos.size() - 1);
                // The server's count for today is saved if it is higher than the stored service
                // count. The entry then shows the local count.
                if (StepCounterModel.getInstance().getServiceStep() < dayInfo.getStepgauge()) {
                    StepCounterModel.getInstance().saveServiceStep(dayInfo.getStepgauge());
                }
                dayInfo.setStepgauge((int) StepCounterModel.getInstance().getStep());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dayInfos != null) {
            // Setting the index one past the end lets `previousDay` step back onto today, the last
            // entry.
            dayIndex = dayInfos.size();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setWeekData(dayInfos);
                    previousDay();
                }
            });
        } else {
            dayIndex = -1;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDayStep();
                }
            });
        }
    }

    @Override
    public void previousDay() {
        dayIndex--;
        loadDayStep();
    }

    @Override
    public void refreshTarget() {
        try {
            personInfo = StepCounterModel.getInstance().getPersonInfo();
            // The stored profile is wrapped in `DefaultPersonInfo` before its target is read.
            personInfo = new DefaultPersonInfo(personInfo);
            view.setTarge((int) personInfo.getTargetSteps());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Redraws the current steps with the newly loaded profile.
        onStepChange(StepCounterModel.getInstance().getStep());
    }

    @Override
    public void start() {
        try {
            refreshTarget();
            // Live step updates come in only between `start` and `stop`.
            StepCounterModel.getInstance().registerCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        StepCounterModel.getInstance().unregisterCallback(this);
    }
}
