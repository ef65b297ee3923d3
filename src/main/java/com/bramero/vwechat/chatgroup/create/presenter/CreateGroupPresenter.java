/*
 * Drives the create-group screen: it checks the typed name, opens a contact picker wired to its
 * own pick callback, and sends the chosen member ids to the server, reporting the outcome through
 * the view. selectMembers only opens the picker once the name is longer than one character. The
 * picker's onPickResult checks the count against MIN_MEMBER and MAX_MEMBER and then calls
 * createGroup. The request listener toasts, stops loading and, on success, finishes the activity.
 * The latch handed over by the picker is stored on the callback so the listener can release it
 * when the request ends.
 */
package com.bramero.vwechat.chatgroup.create.presenter;

import android.app.Activity;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.create.view.ICreateGroupView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CreateGroupPresenter implements ICreateGroupPresenter {

	private ICreateGroupView view;
	/**
	 * Shared by both request outcomes: each stops loading and counts down the stored latch if
	 * there is one, but only success closes the screen.
	 */
	private IRequestListener createListener = new IRequestListener() {

		@Override
		public void onSuccess(Object response) {
			view.Toast("创建成功");
			view.stopLoading();
			activity.finish();

			if (pickCallback.latch != null)
				pickCallback.latch.countDown();
		}

		@Override
		public void onFailed(Object response) {
			view.Toast("创建失败");
			view.stopLoading();

			if (pickCallback.latch != null)
				pickCallback.latch.countDown();
		}

	};

	/**
	 * Picker callback; its latch field is written by onPickResult and read later by createListener
	 * once the request returns.
	 */
	private class CreatePickMemberCallback extends ContactCallback.ContactCallbackImpl{

		CountDownLatch latch;

		@Override
		public boolean onPick(WeixinInfo info,List<WeixinInfo> selectMember) {
			// The current user is not in the selection, so the cap is MAX_MEMBER - 1 = 99 others;
			// with 99 already selected, a further pick is refused.
			if (selectMember != null && selectMember.size() >= MAX_MEMBER - 1) {
				view.Toast("本群人数已达上限，无法新增");
				return false;
			}

			if (info.getId().equals(LoginUtil.getMemberID(null))) {
				return false;
			}

			return super.onPick(info, selectMember);
		}

		@Override
		public boolean onPickResult(List<WeixinInfo> result, CountDownLatch latch) {
			this.latch = latch;
			if (result != null && !result.isEmpty()) {
				// Counts exclude the current user, so a group of 3 needs at least 2 picked; e.g. 1
				// picked is rejected here.
				if (result.size() < MIN_MEMBER - 1) {
					view.Toast("本群人数不足3人，无法创建");
					return super.onPickResult(result, latch);
				}

				if (result.size() > MAX_MEMBER - 1){
					view.Toast("群组人数大于100，无法创建");
					return super.onPickResult(result, latch);
				}
				// Only ids go to createGroup, which drops the current user's id again before
				// sending.
				List<String> members = new ArrayList<String>();
				for (WeixinInfo lm : result) {
					members.add(lm.getId());
				}
				createGroup(members);
			} else {
				// Nothing was picked, so no request will release the picker; count the latch down
				// here.
				if (latch != null)
					latch.countDown();
			}
			return true;
		}

		@Override
		public boolean onGroupClick() {
			return true;
		}

		@Override
		public boolean shouldSkip(WeixinInfo info) {
			try {
				// Returns true for the user's own entry, and also true when the id lookup throws.
				return LoginUtil.getMemberID().equals(info.getId());
			} catch (Exception e) {
			}
			return true;
		}

	}

	private CreatePickMemberCallback pickCallback = new CreatePickMemberCallback();

	private Activity activity;

	public CreateGroupPresenter(ICreateGroupView view, Activity activity) {
		this.view = view;
		this.activity = activity;
		// Seeds the buttons for an empty name: clear hidden, Next disabled.
		onNameChanged("");
	}

	@Override
	public void onNameChanged(String groupName) {
		if (groupName.length() > 0) {
			view.showClearButton();
		} else {
			view.hideClearButton();
		}
		// Next needs at least two characters, the same rule selectMembers checks before opening
		// the picker.
		if (StringUtils.isNotEmpty(groupName) && groupName.length() > 1) {
			view.enableNextButton();
		} else {
			view.disableNextButton();
		}
	}

	private static final int MIN_MEMBER = 3;
	private static final int MAX_MEMBER = 100;

	@Override
	public void selectMembers() {

		String groupName = view.getName();
		if (groupName == null || groupName.length() <= 1)
			return;
		new ContactsBuilder().addFlags(2).addFlags(16).addFlags(4096)
				.setSearchKeyword(LoginUtil.getCorpID()).setTitle("添加群成员")
				.setCallback(pickCallback).setItemProvider(new ContactsItemProviderImpl(){
					@Override
					public ContactItem provideContactItem(WeixinInfo info, PickMode mode) {
						// The user's own row is marked with setDisNeedSelf.
						ContactItem ci =  new ContactItem(info, mode);
						if(info.getId().equals(LoginUtil.getMemberID()))ci.setDisNeedSelf(true);
						return ci;
					}
				}).setPlaceholder("search_history_group").start(activity);

	}

	@Override
	public void clearName() {
		view.setName("");
	}

	public void createGroup(List<String> members) {

		if (members != null) {
			// remove(Object) drops the first entry equal to the current user's id, if present.
			members.remove(LoginUtil.getMemberID());
		}

		// A list left empty after that removal gets a toast instead of a request.
		if (members == null || members.isEmpty()) {
			view.Toast("未选择群组成员");
		} else {
			view.startLoading();
			RequestNetty.createGroup(view.getName(), members, createListener);
		}

	}
}
