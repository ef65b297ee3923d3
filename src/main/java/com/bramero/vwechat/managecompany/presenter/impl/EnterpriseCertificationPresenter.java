/*
 * Coordinates the enterprise certification screen by forwarding page events and activity results
 * to a replaceable step presenter. It starts with a CertificationReadyPresenter and at once asks
 * the model to load the certification state. The model's answer decides the step: response code
 * -2507 switches to CertificationDonePresenter, while success keeps or recreates a ready step and
 * feeds it the returned JSONObject. Because the callbacks can replace stepPresenter, every later
 * event goes to whichever step is current.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;

public class EnterpriseCertificationPresenter implements IEnterpriseCertificationPresenter {


    private IEnterpriseCertificationView view;
    private IEnterpriseCertificationModel model;
    private Activity activity;
    private ICertificationStepPresenter stepPresenter;

    public EnterpriseCertificationPresenter(Activity activity, IEnterpriseCertificationView view) {
        this.activity = activity;
        this.view = view;
        EnterpriseCertificationModel model = new EnterpriseCertificationModel();
        // The listener is registered before loadCertification calls model.init, so the result of
        // that call reaches this presenter.
        model.setInitListener(requestListener);

        this.model = model;
        stepPresenter = new CertificationReadyPresenter(activity, view);
        loadCertification();

    }

    @Override
    public void onPageStart() {
        stepPresenter.submitCertification();

    }

    @Override
    public void onPageResume() {
        stepPresenter.openDocumentsPage();
    }

    @Override
    public void onPageStop() {
        stepPresenter.openEnterpriseInfoPage();
    }

    public void loadCertification() {

        view.startLoading();
        model.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        stepPresenter.onActivityResult(requestCode, resultCode, data);
    }

    protected IRequestListener requestListener = new IRequestListener() {

        @Override
        public void onFailed(Object obj) {
            HttpResponse responseBean = (HttpResponse) obj;
            view.stopLoading();
            // -2507 is handled as a state, not an error: no toast is shown, and the done step
            // takes over later page events.
            if ("-2507".equals(responseBean.getResponseCode())) {

                stepPresenter = new CertificationDonePresenter(view);

            } else {
                ToastUtils.showToast(view, responseBean, null);
            }
        }

        @Override
        public void onSuccess(Object obj) {
            // A success that follows a switch to the done step brings back a ready step, so the
            // cast below always holds.
            if (!(stepPresenter instanceof CertificationReadyPresenter)) {
                stepPresenter = new CertificationReadyPresenter(activity, view);

            }
            ((CertificationReadyPresenter) stepPresenter).loadInfo((JSONObject) obj);
            view.stopLoading();
        }
    };
}
