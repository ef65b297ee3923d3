/*
 * Callbacks the presenter uses to push the notification list, redraws and login errors to the
 * screen.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public interface IEmailNotifysView {
	void showEntities(List<ChatEntity> entities);

	void refreshAfterLoad(int position);

	void notifyAdapter();
	
	void showLoginError();
}
