/*
 * Shows the locally stored data at once, so the form is not empty while the server copy loads,
 * then replaces it when the server answers. Server replies arrive on the request thread, so form
 * updates are posted through the main-thread handler. submit builds the record from the form plus
 * the signed-in user's ids and writes it locally only after the server has accepted it.
 */
package com.bramero.migushanpao.presenter.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.network.task.RequestFactor;
import com.bramero.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.migushanpao.view.IStepPersonInfoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the form with the stored personal data, then with the server's (3154), and saves the
 * form to the server (3155) and locally.
 */
public class StepPersonInfoPresenter implements IStepPersonInfoPresenter {
    private final IStepPersonInfoView view;
    /**
     * Request callbacks run on a worker thread; this handler moves view changes to the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public StepPersonInfoPresenter(IStepPersonInfoView view) {
        this.view = view;
        StepPersonInfo stored = StepCounterModel.getInstance().getPersonInfo();
        if (stored != null) {
            show(stored);
        }
        load();
    }

    private void show(StepPersonInfo info) {
        view.setHeight(info.getHeight());
        view.setWeight(info.getWeight());
        view.setTarget((int) info.getTargetSteps());
        view.setSex(info.getSex());
    }

    private void load() {
        view.startLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("telNum", Constant.loginName);
        RequestFactor.requestAES(new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                // The reply body is read as a JSONObject for display, and its JSON text is handed
                // to the model for storage.
                final StepPersonInfo info = JSON.toJavaObject((JSONObject) object, StepPersonInfo.class);
                StepCounterModel.getInstance().setPersonInfo(object.toString());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        show(info);
                    }
                });
                view.stopLoading();
            }

            @Override
            public void onFailed(Object object) {
                view.stopLoading();
            }
        }, params, Constant.FUNCTION_STEP_PERSON_INFO);
    }

    @Override
    public void submit() {
        final StepPersonInfo info = new StepPersonInfo();
        // persionId is the address-book id and telNum the login phone number, both taken from what
        // ShanpaoInit stored.
        info.setPersionId(Constant.loginNumber);
        info.setTelNum(Constant.loginName);
        info.setHeight(view.getHeight());
        info.setWeight(view.getWeight());
        info.setTargetSteps(view.getTarget());
        info.setSex(view.getSex());
        view.startLoading();
        // The form goes to the server first; only on success is the same record written locally as
        // JSON, so a failed save leaves the stored copy unchanged.
        StepCounterModel.getInstance().setPersonInfo(info, new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                StepCounterModel.getInstance().setPersonInfo(JSON.toJSONString(info));
                view.stopLoading();
                view.Toast("保存成功");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Leaving the screen is posted to the main thread, as show is; the toast
                        // and stopLoading are called directly from the request thread.
                        view.onBack();
                    }
                });
            }

            @Override
            public void onFailed(Object object) {
                view.stopLoading();
                view.Toast("保存失败，请稍后再试");
            }
        });
    }
}
