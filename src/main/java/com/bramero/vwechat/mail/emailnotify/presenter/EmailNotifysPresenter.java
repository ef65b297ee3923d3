/*
 * Loads email notification entries page by page from the model into one list that the view also
 * displays, and turns item clicks into either the login screen or an opened mail. The constructor
 * runs refresh straight away, so the view must already be able to show entries when it is built.
 * refresh reloads page one and then calls markAllRead, while loadMore puts later pages in front
 * until a short or empty page sets noMoreData. A mail entry opens only when an account is
 * configured and matches the entry's login; the mail is then marked read in the database and on
 * the server in a background thread.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifysModel;
import com.bramero.vwechat.mail.emailnotify.model.IEmailNotifysModel;
import com.bramero.vwechat.mail.emailnotify.view.IEmailNotifysView;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailNotifysPresenter implements IEmailNotifysPresenter {
	Activity activity;
	private IEmailNotifysModel model;
	private IEmailNotifysView view;
	/**
	 * The same list object is handed to the view in showEntities, so additions and removals here
	 * change what the adapter shows once it is notified.
	 */
	private List<ChatEntity> chatList;
	private int page = 1;
	/**
	 * A page shorter than this marks the end: for example 37 rows sets noMoreData, so no further
	 * page is requested.
	 */
	private final int pageSize = 100;
	private boolean noMoreData;

	public EmailNotifysPresenter(Activity activity, IEmailNotifysView view) {
		chatList = new ArrayList<ChatEntity>();
		model = new EmailNotifysModel();
		this.activity = activity;
		this.view = view;
		refresh();
		// Read after refresh; the dialog appears only for the exact cached text "false", so a
		// missing value shows nothing.
		String isEmailLoginSuccess = ACache.get().getAsString("is_email_login_success");
		if("false".equals(isEmailLoginSuccess))
		{			
			view.showLoginError();
		}
	}

	@Override
	public void loadMore() {
		if (noMoreData) {
			return;
		}
		// The page number advances even when the result turns out empty; noMoreData then blocks
		// further calls.
		page++;
		List<ChatEntity> list = model.getDetailInfos(
				EmailNotifyUtilModel.getInstance().getNotifyListId(),
				pageSize, page);
		if (list != null && !list.isEmpty()) {
			if (list.size() < pageSize) {
				noMoreData = true;
			}
			// Later pages go in at the front, and the count tells the view where the old first row
			// now sits: after 100 rows are inserted it is at index 100.
			chatList.addAll(0, list);
			view.refreshAfterLoad(list.size());
		} else {
			noMoreData = true;
		}
	}

	@Override
	public void refresh() {
		try {
			page = 1;
			List<ChatEntity> entities = model.getDetailInfos(
					EmailNotifyUtilModel.getInstance().getNotifyListId(),
					pageSize, page);
			// An empty result leaves the old list and the view untouched.
			if (entities != null && !entities.isEmpty()) {
				noMoreData = entities.size() < pageSize;
				chatList.clear();
				chatList.addAll(entities);
				view.showEntities(chatList);
			} else {
				noMoreData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when loading throws, so opening the screen still clears the unread state.
			model.markAllRead();
		}

	}

	@Override
	public void openLogin() {
		activity.startActivity(new Intent(activity, MailLoginActivity.class));
	}

	@Override
	public void onEntityClick(ChatEntity entity) {
		// Type 2 is the bind entry. It opens login only when the marker text occurs after the
		// first character; a match at index 0 is not accepted.
		if(entity.getProtrait() == 2)
		{	
			String tips = entity.getContent();
			if(tips.indexOf("立即绑定")>0)
			{
				openLogin();
			}
		}else
		{		
			if(!NetworkUtils.isConnectedOrConnecting(VWeChatApplication.getApplication()))
			{				
				Toast.makeText(activity, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}		
			//判断邮箱账号是否变更	
			final String useName = MailConfigModel.getUserName();
			String pswork = MailConfigModel.getPassword();	
			boolean isEmailLoginSuccess = MailConfigModel.isLoggedIn();
			// && binds tighter than ||, so this reads as (name and password both non-empty) or
			// already logged in.
			if(useName!=null && !useName.isEmpty()&&pswork!=null && !pswork.isEmpty()||isEmailLoginSuccess)
			{
				// The entry must belong to the account that is configured now; otherwise the user
				// is told the account changed.
				if(entity.getLoginNum().equals(useName))
				{
						final String uuid = entity.getUuid();
						MailContentActivity.launch(activity, 4, 2, uuid);
						// 在后台把邮件标记为已读
						new Thread(new Runnable() {
								@Override
							public void run() {
								try {
								EmailBean vEmail = DatabaseService.getInstance().queryEmail(MailConfigModel.getUserName(), uuid);
								if (vEmail.isNews()) {
									vEmail.setNews(false);
									DatabaseService.getInstance().updateRead(MailConfigModel.getUserName(), vEmail);
											MailReceiverService.getInstance().markRead(vEmail.getUid());
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
								}
							}).start();				
				}				
				else
				{	
					Toast.makeText(activity, "提示 您的邮箱账号已变更，请重新设置", Toast.LENGTH_SHORT).show();
				}
				
			}
			else
			{				
				Toast.makeText(activity, "您尚未配置邮箱账号！", Toast.LENGTH_SHORT).show();
			}	
		}		
	}

	@Override
	public void deleteEntity(ChatEntity entity) {
		// The list changes only after the model has deleted the entry, and the view is notified
		// only if the entry was actually in the list.
		if (model.deleteNotify(entity)) {
			try {
				if (chatList.remove(entity)) {
					if (chatList.isEmpty()) {
						// 没有一条消息了，就清空最后一条记录了
						EmailNotifyUtilModel.getInstance().clearLastMessage();
					}

					view.notifyAdapter();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
}
