/*
 * Lists contact rows with name, department, avatar, phone number and a delete button, binding each
 * row from the WeixinInfo list given to the constructor. The list reference is stored as given, so
 * changes the caller makes to that list appear after notifyDataSetChanged. A tap on the delete
 * button calls confirmDelete with the row position on the hosting WeixinAddressActivity.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralContactAdapter extends BaseAdapter {
	
	private List<WeixinInfo> contacts = new ArrayList<WeixinInfo>();
	private LayoutInflater inflater;
	private Context context;
	
	
	public GeneralContactAdapter(List<WeixinInfo> contacts, Context context){
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.context = context;
	}

	@Override
	public int getCount() {
		// contacts must be non-null, because the constructor stores it without a check.
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// reuse them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.general_contact_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.personal_name);
			holder.number = (TextView) convertView.findViewById(R.id.personal_number);
			holder.partName = (TextView) convertView.findViewById(R.id.part_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.personal_image);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WeixinInfo weixinDatas = contacts.get(position);
		
		String memberID = LoginUtil.getMemberID(context);
		if (memberID == null) {
			memberID = "";
		}
		// Same visibility rule as the person rows: the user's own number always shows, and other
		// numbers show only when getRuleInfo returns 0. Otherwise the field is cleared, so
		// recycled rows do not keep a stale number.
		if (memberID.equals(weixinDatas.getId())) {
			holder.number.setText(weixinDatas.getTelNum());
		}else{
			int ruleInfo = LoginUtil.getRuleInfo(weixinDatas.getCorpId(), weixinDatas.getRoleAuth(), weixinDatas.getVisitAuth(), weixinDatas);
			if (ruleInfo == 0) {
				holder.number.setText(weixinDatas.getTelNum());
			}else{
				holder.number.setText("");
			}
		}
		holder.name.setText(weixinDatas.getMemberName());
		holder.partName.setText(weixinDatas.getPartName());
		DefaultHeadUtil.getInstance().setDefaultHead(weixinDatas.getTelNum(), weixinDatas.getMemberName(), holder.avatar);
		if (StringUtils.isNotEmpty(weixinDatas.getAvatar())) {
			HeadIconLoader.getInstance().loadHead(weixinDatas.getAvatar(), holder.avatar);
		}

		// A new listener is set on every bind, so the captured position always belongs to the row
		// now on screen.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Class names are compared exactly, so the call happens only when the context is a
				// WeixinAddressActivity itself, not a subclass or another screen; anywhere else
				// the tap does nothing.
				if (context.getClass().getName().equals(WeixinAddressActivity.class.getName())) {
					((WeixinAddressActivity)context).confirmDelete(position);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView avatar;
		Button deleteButton;
		TextView number;
		TextView partName;
	}

}
