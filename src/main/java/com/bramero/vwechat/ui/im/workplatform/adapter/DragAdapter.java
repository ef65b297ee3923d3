/*
 * Backs a drag-to-reorder grid of collected apps, and edits the caller's list in place. getView
 * builds a new cell for each position, drawing it by showType: an app with a round remote icon,
 * the fixed "全部" entry, or a blank square. The delete button takes one of two paths. Type 1 apps
 * go through AppManageService and WorkApputils, and other types go through GetAppAttendTask's HTTP
 * request. After a success, both paths drop the app's SNManage record and call
 * replaceWithPlaceholder. moveItem reorders the list, can store a new sort value through
 * SortSharedPre, and flags the moved cell for getView to highlight once.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.task.AppManageService;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.vwechat.work.until.AppAttendListener;
import com.bramero.vwechat.work.until.WorkApputils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DragAdapter extends BaseAdapter {
	/**
	 * Optional; moveItem only persists sort values when this has been set through setSortPrefs.
	 */
	private SortSharedPre sortPrefs;
	private static final String TAG = DragAdapter.class.getSimpleName();
	/**
	 * 是否显示底部的ITEM 的增加按钮
	 */
	boolean showAddItem = true;
	/**
	 * TextView 频道内容
	 */
	private TextView titleView;
	/**
	 * These view fields are overwritten on every getView call, so they point at the last cell
	 * built; click listeners capture the item instead.
	 */
	private ImageView deleteView;
	private ImageView iconView;
	/**
	 * Held by reference, so moveItem and replaceWithPlaceholder change the caller's list directly.
	 */
	public List<CollectionAppDTO> appList;
	private LayoutInflater inflater;
	private DeleteItemListener deleteListener;
	private FrameLayout deleteLayout;
	/**
	 * Used only to drop the "_SN" entry of a removed type 3 app.
	 */
	private ACache cache ;

	/**
	 * While true, getView keeps back the one-time highlight of the last moved cell.
	 */
	private boolean isDragging = false;
	/**
	 * 上一次移动的位置
	 */
	private int lastMovedPosition;
	/**
	 * 是否刚刚移动过位置
	 */
	private boolean justMoved = false;

	/**
	 * Set to true by moveItem and replaceWithPlaceholder whenever the order or contents change.
	 */
	private boolean sortChanged = false;

	DragGrid dragGrid;
	final Context context;

	public DragAdapter(Context context, DragGrid dragGrid, List<CollectionAppDTO> appList, DeleteItemListener listener) {
		this.context = context;
		this.appList = appList;
		this.deleteListener = listener;
		this.inflater = LayoutInflater.from(context);
		this.dragGrid = dragGrid;
		cache = ACache.get();

	}//隐藏删除按钮
	/**
	 * Flips isShowDel on every item, which getView reads; neither this nor showDeleteIcons calls
	 * notifyDataSetChanged, so the caller must refresh the grid.
	 */
	public void hideDeleteIcons() { for (int i = 0; i < appList.size(); i++) { appList.get(i).setIsShowDel(false); }
	}//显示删除按钮
	public void showDeleteIcons() { for (int i = 0; i < appList.size(); i++) { appList.get(i).setIsShowDel(true); }
	}

	/**
	 * A null list counts as an empty grid.
	 */
	public int getCount() {
		if(null==appList){
			return 0;
		}
		return appList.size();
	}

	/**
	 * Returns the index of the first showType 2 entry, so types [1, 1, 2, 3] give 2. When there is
	 * none it returns 0, which looks the same as the entry sitting at 0.
	 */
	public int indexOfAllItem(){
		int index = 0;
		for (int i = 0; i < appList.size();i++) {
			if (appList.get(i).getShowType() == 2) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns null only for a null or empty list; an out-of-range position on a non-empty list
	 * throws IndexOutOfBoundsException.
	 */
	public CollectionAppDTO getItem(int position) {
		if (null == appList || appList.size() == 0)
			return null;

		return appList.get(position);
	}

	/**
	 * The id is the position itself, so ids follow the cells rather than the apps after a move.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void setSortPrefs(SortSharedPre sortPrefs) {
		this.sortPrefs = sortPrefs;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// convertView is ignored, and each call inflates a new cell, so no visibility from an
		// earlier item carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);

		titleView = (TextView) view.findViewById(R.id.text_item);
		iconView = (ImageView) view.findViewById(R.id.img_item);
		deleteView = (ImageView) view.findViewById(R.id.tv_delete);
		deleteLayout = (FrameLayout) view.findViewById(R.id.ll_img_delete);

		// Any exception while binding, such as a null item from an empty list, is swallowed and
		// the partly bound cell is still returned.
		try {
			final CollectionAppDTO item = getItem(position);
			titleView.setText(item.getName());
			if (item.getShowType() == 1) {
				view.setBackgroundResource(R.drawable.h_click_home_item);
				titleView.setVisibility(View.VISIBLE);
				// The fallback icon depends on type, so type 2 gets work_default_2 and any type
				// other than 1 to 3 keeps empty_photo. It serves as both placeholder and error
				// image.
				int icoId = R.drawable.empty_photo;
				if (item.getType() == 1) {
					icoId = R.drawable.work_default_1;
				} else if (item.getType() == 2) {
					icoId = R.drawable.work_default_2;
				} else if (item.getType() == 3) {
					icoId = R.drawable.work_default_3;
				}
				// The logo path is turned into a full URL by createNewFileUrl and cropped round;
				// the application context lets the load outlive this adapter's context.
				Glide.with(context.getApplicationContext())
				.load(URLConnect.createNewFileUrl(item.getLogo()))
				.placeholder(icoId)
				.error(icoId)
				.crossFade()
				.transform(new GlideCircleTransform(context.getApplicationContext()))
				.into(iconView);
			}
			else if (item.getShowType() == 2) {
				// The fixed "all" entry shows a local icon, a hard-coded title, and no delete
				// button.
				view.setBackgroundResource(R.drawable.h_click_home_item);
				iconView.setImageResource(R.drawable.all_icon);
				titleView.setText("全部");
				deleteLayout.setVisibility(View.GONE);
			}
			else {
				// Any showType other than 1 or 2 draws an empty square with no icon, title or
				// delete button.
				view.setBackgroundResource(R.drawable.h_shape_linear_green_square);
				iconView.setVisibility(View.INVISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				deleteLayout.setVisibility(View.GONE);
			}
			deleteView.setVisibility(item.isShowDel() ? View.VISIBLE : View.INVISIBLE);
			// Fires for one bind only, because justMoved is cleared here. For example, moveItem(1,
			// 4) sets lastMovedPosition to 4, and the next getView(4) with dragging off blanks
			// that cell's title and delete icon.
			if (justMoved && position == lastMovedPosition && !isDragging) {
				titleView.setText("");
				titleView.setSelected(true);
				titleView.setEnabled(true);
				justMoved = false;
				iconView.setBackgroundResource(0);
				deleteView.setVisibility(View.INVISIBLE);
			}
			// When showAddItem is false, the last cell is blanked the same way.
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
					// Type 1 apps are removed through the collection service; any other type runs
					// GetAppAttendTask instead.
					if(item.getType() == 1){
						AppManageService.getInstance().sendUncollectRequest(item);
						WorkApputils.init().removeAttend(item, new AppAttendListener() {
							@Override
							public void onSuccess(CollectionAppDTO app) {
								Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
								item.setIsAttend(0);
								SNManage.getInstance().removeSNObject(item);
								replaceWithPlaceholder(item);
							}

							@Override
							public void onFailure() {
								Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						// Parameters in order: optType ("0" when attended, else "1"), app id,
						// preset as text, position as text. The clicked item is handed to the task
						// before it runs.
						GetAppAttendTask attendTask = new GetAppAttendTask();
						attendTask.app = item;
						attendTask.execute(item.getIsAttend() == 1 ? "0" : "1", item.getId(), item.getPreset() + "", position + "");
					}

				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	/**
	 * The request runs on a background thread; onPostExecute runs on the main thread, where it is
	 * safe to show toasts and change appList.
	 */
	class GetAppAttendTask extends AsyncTask<String, Integer, String> {

		private CollectionAppDTO app ;

		@Override
		protected String doInBackground(String... strings) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("userId", LoginUtil.getMemberID());
			dataMap.put("optType", strings[0]);
			dataMap.put("appId", strings[1]);
			try {
				// If no app was handed in, it is looked up by the position text; a bad number is
				// logged and app stays null.
				if (app == null) {
					app = appList.get(Integer.parseInt(strings[3]));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Returns the raw response text, which onPostExecute parses as JSON.
			return TextUtils.equals(strings[2], "1") ? HttpUtil.getInstance().requestAES(dataMap,"1902") : HttpUtil.getInstance().requestAES(dataMap, "1902");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or non-JSON result throws, and the exception is logged with no toast.
				// Only a response_code of "0000" counts as success.
				JSONObject jsonObject = new JSONObject(result);
				if (TextUtils.equals("0000", jsonObject.getString("response_code"))) {
					Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					app.setIsAttend(0);
					// Type 3 apps also drop their cached menu, kept under app id + "_SN" (SNManage).
					if (app.getType() == 3){
						cache.remove(app.getId() + "_SN");
					}
					SNManage.getInstance().removeSNObject(app);
					replaceWithPlaceholder(app);
				} else {
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 移动
	 * @param startPostion
	 * @param endPosition
	 */
	public void moveItem(int startPostion, int endPosition) {
		// The catch quietly ignores positions that fall outside the list.
		try {
			lastMovedPosition = endPosition;
			CollectionAppDTO endItem = getItem(startPostion);// 获取当前moveItem
			Log.d(TAG, "startPostion="+startPostion+";endPosition="+endPosition);
			if (sortPrefs != null) {
				// The new sort value lies between the ranks of the target's new neighbours. Moving
				// to 0 uses 0 and the current first item's rank. Moving 5 to 2 uses the ranks at 1
				// and 2, and moving 1 to 3 uses the ranks at 3 and 4.
				if (endPosition == 0) {
					sortPrefs.saveSortSelf(getItem(startPostion), 0, sortPrefs.getSort(getItem(endPosition).getId()));
				} else if (startPostion > endPosition) {
					sortPrefs.saveSortSelf(getItem(startPostion), sortPrefs.getSort(getItem(endPosition - 1).getId()), sortPrefs.getSort(getItem(endPosition).getId()));
				} else if (startPostion < endPosition) {
					sortPrefs.saveSortSelf(getItem(startPostion), sortPrefs.getSort(getItem(endPosition).getId()), sortPrefs.getSort(getItem(endPosition + 1).getId()));
				}
			}
			// The item is copied in first and its old slot removed after. With [A,B,C,D],
			// moveItem(0,2) gives [A,B,C,A,D] and then [B,C,A,D]. moveItem(3,1) gives [A,D,B,C,D],
			// then removes index 4, giving [A,D,B,C].
			if (startPostion < endPosition) {
				appList.add(endPosition + 1, endItem);
				appList.remove(startPostion);
			} else {
				appList.add(endPosition, endItem);
				appList.remove(startPostion + 1);
			}
			// After a move every item shows its delete icon, so the grid stays in edit mode.
			for (int i = 0; i < appList.size(); i++) {
				if(i == endPosition)
					appList.get(endPosition).setIsShowDel(true);
				else
					appList.get(i).setIsShowDel(true);
			}
			justMoved = true;
			sortChanged = true;
			notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			// nothing
		}
	}

	/**
	 * Removes the item by equals and appends a new placeholder at the end, so the grid keeps its
	 * length. A null item or one not in the list changes nothing.
	 */
	public void replaceWithPlaceholder(CollectionAppDTO item) {
		if (item != null) {
			if (appList.contains(item)){
				appList.remove(item);
				appList.add(new CollectionAppDTO(3));
				sortChanged = true;
				showDeleteIcons();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does not notify the grid; call notifyDataSetChanged afterwards.
	 */
	public void setAppList(List<CollectionAppDTO> appList){
		this.appList = appList;
	}

	/**
	 *
	 * 是否显示拖拉效果
	 */
	public void setDragging(boolean isShow) {
		this.isDragging = isShow;
	}
	
	
	/**
	 * DeleteItemListener
	 *
	 */
	public interface DeleteItemListener {
		
	}

	/**
	 * If the context is not a WorkBeachActivity, the cast fails and the exception is swallowed.
	 */
	public void notifyBeachChanged(){
		try {
			((WorkBeachActivity)context).enterEditMode();
		}catch (Exception e){

		}
	}
}
