package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * Loads the company's certification state (2503) and submits the certification (2504).
 */
public interface IEnterpriseCertificationModel {

    void setInitListener(IRequestListener listener);

    void init();

    void setSubmitListener(IRequestListener listener);

    void submit(Object object);
}
