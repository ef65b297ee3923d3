package com.bramero.vwechat.ui.theother;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;

 /**
  * Task that refreshes mail state and notifications unless email reminders are switched off for
  * the current login.
  */
 class RemindSetActivity$5 implements Runnable {
	RemindSetActivity activity;
	@Override
	public void run() {
		String panban = activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND");
		activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND_TIME");
		// Only the exact string "false" stops the refresh. null (never set) or any other value
		// goes on.
		if("false".equals(panban))
			return;
		EmailStoreModel.getInstance().refresh();
		EmailNotifyUtilModel.getInstance().refreshNotify();
		// Querying, receiving and starting the loop service happen only while a mail account is
		// logged in.
		if (MailConfigModel.isLoggedIn()) {
			DatabaseService.getInstance().queryEmailList(MailConfigModel.getUserName(), null);
			MailReceiverService.getInstance().receive();
			RegularlyLoopService.start();
		}
	}
}
