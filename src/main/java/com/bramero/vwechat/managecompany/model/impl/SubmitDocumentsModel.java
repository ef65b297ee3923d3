/*
 * Uploads a single document file on a new background thread, using an initialised CompanyBase and
 * request code 2502. The raw response string is passed to submitListener through ResponseUtils, so
 * the listener is called from that worker thread, not from the caller's thread.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.model.ISubmitDocumentsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.ResponseUtils;
import com.bramero.vwechat.util.HttpUtil;

import java.io.File;

/**
 * 
 * 提交资料文件
 * 
 */
public class SubmitDocumentsModel implements ISubmitDocumentsModel {
	
	private IRequestListener submitListener;
	
	public void setSubmitListener(IRequestListener listener) {
		this.submitListener = listener;
	}

	@Override
	public void submitDocument(final File file) {
		// A null file is ignored, and the listener is never notified.
		if (file== null) return;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CompanyBase base = new CompanyBase();
				base.init();
				String result = HttpUtil.getInstance().requestFile(base, "2502", file.getName(), file.getAbsolutePath());
				ResponseUtils.dispatchResponse(submitListener, result);
			}
		}).start();
		
	}

}
