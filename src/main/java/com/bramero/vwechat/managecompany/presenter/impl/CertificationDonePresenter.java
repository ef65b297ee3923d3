/*
 * Presenter for the certification screen once the information has been submitted. On creation it
 * marks both steps in the view and disables clicks, and each action only shows a toast saying the
 * submission is under review. Activity results are ignored.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.content.Intent;

import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;

class CertificationDonePresenter implements ICertificationStepPresenter {

    private IEnterpriseCertificationView view;

    CertificationDonePresenter(IEnterpriseCertificationView view) {
        this.view = view;
        initView();
    }

    /**
     * Called from the constructor; it makes the same two view calls that
     * CertificationReadyPresenter uses to mark each step complete.
     */
    public void initView() {
        view.resetForm();
        view.submitCertification();
        view.disableClick();
    }

    @Override
    public void submitCertification() {
        view.Toast("企业认证信息已提交并正在审核");
    }

    @Override
    public void openDocumentsPage() {
        view.Toast("企业认证信息已提交并正在审核");
    }

    @Override
    public void openEnterpriseInfoPage() {
        view.Toast("企业认证信息已提交并正在审核");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
