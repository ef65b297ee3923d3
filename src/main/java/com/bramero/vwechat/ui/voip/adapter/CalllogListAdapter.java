/*
 * Binds a list of CallLog records to list rows, inflating one item_list_voip_calllog row per
 * position and using the list index as the item id. getView picks the name and avatar from the
 * record's source type. Type 2 shows the stored name, with a default head that the member's avatar
 * replaces when one is known. Type 1 falls back to the phone number when the name is empty. Type 0
 * shows a fixed label with the unknown-person icon, and every row shows the phone and time.
 */
package com.bramero.vwechat.ui.voip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class CalllogListAdapter extends BaseAdapter {
	/**
	 * The constructor keeps the caller's list by reference, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<CallLog> callLogs;
	private LayoutInflater inflater;

	public CalllogListAdapter(Context context, List<CallLog> callLogs) {
		
		inflater = LayoutInflater.from(context);
		this.callLogs = callLogs;
	}
	

	@Override
	public int getCount() {
		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {

		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.item_list_voip_calllog, null);

		ImageView iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);


		CallLog callLog = callLogs.get(position);
		
		String displayName = callLog.getName();
		
		int type = callLog.getSrcType();
		// Any source type other than 0, 1 or 2 sets neither name nor avatar, leaving the layout's
		// defaults in place.
		switch (type) {
		case 2:
			tv_name.setText(displayName);
			String userAvatar = LoginUtil.getUserAvatar(callLog.getMemberId());
			//默认的头像
			DefaultHeadUtil.getInstance().loadDefaultHead(callLog.getPhone(), displayName,iv_avatar);
			// The default head was drawn first, so a non-empty avatar replaces it and an empty one
			// leaves it showing.
			if (StringUtils.isNotEmpty(userAvatar)) {
				
					HeadIconLoader.getInstance().loadHeadIcon(userAvatar, iv_avatar);
			}
			break;
		case 1:
			/**
			 * 图像的加载
			 */
			if(displayName!=null && displayName.length()>0)
			{
				tv_name.setText(displayName);
			}
			else
			{
				tv_name.setText(callLog.getPhone());
			}
			DefaultHeadUtil.getInstance().loadDefaultHead(callLog.getPhone(), displayName,iv_avatar);
			break;
		case 0:
			tv_name.setText("未知");
			iv_avatar.setImageResource(R.drawable.people_unknow_icon);
			break;
		}
		
		tv_phone.setText(callLog.getPhone());
		tv_time.setText(callLog.getTime());
		return v;
	}
	
	private class CustomViewHolder{
		
	}


}
