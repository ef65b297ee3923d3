/*
 * Turns receive-session events into Callback calls: errors call failed, completion calls success,
 * and all other events are ignored. callback must be set before any event arrives.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

class MailRecvCallbackListener implements ReceiveMailSession.MailRecvListener {
	 MailLoginPresenter.Callback callback;
	@Override
	public void onHeaderReceived(ReceivedEmail email) {
	}

	@Override
	public void onPartReceived(ReceivedEmail email) {
	}

	@Override
	public void onError(Throwable t) {
		callback.failed();
		}

	@Override
	public void onComplete() {
		 callback.success();
		
	}

	@Override
	public void onNoMail() {
	}

}
