/*
 * Each call builds a request body with the logged-in member's id, adding the app id for the detail
 * call. It hands the body and its message code to RequestFactor, which reports to the given
 * listener, and getAppDetail only forwards to requestAppDetail.
 */
package com.bramero.vwechat.work.common.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.work.common.bean.AppSearchBaseBean;

/**
 * Sends the work app requests through RequestFactor for the logged-in member.
 */
public class WorkAppModelImpl implements WorkAppModel {

    private AppSearchBaseBean bean(String appId) {
        AppSearchBaseBean bean = new AppSearchBaseBean();
        bean.setUserId(LoginUtil.getMemberID());
        bean.setAppId(appId);
        return bean;
    }

    @Override
    public void getDeskApplications(IRequestListener listener) {
        // The two list calls send no app id, only the member.
        RequestFactor.request(listener, bean(null), "1904");
    }

    @Override
    public void getDeskPreApplications(IRequestListener listener) {
        RequestFactor.request(listener, bean(null), "1905");
    }

    @Override
    public void requestAppDetail(String appId, IRequestListener listener) {
        RequestFactor.request(listener, bean(appId), "1903");
    }

    @Override
    public void getAppDetail(String appId, IRequestListener listener) {
        requestAppDetail(appId, listener);
    }
}
