/*
 * Sets the switch from the model's saved state when it is built, then turns counting on or off in
 * the model whenever the switch changes, and opens the personal data screen on request. The view
 * is only used in the constructor, so it is not kept.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;

import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.migushanpao.view.IStepSettingView;
import com.bramero.migushanpao.view.impl.StepPersonInfoActivity;

/**
 * Step counting on or off, and the way to the personal data.
 */
public class StepSettingPresenter implements IStepSettingPresenter {
    private final Activity activity;

    public StepSettingPresenter(Activity activity, IStepSettingView view) {
        this.activity = activity;
        view.checkedSwitch(StepCounterModel.getInstance().getStepSwitch());
    }

    @Override
    public void checkedSwich(boolean isChecked) {
        if (isChecked) {
            StepCounterModel.getInstance().enableCount();
        } else {
            StepCounterModel.getInstance().disableCount();
        }
    }

    @Override
    public void editPersonInfo() {
        StepPersonInfoActivity.start(activity);
    }
}
