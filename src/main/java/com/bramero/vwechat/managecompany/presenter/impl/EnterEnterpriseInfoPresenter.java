/*
 * Drives a form for entering or editing company details. On construction it builds the model from
 * the launching Intent and prefills the view, either from the company info that Intent carried or
 * from the logged-in user's data. submit validates the view's fields, builds a new CompanyInfo and
 * hands it to the model, which reports back through requestListener. On success the submitted info
 * is returned to the calling activity as JSON. selectedLevel is shared state: prefill or
 * selectMemberLevel sets it, and submit rejects the form while it is null.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.CompanyInfo;
import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseInfoModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseInfoModel;
import com.bramero.vwechat.managecompany.presenter.IEnterEnterpriseInfoPresenter;
import com.bramero.vwechat.managecompany.utils.PatternUtil;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.managecompany.view.IEnterEnterpriseInfoView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;

public class EnterEnterpriseInfoPresenter implements IEnterEnterpriseInfoPresenter {


    private Activity activity;
    private IEnterEnterpriseInfoView view;

    private IEnterpriseInfoModel infoModel;

    private MemberLevelBean selectedLevel;
    private CompanyInfo companyInfo;

    /**
     * Prefill runs inside the constructor, so the view must already accept setter calls when the
     * presenter is created.
     */
    public EnterEnterpriseInfoPresenter(Activity activity, IEnterEnterpriseInfoView view) {

        this.activity = activity;
        this.view = view;
        loadCompanyInfo();
    }


    public void loadCompanyInfo() {

        Intent intent = activity.getIntent();
        EnterpriseInfoModel infoModel = new EnterpriseInfoModel();
        infoModel.setListener(requestListener);
        infoModel.loadFromIntent(intent);
        // infoModel is used later by submit, showRegions and the select methods, so they all
        // depend on this assignment having run.
        this.infoModel = infoModel;
        CompanyInfo companyInfo = infoModel.getCompanyInfo();

        if (companyInfo != null) {


            view.setPostalCode(companyInfo.getCorpAddress());
            view.setAddress(companyInfo.getRegionName());
            view.showErrorMessage(companyInfo.getContactPersonName());
            view.setRegion(companyInfo.getCorpName());
            view.setCity(companyInfo.getContactTel());

            // Preselects the level whose id equals the stored member number; level ids must be
            // non-null for equals. If none matches, selectedLevel stays null and submit refuses
            // the form until the user picks one.
            for (MemberLevelBean level : infoModel.getMemberLevelList()) {

                if (level.getId().equals(companyInfo.getCorpMemberNumber())) {

                    selectedLevel = level;
                    view.setIndustry(selectedLevel.getDesc());
                    break;
                }
            }

        } else {
            // Without stored company info the form starts from the logged-in user; enterpriseInfo
            // may be null, in which case only the city field is set.
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            if (enterpriseInfo != null) {

                view.showErrorMessage(enterpriseInfo.getUserName());
            }
            view.setCity(LoginUtil.getLN());

        }


    }

    @Override
    public void submit() {


        String address = view.getAddress();
        String postCode = view.getLogo();
        String person = view.getIndustry();
        String tel = view.getCity();
        String region = view.getRegion();

        // Checks run in order and stop at the first failure: the message of the
        // ValidateEmptyException caught below is toasted and the submit ends. Emptiness checks
        // come first, then format checks on the name and the phone value.
        try {
            ValidateUtils.validate(address, "请输入企业名称！");
            ValidateUtils.validate(postCode, "请输入联系人！");
            ValidateUtils.validate(person, "请输入联系方式！");
            ValidateUtils.validate(tel, "请选择所在城市！");
            ValidateUtils.validate(region, "请输入企业地址！");
            ValidateUtils.validate(selectedLevel, "请选择企业人数！");

            ValidateUtils.validate(PatternUtil.isValidCorpName(address), "请输入正确的企业名称！");
            ValidateUtils.validate(PatternUtil.isValidMobile(person), "请输入正确的手机号！");
        } catch (ValidateEmptyException e) {
            view.Toast(e.getMessage());
            return;
        }

        // A fresh CompanyInfo is built rather than editing the loaded one; it is kept in the field
        // because onSuccess serializes that field into the result Intent.
        CompanyInfo companyInfo = new CompanyInfo();
        companyInfo.init();

        companyInfo.setContactPersonName(postCode);
        companyInfo.setContactTel(person);
        companyInfo.setCorpAddress(region);
        companyInfo.setCorpMemberNumber(selectedLevel.getId());
        companyInfo.setCorpName(address);
        companyInfo.setRegionName(tel);
        this.companyInfo = companyInfo;

        // Loading stops in both listener callbacks, whichever one the model calls.
        view.startLoading();

        infoModel.submitInfo(companyInfo);

    }

    @Override
    public void showRegions() {
        view.showTags(infoModel.getRegionList());
    }

    @Override
    public void showMemberLevels() {

        view.showMemberLevels(infoModel.getMemberLevelList());
    }

    @Override
    public void selectRegion(int position) {

        // position indexes the same list that showRegions displays; an out-of-range position
        // throws.
        String region = infoModel.getRegionList().get(position);
        view.setAddress(region);
    }

    @Override
    public void selectMemberLevel(int position) {

        // Besides prefill, this is the only place that sets selectedLevel, which submit requires.
        selectedLevel = infoModel.getMemberLevelList().get(position);
        view.setIndustry(selectedLevel.getDesc());
    }

    private IRequestListener requestListener = new IRequestListener() {

        @Override
        public void onFailed(Object obj) {
            // The model must pass an HttpResponse here because of this cast; code -2505 replaces
            // the server's description with a duplicate-name message before ToastUtils shows it
            // with the text 保存失败.
            HttpResponse responseBean = (HttpResponse) obj;
            view.stopLoading();
            if ("-2505".equals(responseBean.getResponseCode())) {
                responseBean.setResponseDesc("该企业名称已被注册，请联系客户经理！");
            }
            ToastUtils.showToast(view, responseBean, "保存失败");
        }

        @Override
        public void onSuccess(Object obj) {
            view.stopLoading();
            view.Toast("保存成功");
            // Returns the submitted info to the caller as JSON under the key "info" with
            // RESULT_OK, then closes the screen.
            Intent intent = new Intent();
            intent.putExtra("info", JSON.toJSONString(companyInfo));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    };

}
