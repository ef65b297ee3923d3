/*
 * Base for presenters of a worker screen: it holds the view, the activity and a new WorkerModel,
 * and leaves contact for subclasses to set. saveWorker opens the department selector for the
 * contact's id with request code 1, so contact must be set first; clearInputs resets only the
 * position field.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.model.IWorkerModel;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IManageWorkerView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;

public abstract class ManageWorkerPresenter implements IManageWorkerPresenter {

    IWorkerModel model;
    IManageWorkerView view;
    Activity activity;
    BaseContactBean contact;


    public ManageWorkerPresenter(IManageWorkerView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        model = new WorkerModel();

    }

    @Override
    public void saveWorker() {

        DeptSelectorActivity.start(activity, contact.getId(), 1);
    }

    @Override
    public void clearInputs() {
        view.setWorkerPosition("");
    }

}
