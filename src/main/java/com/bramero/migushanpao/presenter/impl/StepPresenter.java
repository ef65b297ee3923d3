/*
 * Handles the step screen's title-bar actions and the upload of pending likes. Help opens a
 * dialog, more opens the settings screen, and frameChanged swaps the frame that is shown. Pending
 * likes are read from StepRankBeanManage and are cleared there only after the model reports that
 * the upload succeeded.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepPresenter;
import com.bramero.migushanpao.view.IStepView;
import com.bramero.migushanpao.view.impl.StepSettingActivity;

import java.util.List;

/**
 * The step screen's title bar: help, settings, and the switch between own steps and ranking,
 * which starts on own steps.
 */
public class StepPresenter implements IStepPresenter {
    private final Activity activity;
    private final IStepView view;

    public StepPresenter(Activity activity, IStepView view) {
        this.activity = activity;
        this.view = view;
        view.showSelfFrame();
    }

    @Override
    public void openHelp() {
        // A plain dialog whose one OK button only closes it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.step_help_title)
                .setMessage(R.string.step_help)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void openMore() {
        StepSettingActivity.start(activity);
    }

    @Override
    public void frameChanged(boolean ranking) {
        if (ranking) {
            view.showRankingFrame();
        } else {
            view.showSelfFrame();
        }
    }

    /** Likes that went up are dropped from the store; a failed upload keeps them for the next pause. */
    @Override
    public void upLoadLikeDate() {
        List<StepLikeSendBean> likes = StepRankBeanManage.getInstance().getAllStepbean();
        // With no pending likes no request is sent at all.
        if (likes.isEmpty()) {
            return;
        }
        // The whole pending list goes up as one JSON array string in a single request.
        StepCounterModel.getInstance().setLikeUpload(JSON.toJSONString(likes), new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                StepRankBeanManage.getInstance().removeAllStepbean();
            }

            @Override
            public void onFailed(Object object) {
            }
        });
    }
}
