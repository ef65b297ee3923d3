/*
 * Fills one grid page of apps and passes clicks on a cell to an OnItemClick listener. getView
 * builds a new cell for each position. Items with showType 1 get a round remote icon, with a
 * fallback image chosen by type. Type 5 items take a local icon from icoResIds and show a warning
 * badge while WorkRemindModel reports a reminder. Tapping a visible delete icon removes the item
 * through markForRemoval and then removeMarkedItem, and each step refreshes the grid.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.util.Arrays;
import java.util.List;

public class DragAdapterUn extends BaseAdapter {

	/**
	 * Overwritten on every getView call, so these fields refer to the last cell bound.
	 */
	private TextView titleView;
	private ImageView deleteView;
	private ImageView iconView;
	private CircleImageView warnIcon;
	/**
	 * Shared by reference. When it is a subList from TopAppAdpter, removals here also change that
	 * adapter's backing list.
	 */
	public List<CollectionAppDTO> appList;

	private int selectedPos;
	private boolean isLocked = false;
	/**
	 * 是否刚刚移动过位置
	 */
	private boolean moved = false;
	private boolean removed = false;

	private final Context context;

	boolean showAddItem = true;

	private FrameLayout deleteLayout;
	private LinearLayout container;
	private OnItemClick itemClickListener;
	/**
	 * Set to -1 while no item is marked.
	 */
	private int markedPos = -1;
	/**
	 * Indexed by the decoded item id minus one in getIconResource.
	 */
	private List<Integer> icoResIds = Arrays.asList(R.drawable.workingcycle_icon,
			R.drawable.notice_icon,
			R.drawable.task_icon,
			R.drawable.ip_phone_icon,
			R.drawable.phone_icon,
			R.drawable.email_icon,
			R.drawable.planningstep_icon);

	public DragAdapterUn(Context context, List<CollectionAppDTO> appList, OnItemClick itemClickListener) {
		this.context = context;
		this.appList = appList;
		this.itemClickListener = itemClickListener;
	}

	public int getCount() {
		if(appList == null)
			return 0;
		return appList.size();
	}

	public CollectionAppDTO getItem(int position) {
		if (null == appList || appList.size() == 0)
			return null;

		return appList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new cell is inflated on every call, so nothing from a recycled view needs resetting.
		convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);

		titleView = (TextView) convertView.findViewById(R.id.text_item);
		iconView = (ImageView) convertView.findViewById(R.id.img_item);
		container = (LinearLayout) convertView.findViewById(R.id.ll_contaniner);
		warnIcon = (CircleImageView)convertView.findViewById(R.id.menu_GridView_warn_icon);
		deleteView = (ImageView) convertView.findViewById(R.id.tv_delete);
		deleteLayout = (FrameLayout) convertView.findViewById(R.id.ll_img_delete);

		try {
			final CollectionAppDTO item = getItem(position);
			titleView.setText(item.getName());
			// imgUrlLocal is read as a drawable id. If it isn't a number, no background is set
			// and binding goes on.
			try {
				// A failed parse leaves the icon without a background and binding goes on.
				iconView.setBackgroundResource(Integer.parseInt(String.valueOf(item.getImgUrlLocal())));
			} catch (NumberFormatException ignored) {
			}
			deleteView.setVisibility(item.isShowDel() ? View.VISIBLE : View.INVISIBLE);
			if(item.getShowType() == 1){
				convertView.setBackgroundResource(R.drawable.h_click_home_item);
				warnIcon.setVisibility(View.INVISIBLE);
				iconView.setVisibility(View.VISIBLE);
				int icoId = R.drawable.empty_photo;
				if (item.getType() == 1) {
					icoId = R.drawable.work_default_1;
				} else if (item.getType() == 2) {
					icoId = R.drawable.work_default_2;
				} else if (item.getType() == 3) {
					icoId = R.drawable.work_default_3;
				} else if(item.getType() == 5){
					icoId = getIconResource(R.drawable.empty_photo, item);
					warnIcon.setTag(item.getWorkType());
					if(WorkRemindModel.hasReminder(item.getId())) {
						warnIcon.setVisibility(View.VISIBLE);
					}else {
						warnIcon.setVisibility(View.GONE);
					}
				}
				// The URL is the base returned by getWorkNewFileUrl with the logo path appended.
				String imgUrl = URLConnect.getWorkNewFileUrl(context, item.getLogo()) + item.getLogo();
				Glide.with(context.getApplicationContext())
						.load(imgUrl)
						.placeholder(icoId)
						.error(icoId)
						.crossFade()
						.transform(new GlideCircleTransform(context.getApplicationContext()))
						.into(iconView);
			}else{
				convertView.setBackgroundResource(R.drawable.h_shape_linear_green_square);
				iconView.setVisibility(View.INVISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				deleteLayout.setVisibility(View.GONE);
			}
			if (moved && position == selectedPos && !isLocked) {
				titleView.setText("");
				titleView.setSelected(true);
				titleView.setEnabled(true);
				moved = false;
				iconView.setBackgroundResource(0);
				deleteView.setVisibility(View.INVISIBLE);
			}
			if (!showAddItem && position == appList.size() - 1) {
				titleView.setText("");
				titleView.setSelected(true);
				titleView.setEnabled(true);
				iconView.setBackgroundResource(0);
				deleteView.setVisibility(View.INVISIBLE);
			}

			deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when both the delete area and its icon are on screen, so taps on a
					// hidden delete icon do nothing.
					if(v != null && v.isShown()) {
						View image = v.findViewById(R.id.tv_delete);
						if(image != null && image.isShown()) {
							markForRemoval(position);
							removeMarkedItem();
						}
					}
				}
			});

			// the warn icon of this item, not the last bound one
			final CircleImageView itemWarnIcon = warnIcon;
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemWarnIcon.setVisibility(View.GONE);
					// The item is looked up by position at click time, not taken from the bound
					// item.
					itemClickListener.onItemClick(getItem(position));
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Decodes the item id, subtracts one and uses the result as an index. A decoded "3" gives
	 * index 2, which is task_icon. Any failure, including a value outside 1 to 7, returns
	 * defResId.
	 */
	private int getIconResource(int defResId, CollectionAppDTO dto){
		try {
			int index = Integer.valueOf(IMServiceNoUtil.decode(dto.getId()))-1;
			return icoResIds.get(index);
		}catch (Exception e){
			e.printStackTrace();
		}
		return defResId;
	}

	/**
	 * 点击ITEM 移除频道
	 */
	public void markForRemoval(int pos) {
		// Only records the position and refreshes the grid; removeMarkedItem does the actual
		// removal.
		markedPos = pos;
		notifyDataSetChanged();
	}

	public void removeMarkedItem() {
		// markForRemoval must run first, because a markedPos of -1 makes remove throw
		// IndexOutOfBoundsException.
		appList.remove(markedPos);
		markedPos = -1;
		removed = true;
		notifyDataSetChanged();
	}
}
