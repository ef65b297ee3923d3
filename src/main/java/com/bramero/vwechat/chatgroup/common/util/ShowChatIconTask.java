/*
 * Chat-list variant of ShowIconTask. The avatar comes from the entry's bkField and the own id to
 * exclude comes from loginNum. When the model has no stored icons, the member list is fetched
 * using reserve1. Any exception there yields null, so no joined icon is built.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.widget.ImageView;

import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

class ShowChatIconTask extends ShowIconTask {
	private String reserve;

	ShowChatIconTask(String groupId, ImageView imageView, ChatListInfo chatListInfo) {
		super(groupId, imageView, chatListInfo.getBkField(), chatListInfo.getLoginNum());
		reserve = chatListInfo.getReserve1();
	}

	@Override
	protected List<GroupCircleIconBean> fetchIcons() {
		List<GroupCircleIconBean> iconBeans = null;
		try {
			iconBeans = GroupIconModel.getInstance().getGroupIcons(reserve, roleId);
		} catch (Exception e) {
		}
		return iconBeans;
	}
}
