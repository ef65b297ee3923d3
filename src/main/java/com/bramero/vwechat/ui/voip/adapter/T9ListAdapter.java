/*
 * Renders T9 dial-pad search results as a list that mixes four row kinds: section titles, call-log
 * hits, local contacts and contacts that carry an avatar and a department. getItemViewType maps
 * each item's ItemType to 0–3, and getView inflates the matching layout and casts the item to
 * T9Title, T9CallLog, T9LocalContact or T9VwtContact. For the three contact kinds the matched text
 * is highlighted. A T9 number starting with "1" is taken as a typed phone number and colours that
 * many leading phone digits. Otherwise each index in the item's high-position list colours one
 * character of its spell string.
 */
package com.bramero.vwechat.ui.voip.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.vo.T9CallLog;
import com.bramero.vwechat.ui.voip.vo.T9LocalContact;
import com.bramero.vwechat.ui.voip.vo.T9ResultItem;
import com.bramero.vwechat.ui.voip.vo.T9ResultItem.ItemType;
import com.bramero.vwechat.ui.voip.vo.T9Title;
import com.bramero.vwechat.ui.voip.vo.T9VwtContact;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class T9ListAdapter extends BaseAdapter {
	/**数据集**/  
    private ArrayList<T9ResultItem> items;
    /**提供将XML布局文件初始化为对应的View对象**/  
    private LayoutInflater inflater;
    
    /**
     * Must stay one more than the largest view type below, because the list widget expects every
     * getItemViewType result to lie in [0, viewTypeCount).
     */
    private final int viewTypeCount = 4;
    private final int titleViewType = 0;
    private final int callLogViewType = 1;
    private final int localViewType = 2;
    private final int vwtViewType = 3;
    
    /**
     * Parsed with Color.parseColor each time a highlight span is created.
     */
    private final String highlightColor="#5da8de";
    
    public T9ListAdapter(Activity activity, ArrayList<T9ResultItem> result_items){
    	this.inflater = LayoutInflater.from(activity);
    	items = result_items;
    }
    
    @Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An ItemType other than the four handled here yields -1, which getView rejects by
		// throwing IllegalArgumentException.
		ItemType type = items.get(position).getItemType();
		if (type == ItemType.TITLE) {
			return titleViewType;
		}
		else if (type == ItemType.CALLLOG) {
			return callLogViewType;
		}
		else if (type == ItemType.LOCAL) {
			return localViewType;
		}
		else if (type == ItemType.VWT) {
			return vwtViewType;
		}else {
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		int type = getItemViewType(position);
		switch (type) {
		// These case labels compile because the view-type fields are final and initialised with
		// constants.
		case titleViewType:
			v = inflater.inflate(R.layout.item_list_voip_t9_title, null);
			TextView tv_result = (TextView) v.findViewById(R.id.tv_t9_result_title);
			T9Title title = (T9Title) items.get(position);
			tv_result.setText(title.getTitle());
			break;
		case callLogViewType:
			v = inflater.inflate(R.layout.item_list_voip_t9_calllog, null);
			ImageView iv_avatar_calllog = (ImageView) v.findViewById(R.id.iv_avatar_calllog);
			TextView tv_name_calllog = (TextView) v.findViewById(R.id.tv_name_calllog);
			TextView tv_spell_calllog = (TextView) v.findViewById(R.id.tv_spell_calllog);
			TextView tv_phone_calllog = (TextView) v.findViewById(R.id.tv_phone_calllog);
			TextView tv_time_calllog = (TextView) v.findViewById(R.id.tv_time_calllog);
			
			
			T9CallLog callLog = (T9CallLog) items.get(position);
			String displayName = callLog.getName();
			int srcType = callLog.getSrcType();
			// Same source-type handling as the plain call-log list, except that type 0 still shows
			// the record's own name instead of a fixed label.
			switch (srcType) {
			case 2:
				tv_name_calllog.setText(displayName);
				String userAvatar = LoginUtil.getUserAvatar(callLog.getMemberId());
				//默认的头像
				DefaultHeadUtil.getInstance().loadDefaultHead(callLog.getPhone(), displayName,iv_avatar_calllog);
				// The default head is set just above, so a non-empty avatar overwrites it and an
				// empty one keeps it.
				if (StringUtils.isNotEmpty(userAvatar)) {
					
						HeadIconLoader.getInstance().loadHeadIcon(userAvatar, iv_avatar_calllog);
				}
				break;
			case 1:
				/**
				 * 图像的加载
				 */
				if(displayName!=null && displayName.length()>0)
				{
					tv_name_calllog.setText(displayName);
				}
				else
				{
					tv_name_calllog.setText(callLog.getPhone());
				}
				DefaultHeadUtil.getInstance().loadDefaultHead(callLog.getPhone(), displayName,iv_avatar_calllog);
				break;
			case 0:
				tv_name_calllog.setText(displayName);
				iv_avatar_calllog.setImageResource(R.drawable.people_unknow_icon);
				break;
			}
			String phone = callLog.getPhone();
			tv_phone_calllog.setText(phone);
			String  time = callLog.getTime();
			tv_time_calllog.setText(time);
			
			/**
			 * 在这里添加对于拼音与电话号码的高亮显示
			 */
			String t9CalllogNum = callLog.getT9Num();
			// Example: with t9Num "138" and phone "13812345678", characters 0 to 2 ("138") are
			// coloured and the spell line is hidden.
			if (t9CalllogNum.startsWith("1")) {
				//输入的为电话号码的情况
				SpannableStringBuilder builder = new SpannableStringBuilder(callLog.getPhone());
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)),
						0, t9CalllogNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_phone_calllog.setText(builder);
				tv_spell_calllog.setVisibility(View.GONE);
			}
			else {
				//输入的不是电话号码，即拼音的情况
				String spell = callLog.getSpell();
				SpannableStringBuilder builder = new SpannableStringBuilder(spell);
				// A null list hides the spell line, while an empty list still shows the spell
				// text, just with no colour.
				ArrayList<Integer> re_calllog_hpos = callLog.getHighPositions();
				if (re_calllog_hpos != null) {
					// 输入的拼音是前n位
					for (int hpos : re_calllog_hpos) {
						// Each index gets its own one-character span, so matches at positions 0
						// and 3 colour only those two letters and nothing between them.
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 
								hpos, hpos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tv_spell_calllog.setText(builder);
				}
				else {
					// 未匹配到任何拼音,直接隐藏此字段
					tv_spell_calllog.setVisibility(View.GONE);
				}
			}
			break;
		case localViewType:
			v = inflater.inflate(R.layout.item_list_voip_t9_local, null);
			ImageView iv_avatar_local = (ImageView) v.findViewById(R.id.iv_avatar_local);
			TextView tv_name_local = (TextView) v.findViewById(R.id.tv_name_local);
			TextView tv_spell_local = (TextView) v.findViewById(R.id.tv_spell_local);
			TextView tv_phone_local = (TextView) v.findViewById(R.id.tv_phone_local);
			
			// Local contacts have no source type, so the name falls back to the phone number and
			// only the default head is drawn.
			T9LocalContact localContact = (T9LocalContact) items.get(position);
			String localDisplayName = localContact.getName();
			/**
			 * 图像的加载
			 */
			if(localDisplayName!=null && localDisplayName.length()>0)
			{
				tv_name_local.setText(localDisplayName);
			}
			else
			{
				tv_name_local.setText(localContact.getPhone());
			}
			DefaultHeadUtil.getInstance().loadDefaultHead(localContact.getPhone(), localDisplayName,iv_avatar_local);
			
			/**
			 * 电话号码和备注姓名的高亮显示
			 */
			String phone_local = localContact.getPhone();
			tv_phone_local.setText(phone_local);
			String t9LocalNum = localContact.getT9Num();
			// Same phone-versus-spell highlighting rule as the call-log rows.
			if (t9LocalNum.startsWith("1")) {
				//输入的为电话号码的情况
				SpannableStringBuilder builder = new SpannableStringBuilder(localContact.getPhone());
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)),
						0, t9LocalNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_phone_local.setText(builder);
				tv_spell_local.setVisibility(View.GONE);
			}
			else {
				//输入的不是电话号码，即拼音的情况
				String spell = localContact.getSpell();
				SpannableStringBuilder builder = new SpannableStringBuilder(spell);
				ArrayList<Integer> re_local_hpos = localContact.getHighPositions();
				if (re_local_hpos != null) {
					// 输入的拼音是前n位
					for (int hpos : re_local_hpos) {
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 
								hpos, hpos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tv_spell_local.setText(builder);
				}
				else {
					// 未匹配到任何拼音,直接隐藏此字段
					tv_spell_local.setVisibility(View.GONE);
				}
			}
			
			break;
		case vwtViewType:
			// These rows add a department line and can show a remote avatar over the default head.
			v = inflater.inflate(R.layout.item_list_voip_t9_vwt, null);
			ImageView iv_avatar_vwt = (ImageView) v.findViewById(R.id.iv_avatar_vwt);
			TextView tv_name_vwt = (TextView) v.findViewById(R.id.tv_name_vwt);
			TextView tv_phone_vwt = (TextView) v.findViewById(R.id.tv_phone_vwt);
			TextView tv_dept_vwt = (TextView) v.findViewById(R.id.tv_dept_vwt);
			TextView tv_spell_vwt = (TextView) v.findViewById(R.id.tv_spell_vwt);
			
			T9VwtContact vwtContact = (T9VwtContact) items.get(position);
			String vwtDisplayName = vwtContact.getName();
			/**
			 * 图像的加载
			 */
			if(vwtDisplayName!=null && vwtDisplayName.length()>0)
			{
				tv_name_vwt.setText(vwtDisplayName);
			}
			else
			{
				tv_name_vwt.setText(vwtContact.getPhone());
			}
			DefaultHeadUtil.getInstance().loadDefaultHead(vwtContact.getPhone(), vwtDisplayName,iv_avatar_vwt);
			
			if (StringUtils.isNotEmpty(vwtContact.getAvatar())) {
				
				HeadIconLoader.getInstance().loadHeadIcon(vwtContact.getAvatar(), iv_avatar_vwt);
			}

			tv_phone_vwt.setText(vwtContact.getPhone());
			tv_dept_vwt.setText(vwtContact.getDept());
			
			/**
			 * textview的高亮显示设置
			 */
			String t9VwtNum = vwtContact.getT9Num();
			// Same phone-versus-spell highlighting rule as the other contact rows.
			if (t9VwtNum.startsWith("1")) {
				//输入的为电话号码的情况
				SpannableStringBuilder builder = new SpannableStringBuilder(vwtContact.getPhone());
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)),
						0, t9VwtNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_phone_vwt.setText(builder);
				tv_spell_vwt.setVisibility(View.GONE);
			}
			else {
				String spell = vwtContact.getSpell();
				SpannableStringBuilder builder = new SpannableStringBuilder(spell);
				ArrayList<Integer> re_vwt_hpos = vwtContact.getHighPositions();
				if (re_vwt_hpos != null) {
					// 输入的拼音是前n位
					for (int hpos : re_vwt_hpos) {
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 
								hpos, hpos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tv_spell_vwt.setText(builder);
				}
				else {
					// 未匹配到任何拼音,直接隐藏此字段
					tv_spell_vwt.setVisibility(View.GONE);
				}
			}
			
			break;
		default:
			// Reached only when getItemViewType returned -1 for an unknown ItemType.
			throw new IllegalArgumentException();
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public T9ResultItem getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids do not stay with an item when the list is
		// reordered or changed.
		return position;
	}

	
}
