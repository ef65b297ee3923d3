/*
 * Sends a company to the server as an RSA request with action "6034" on a background AsyncTask. On
 * the main thread, it maps the reply to the listener's success or failure.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.Company;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICompanyModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

public class CompanyModel implements ICompanyModel {

    private IRequestListener listener;
    public CompanyModel(IRequestListener listener){
        this.listener = listener;
    }


    @Override
    public void createCompany(final Company company) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return HttpUtil.getInstance().requestRSA(company, "6034");
            }

            @Override
            protected void onPostExecute(String result) {
                if (listener == null) return;
                // An empty reply fails with a blank HttpResponse that carries no code.
                if (StringUtils.isEmpty(result)) {
                    listener.onFailed(new HttpResponse());
                }else{
                    HttpResponse response = JSON.parseObject(result, HttpResponse.class);
                    // Only response code "0000" is success, and it passes null rather than any
                    // body. Every other code passes the parsed response on, so the caller can read
                    // its code.
                    if ("0000".equals(response.getResponseCode())) {
                        listener.onSuccess(null);
                    } else {
                        if (listener != null) {
                            listener.onFailed(response);
                        }
                    }
                }
            }
        }.execute();
    }
}
