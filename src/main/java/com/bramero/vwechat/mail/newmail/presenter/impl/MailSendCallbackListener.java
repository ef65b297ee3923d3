/*
 * Forwards send-session errors to Callback.failed and completion to success. callback must be set
 * first.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import jodd.mail.SendMailSession;

class MailSendCallbackListener implements SendMailSession.MailSendListener {
	MailLoginPresenter.Callback callback;
	@Override
	public void onError(Throwable t) {
		callback.failed();
	}
	
	@Override
	public void onComplete(String message) {
		callback.success();
	}
}
