/*
 * Shows one grid cell per path in the list given at construction. Each cell is inflated once, its
 * ImageView is kept in a holder stored as the view's tag, and recycled views are reused through
 * that tag. Glide loads each path into the cell's ImageView.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

public class MyGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;
	private LayoutInflater inflater;

	/**
	 * The list is kept as passed, so later changes to it show up after the grid is refreshed.
	 */
	public MyGridAdapter(Context context, ArrayList<String> imagePathList) {
		super();
		this.images = imagePathList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null list gives zero cells instead of an exception; getItem still needs a non-null
		// list.
		return null == images ? 0 : images.size();
	}

	@Override
	public String getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyGridViewHolder holder;
		// Only a new view pays for inflate and findViewById; a recycled view gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = inflater.inflate(R.layout.workcircle_photo_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.circlePhoto_ImageView);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}

		String avatar = getItem(position);
		// Each bind starts a new load into the reused ImageView. The empty-photo drawable shows
		// while loading and on failure, and dontAnimate avoids a fade on recycled cells.
		Glide.with(context).load(avatar).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(holder.image);
		return convertView;
	}

	private final class MyGridViewHolder {
		ImageView image;
	}
}
