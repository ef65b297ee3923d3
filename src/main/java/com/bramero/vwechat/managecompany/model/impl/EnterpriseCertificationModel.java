/*
 * Loads and submits enterprise certification data through RequestFactor. init builds and
 * initialises a fresh CompanyBase and sends it with code 2503, reporting to initListener. submit
 * sends whatever object it is given with code 2504 to submitListener. Set each listener before the
 * matching call.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

/**
 * 企业认证模型实现
 * 
 */
public class EnterpriseCertificationModel implements IEnterpriseCertificationModel {
	
	private IRequestListener initListener;
	
	private IRequestListener submitListener;

	@Override
	public void init() {
		CompanyBase base = new CompanyBase();
		base.init();
		RequestFactor.request(initListener, base, "2503");
	}
	
	public void setInitListener(IRequestListener listener) {
		this.initListener = listener;
	}
	
	public void setSubmitListener(IRequestListener listener) {
		this.submitListener = listener;
	}

	@Override
	public void submit(Object object) {
		RequestFactor.request(submitListener, object, "2504");
	}


}
