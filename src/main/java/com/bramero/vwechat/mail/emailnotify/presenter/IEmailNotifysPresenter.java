/*
 * Actions that the notification screen passes to its presenter: loading pages, login, item clicks
 * and deletion.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import com.bramero.vwechat.ui.im.model.ChatEntity;

public interface IEmailNotifysPresenter {
	void refresh();

	void loadMore();

	void openLogin();
	
	void onEntityClick(ChatEntity entity);

	void deleteEntity(ChatEntity entity);
}
