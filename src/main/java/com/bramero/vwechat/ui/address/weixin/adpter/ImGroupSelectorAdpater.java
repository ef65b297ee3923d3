/*
 * Lists chat groups for selection, one row per ChatListInfo. reserve1 holds the group's
 * comma-separated member ids. The avatar is built from those ids minus the user's own id, the
 * title is the sender name or else the member names looked up through WeixinService, and the count
 * is the number of ids. Looked-up names are cached per list id in nameCache for the life of the
 * adapter.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.WeixinImGroupSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImGroupSelectorAdpater extends BaseAdapter {
	
	private List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
	private LayoutInflater inflater;
	private Context context;
	WeixinService weixinService;
	/**
	 * Maps a list id to its joined member names; emptied once it grows past 25 entries.
	 */
	private Map<String, String> nameCache = new HashMap<String, String>();
	
	
	public ImGroupSelectorAdpater(List<ChatListInfo> chatLists, Context context){
		inflater = LayoutInflater.from(context);
		this.chatList = chatLists;
		this.context = context;
		weixinService = new WeixinService();
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weixin_group_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.personal_image);
			holder.name = (TextView) convertView.findViewById(R.id.personal_name);
			holder.number = (TextView) convertView.findViewById(R.id.personal_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ChatListInfo chatListInfo = chatList.get(position);
		String reserve1 = chatListInfo.getReserve1();
		// Commas are put around the list and the id so only whole ids match. Example with own id
		// "c": "a,c,b" becomes ",a,c,b,", then ",a,b,", then "a,b". If the user is the only member
		// the result is empty and the default group icon is used.
		String insteadSelfId = "," + reserve1 + ",";
		String targetId = "," + LoginUtil.getMemberID() + ",";
		String memberIds = insteadSelfId.replace(targetId, ",");
		if (memberIds.startsWith(",")) {
			memberIds = memberIds.substring(1);
		}
		if (memberIds.endsWith(",")) {
			memberIds = memberIds.substring(0, memberIds.lastIndexOf(','));
		}
		if (StringUtils.isEmpty(memberIds)) {
			holder.avatar.setImageResource(R.drawable.per_group);
		}else{
			// The group avatar is composed from the other members' ids under the list id. The
			// bitmap is applied through runOnUiThread, which needs the context to be a
			// WeixinImGroupSelectorActivity.
			GroupAvatarOpT.getInstance(context).loadGroupAvatar(holder.avatar, chatListInfo.getListID(), memberIds, new GroupAvatarOpT.ResultCallback() {
				
				@Override
				public void onAvatarLoaded(final ImageView icon, final Bitmap bitmap) {
					((WeixinImGroupSelectorActivity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							icon.setImageBitmap(bitmap);
						}
					});
				}
			});
		}
		// A non-empty sender name wins; otherwise the names come from the cache or from a service
		// lookup.
		if (!StringUtils.isEmpty(chatList.get(position).getSenderName())) {
			holder.name.setText(chatList.get(position).getSenderName());
		} else {
			String memberNames = nameCache.get(chatListInfo.getListID());
			// An empty cached value counts as a miss and is looked up again.
			if (StringUtils.isEmpty(memberNames)) {
				memberNames = weixinService.getMemberNameStrs(chatListInfo.getReserve1().split(","));
				// On a miss with 26 or more entries the whole cache is dropped before the new
				// entry goes in, so it never holds more than 26 names; single entries are never
				// evicted.
				if (nameCache.size() > 25) {
					nameCache.clear();
				}
				nameCache.put(chatListInfo.getListID(), memberNames);
			}
			holder.name.setText(StringUtils.defaultIfEmpty(memberNames));
		}
		// The count includes the user: reserve1 "a,c,b" splits into 3 ids and shows "(3人)".
		holder.number.setText("("+chatList.get(position).getReserve1().split(",").length+"人)");
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView avatar;
		TextView number;
		TextView name;
	}

}
