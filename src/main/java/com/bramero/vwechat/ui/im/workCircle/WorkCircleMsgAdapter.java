/*
 * Binds work-circle notification messages to list rows, each showing the sender's name and head
 * image, a comment text or a like icon, a text or picture preview of the related post, and a send
 * time. The adapter keeps its own copy of the messages, filled by the constructor or the two
 * setters, and getView reads it by position. Sender details are fetched from WeixinService on each
 * bind, and tapping a row opens WorkCircleDetailActivity with the message id. formatDate turns the
 * stored send date into a time for today, a fixed label for yesterday, or a plain date.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.workCircle.model.WorkCircleMsg;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkCircleMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Owned by the adapter and refilled only through setMessages or setMessagesMerged; the
	 * caller's elements are copied in, so later changes to the caller's list show only after
	 * another set call and notifyDataSetChanged.
	 */
	private List<WorkCircleMsg> messages = new ArrayList<WorkCircleMsg>();
	public Map<String, Object> extras = new HashMap<String, Object>();
	private Context context;

	public WorkCircleMsgAdapter(Context context, List<WorkCircleMsg> messages) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setMessages(messages);
	}

	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses recycled rows through the holder kept in the view tag, which saves the findViewById
	 * lookups; a recycled row still shows its earlier message until the steps below overwrite each
	 * view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView = null;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = inflater.inflate(R.layout.work_circle_msg_list_item,null);

			listItemsView.rlImInfo = (LinearLayout) convertView.findViewById(R.id.rl_im_info);
			listItemsView.imageInfo = (ImageView) convertView.findViewById(R.id.iv_image_info);
			listItemsView.sender = (TextView) convertView.findViewById(R.id.tv_sender);
			listItemsView.content = (TextView) convertView.findViewById(R.id.tv_content);
			listItemsView.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
			listItemsView.time = (TextView) convertView.findViewById(R.id.tv_time);
			listItemsView.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			listItemsView.picDesc = (ImageView) convertView.findViewById(R.id.iv_pic_desc);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		
		final WorkCircleMsg msg = messages.get(position);

		// Looked up on every bind; a null result means the sender is unknown, and the raw number
		// is shown as the name.
		WeixinInfo employeeInfo = new WeixinService().getMemberInfo(msg.getFromNum(), context);

		// A number-based default head is set first for every row; a known sender then replaces it
		// with a name-based default and starts the avatar load.
		DefaultHeadUtil.getInstance().setHeadByNumber(msg.getFromNum(), listItemsView.imageInfo);
		if(employeeInfo!=null) {

			listItemsView.sender.setText(employeeInfo.getMemberName());

			DefaultHeadUtil.getInstance().setHeadByName(employeeInfo.getTelNum(),
					employeeInfo.getMemberName(), listItemsView.imageInfo);
			HeadIconLoader.getInstance().loadAvatar(employeeInfo.getAvatar(), listItemsView.imageInfo);
		} else {
			listItemsView.sender.setText(msg.getFromNum());
		}
		// Message type 1 shows the comment text, type 2 shows a like icon with no text, and type 4
		// shows a fixed mention label.
		if ("1".equals(msg.getMsg_type())){
			listItemsView.content.setVisibility(View.VISIBLE);
			listItemsView.content.setText(msg.getMsg_content());
			listItemsView.zanIcon.setVisibility(View.GONE);
		} else if ("2".equals(msg.getMsg_type())){
			listItemsView.content.setVisibility(View.GONE);
			listItemsView.zanIcon.setVisibility(View.VISIBLE);
		} else if ("4".equals(msg.getMsg_type())){
			listItemsView.content.setVisibility(View.VISIBLE);
			listItemsView.content.setText("提到了我");
			listItemsView.zanIcon.setVisibility(View.GONE);
		}
		listItemsView.desc.setVisibility(View.VISIBLE);
		// Types 2 and 4 preview a picture: the placeholder drawable shows at once and is replaced
		// only when a file path exists, which URLConnect turns into a URL.
		if ("2".equals(msg.getType()) || "4".equals(msg.getType())) {
			listItemsView.desc.setVisibility(View.GONE);
			listItemsView.picDesc.setVisibility(View.VISIBLE);
			listItemsView.picDesc.setImageResource(R.drawable.picture_of_a_landscape);
			String filePath = msg.getFilePath();
			if (StringUtils.isNotEmpty(filePath)) {
				ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(filePath),listItemsView.picDesc);
			}
		} else {
			listItemsView.desc.setVisibility(View.VISIBLE);
			listItemsView.picDesc.setVisibility(View.GONE);
			listItemsView.desc.setText(msg.getContent());
		}
		listItemsView.time.setText(formatDate(msg.getSendDate()));

		// Set on every bind so the listener captures this position's message rather than the one
		// the recycled row first showed; the detail screen gets type 0 and the message id.
		listItemsView.rlImInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent in = new Intent(context,WorkCircleDetailActivity.class);
				in.putExtra("type", 0);
				in.putExtra("pk_msg", msg.getId());
				context.startActivity(in);
				NBSActionInstrumentation.onClickEventExit();
			}

		});
		return convertView;
	}

	public final class ListItemsView {
		ImageView imageInfo;
		LinearLayout rlImInfo;
		TextView sender;
		TextView content;
		ImageView zanIcon;
		TextView time;
		TextView desc;
		ImageView picDesc;

	}

	/**
	 * Clears before adding, so the list is replaced rather than appended to; the argument must not
	 * be null.
	 */
	public void setMessages(List<WorkCircleMsg> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
	}

	/**
	 * The result holds all of messages1 followed by all of messages2, in that order, with
	 * duplicates kept.
	 */
	public void setMessagesMerged(List<WorkCircleMsg> messages1, List<WorkCircleMsg> messages2) {
		this.messages.clear();
		this.messages.addAll(messages1);
		this.messages.addAll(messages2);

	}

	String formatDate(String sendDate) {

		Calendar now = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		String info = "";

		// Null or empty input returns an empty string, leaving the time view blank.
		if (sendDate == null || "".equals(sendDate))
			return info;

		// Without a dash the value is taken as epoch milliseconds
		if (sendDate.indexOf("-") < 0) {
			date.setTime(Long.parseLong(sendDate));
		} else {
			// If parsing fails, date keeps the current time it was created with, so the row shows
			// as sent today.
			try {
				date = simpleDateFormat.parse(sendDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		calendar.setTime(date);

		int temp = calendar.get(Calendar.YEAR);
		int now1 = now.get(Calendar.YEAR);
		int temp1 = calendar.get(Calendar.MONTH);
		temp1 = temp1 + 1;
		int now2 = now.get(Calendar.MONTH);
		now2 = now2 + 1;
		int temp2 = calendar.get(Calendar.DAY_OF_MONTH);
		int now3 = now.get(Calendar.DATE);
		// Yesterday is found by stepping a clone back one day, so the year plus day-of-year check
		// also works across a year boundary: on the first day of a year, yesterday falls in the
		// previous year and matches a message sent on that year's last day.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DATE, -1);

		// Today needs the year, month and day of month to match the current calendar; the month
		// gets +1 on both sides, so the comparison is unchanged.
		if (temp == now1 && temp1 == now2 && temp2 == now3) {
			info = simpleDateFormat1.format(date);
		} else if (temp == yesterday.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			info = "昨天";
		} else {
			// Anything older than yesterday, or dated after today, shows as yyyy-MM-dd.
			info = sdf2.format(date);
		}
		return info;
	}
}
