/*
 * Connects the app-store label screen to its model. The constructor wires a WorkAppLabelModelImpl
 * listener that shows the loading dialog when a load starts and dismisses it on error. On success
 * it passes the labels to the view and then dismisses the dialog. loadLabels only delegates to the
 * model, so all feedback to the view arrives through those callbacks.
 */
package com.bramero.vwechat.work.appstore.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;
import com.bramero.vwechat.work.appstore.model.WorkAppLabelModel;
import com.bramero.vwechat.work.appstore.model.WorkAppLabelModelImpl;
import com.bramero.vwechat.work.appstore.view.WorkAppLabelView;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;

import java.util.List;

public class WorkAppLabelPresenterImpl implements WorkAppLabelPresenter {
    private WorkAppLabelView view;
    private WorkAppLabelModel model;

    public WorkAppLabelPresenterImpl(WorkAppStoreActivity workAppStoreActivity) {
        this.view = workAppStoreActivity;
        this.model = new WorkAppLabelModelImpl(new WorkAppLabelModelImpl.IBusinessListener() {
            @Override
            public void onLoadStart() {
                WorkAppLabelPresenterImpl.this.view.showLoadingDialog();
            }

            @Override
            public void onLoadError(String msg) {
                WorkAppLabelPresenterImpl.this.view.dismissLoadingDialog();
            }

            @Override
            public void onLabelsLoaded(List<LabelInfoDTO> labels) {
                // Labels are shown before the dialog closes; the error callback closes the dialog
                // without showing any message.
                WorkAppLabelPresenterImpl.this.view.showLabels(labels);
                WorkAppLabelPresenterImpl.this.view.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void loadLabels() {
        model.loadLabels();
    }
}
