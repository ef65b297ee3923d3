/*
 * List adapter for rows of JSON items; each row shows a decoded title and a picture, and a tap
 * opens its clickUrl in MyBrowserActivity. getView uses only bitmaps already held in the
 * ImageDownLoader cache, and it tags each picture view with its URL. Downloads are driven by the
 * scroll listener: the visible rows load once on the first scroll callback that reports visible
 * rows, and again whenever scrolling stops. Pending downloads are cancelled while the list moves.
 * loadImages finds each row's view through its URL tag.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.setting.subscribe.util.ImageDownLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMyListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	
	/**
	 * Last visible range reported by onScroll, reused by onScrollStateChanged when scrolling
	 * stops.
	 */
	private int firstVisible;
	private int visibleCount;
	List<JSONObject> items;	
	/**
	 * Stays true until the first onScroll with visible rows, so the first screen loads its images
	 * without waiting for a scroll.
	 */
	private boolean needLoadImages;
	private LayoutInflater inflater;
	MyListView listView;
	Context context;
	private ImageDownLoader imageLoader;

	public BaseMyListAdapter(Context context, List<JSONObject> items, MyListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageDownLoader();
		this.needLoadImages = true;
	}
	 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ChatHolder holder ;
		
		// A recycled row reuses its holder from the view tag instead of inflating a new layout.
		if (convertView == null) {
			holder = new ChatHolder();
			view = inflater.inflate(R.layout.im_chat_left_list_item, null);
			holder.layout = (LinearLayout) view.findViewById(R.id.ll_im_info);
			holder.titleText = (TextView) view.findViewById(R.id.child_tv_title);
			holder.picture = (ImageView) view.findViewById(R.id.child_iv_image);
			view.setTag(holder);
		 
		} else {
			view = convertView;
			holder = (ChatHolder) view.getTag();
		}
			
			JSONObject object = items.get(position);
			try {
				
				// Each item must have titleDesc, titlePicUrl and clickUrl. A missing key throws
				// JSONException, which is only logged, so a recycled row keeps its previous
				// content.
				String title = LoginUtil.getTranscoding(object.getString("titleDesc"));
				holder.titleText.setText(title);
				
				String picUrl = object.getString("titlePicUrl");
				final String clickUrl= object.getString("clickUrl");			
				
				holder.picture.setTag(picUrl);
				String imgName = picUrl.replaceAll("[^\\w]", "");
				Bitmap bitmap = imageLoader.getCachedBitmap(imgName);
				if (bitmap != null)
					holder.picture.setImageBitmap(bitmap);
				else
					holder.picture.setImageResource(R.drawable.im_pic_load);
				
				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// Opens the item's clickUrl with an empty app_name extra.
						Intent intent = new Intent(context, MyBrowserActivity.class);
						intent.putExtra("url",clickUrl );
						intent.putExtra("app_name","");
						context.startActivity(intent);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		return view;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible= firstVisibleItem;
		this.visibleCount = visibleItemCount;
		
		if (needLoadImages && visibleItemCount > 0) {
			int count = this.visibleCount;
			loadImages(firstVisible, count);
			needLoadImages = false;
		}

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the list is idle, the last visible range is loaded; any other state, touch
		// scrolling or fling, cancels outstanding downloads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImages(firstVisible, visibleCount);
		} else {
			cancelImageTasks();
		}
		
	}

	public void cancelImageTasks() {
		imageLoader.cancelTasks();
	}

	private void loadImages(int firstVisibleItem, int visibleItemCount) {
		try{
			// Covers positions firstVisibleItem up to firstVisibleItem + visibleItemCount - 1,
			// e.g. 3 and 4 give rows 3 to 6.
			for (int i = firstVisibleItem, j = firstVisibleItem + visibleItemCount; i < j; i++) {
				JSONObject items_values = items.get(i);
				String picUrl = items_values.getString("titlePicUrl");
				// The lookup by URL tag finds the view only while a row showing that URL is
				// attached to listView.
				final ImageView image = (ImageView) listView.findViewWithTag(picUrl);
				Bitmap bitmap = imageLoader.downloadImage(picUrl,new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String url) {
						if (bitmap != null && image != null) {
							image.setImageBitmap(bitmap);
						}
					}
				});
				// A bitmap returned at once is set directly; otherwise the placeholder shows until
				// the listener delivers the bitmap to the view found above.
				if (bitmap != null) 
					image.setImageBitmap(bitmap);
				else 
					image.setImageResource(R.drawable.im_pic_load);
			}
			
			// This reruns getView, and each row again shows its cached bitmap or the placeholder.
			notifyDataSetChanged();
		}catch(Exception e){
			// 出错时停止加载其余图片
		}
	}

	private class ChatHolder {
		private TextView titleText;
		private ImageView picture;
		private LinearLayout layout;
	}
	
}
