/*
 * Adapter that shows a list of members with name and head image, reusing row views through
 * ViewHolder. The items list is the caller's own object, so changes to it appear after
 * notifyDataSetChanged. Tapping a row's head image asks the activity to open the personal circle
 * for that position.
 */
package com.bramero.vwechat.ui.im.workCircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.workCircle.activity.SecretMemberListActivity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class SecretListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list.
	 */
	private List<WeixinInfo> items = new ArrayList<>();
	private SecretMemberListActivity activity;

	public SecretListAdapter(List<WeixinInfo> items, SecretMemberListActivity activity)
	{

		super();
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount()
	{

		return items.size();
	}

	@Override
	public Object getItem(int position)
	{


		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		// A new row is inflated once and its views are cached in the tag; recycled rows reuse them
		// without findViewById.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_list_work_secret, null);

			holder = new ViewHolder();

			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// recycled rows need the listener for their current position
		holder.iv_head.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				activity.openPersonalCircle(position);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 设置
		WeixinInfo weixinInfo = items.get(position);
		holder.tv_name.setText(weixinInfo.getMemberName());

		// The default head is set on every bind, replacing the image a recycled row last showed,
		// before the loader is given the avatar for the same view.
		DefaultHeadUtil.getInstance().showDefaultHead(weixinInfo.getTelNum(), weixinInfo.getMemberName(), holder.iv_head);
		HeadIconLoader.getInstance().load(weixinInfo.getAvatar(), holder.iv_head);

		return convertView;
	}

	public static class ViewHolder
	{
		ImageView iv_head;

		TextView tv_name;

	}

}
