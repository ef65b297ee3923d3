package com.bramero.vwechat.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Texting the members of a chat: their phone numbers, and an SMS to several numbers at once.
 */
public class Util {

	/**
	 * The phone numbers of the other members of a chat (the member ids kept with the chat), in
	 * member order; members without a number are left out.
	 */
	public static ArrayList<String> getWeixinMembers(Context context, String listId) {
		ArrayList<String> numbers = new ArrayList<String>();
		String self = LoginUtil.getMemberID();
		ChatListInfo info = MessageManager.getInstance(context).getListInfoByListId(listId, self);
		if (info == null || TextUtils.isEmpty(info.getReserve1())) {
			return numbers;
		}
		WeixinService service = new WeixinService();
		for (String memberId : info.getReserve1().split(",")) {
			if (memberId.length() == 0 || memberId.equals(self)) {
				continue;
			}
			WeixinInfo member = service.getMemberInfo(memberId, context);
			if (member != null && !TextUtils.isEmpty(member.getTelNum())) {
				numbers.add(member.getTelNum());
			}
		}
		return numbers;
	}

	/** Opens the SMS app with the numbers and the text filled in. */
	public static void shareToMembers(Context context, List<String> numbers, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
		intent.putExtra("sms_body", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			android.widget.Toast.makeText(context, "没有可以发送短信的应用", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	public static void smsMembers(Context context, List<String> numbers, String message) {
		shareToMembers(context, numbers, message);
	}
}
