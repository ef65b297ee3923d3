/*
 * Drives the certification screen before submission. loadInfo() reads the server JSON to mark
 * finished steps in the view, and keeps the office-letter info and an
 * EnterpriseCertificateInfoBean that the two sub-pages open with (request codes 16 and 17). When a
 * sub-page returns RESULT_OK, its "info" extra updates the matching stored value and the view
 * marks that step. submitCertification() requires both view checks, then sends a fresh CompanyBase
 * and closes the screen on success.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.bean.EnterpriseCertificateInfoBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.managecompany.view.impl.EnterEnterpriseInfoActivity;
import com.bramero.vwechat.managecompany.view.impl.SubmitDocumentsActivity;
import com.bramero.vwechat.network.listener.IRequestListener;

class CertificationReadyPresenter implements ICertificationStepPresenter {

    private IEnterpriseCertificationView view;
    private Activity activity;
    private IEnterpriseCertificationModel model;
    /**
     * Null until loadInfo or a code-17 result sets it; passed to SubmitDocumentsActivity.
     */
    private String officeInfo;
    /**
     * Created by loadInfo; until then it is null, and a code-16 result leaves it untouched.
     */
    private EnterpriseCertificateInfoBean certificateInfo;

    /**
     * Failure shows a fixed message instead of the server response.
     */
    private IRequestListener submitListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            view.stopLoading();
            view.Toast("提交失败");
        }

        @Override
        public void onSuccess(Object result) {
            view.stopLoading();
            view.Toast("提交成功");
            activity.finish();
        }
    };

    CertificationReadyPresenter(Activity activity, IEnterpriseCertificationView view) {
        this.activity = activity;
        this.view = view;

        EnterpriseCertificationModel model = new EnterpriseCertificationModel();
        model.setSubmitListener(submitListener);
        this.model = model;
    }

    @Override
    public void submitCertification() {
        // Going by their messages, isAgreementChecked gates the enterprise-info step and
        // isLicenseChecked gates the office-letter step; each failing check returns before loading
        // starts.
        if (!view.isAgreementChecked()) {
            view.Toast("请填写企业信息");
            return;
        }
        if (!view.isLicenseChecked()) {
            view.Toast("请上传认证公函");
            return;
        }
        // Loading starts only after both checks pass, and submitListener stops it.
        view.startLoading();
        CompanyBase companyBase = new CompanyBase();
        companyBase.init();
        model.submit(companyBase);
    }

    @Override
    public void openDocumentsPage() {
        // Opens with request code 17, which onActivityResult handles.
        SubmitDocumentsActivity.launch(activity, officeInfo, 17);
    }

    @Override
    public void openEnterpriseInfoPage() {
        EnterEnterpriseInfoActivity.start(activity, certificateInfo, 16);
    }
    void loadInfo(JSONObject jsonObject) {
        // fastjson's getIntValue yields 0 for a missing key, so a step is marked complete only
        // when its status is exactly 1.
        if (jsonObject.getIntValue("corpPrefectStatus") == 1) {
            view.resetForm();
        }
        if (jsonObject.getIntValue("corpOfficeStatus") == 1) {
            view.submitCertification();
        }
        // Kept as raw strings for the sub-pages; a missing key leaves null.
        officeInfo = jsonObject.getString("corpOfficeInfo");

        certificateInfo = new EnterpriseCertificateInfoBean();
        certificateInfo.setRegionInfo(jsonObject.getString("regionInfo"));
        certificateInfo.setMemberLevel(jsonObject.getString("memberLevel"));
        certificateInfo.setCorpPrefectInfo(jsonObject.getString("corpPrefectInfo"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-page changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 补全企业信息
            case 16:
                view.resetForm();
                if (certificateInfo != null) {
                    // Only updates the bean created by loadInfo; without it the returned info is
                    // dropped, although the step is still marked.
                    certificateInfo.setCorpPrefectInfo(data.getStringExtra("info"));
                }
                break;
            case 17:
                // Marks the office-letter step and keeps the returned info for the next
                // openDocumentsPage.
                view.submitCertification();
                officeInfo = data.getStringExtra("info");
                break;
            default:
                break;
        }
    }
}
