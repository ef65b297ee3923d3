/*
 * Grid adapter for picking local images by file path, up to maxSelect of them. Each cell shows a
 * thumbnail from NativeImageLoader and a check box. The check box listener adds or removes the
 * cell's path in the public selectedPaths list, plays a scale pop when adding, and updates the
 * count on ShowMultiImageActivity.sendView. Thumbnails that load later are matched to their cell
 * by the path tag on the image view.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.workCircle.ShowMultiImageActivity;
import com.bramero.vwechat.util.NativeImageLoader;
import com.bramero.vwechat.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {

	private List<String> paths;
	private GridView gridView;
	public ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Shared by all cells and passed to the loader as the thumbnail size; each cell's measure
	 * callback overwrites it, so it stays 0x0 until some cell has been measured.
	 */
	private Point imageSize = new Point(0, 0);
	private int maxSelect = -1;
	private Context context;
	protected LayoutInflater inflater;

	public ChildAdapter(Context context, List<String> paths, GridView gridView,
			int maxSelect) {
		this.paths = paths;
		this.gridView = gridView;
		this.maxSelect = maxSelect;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public MyImageView image;
		public CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.grid_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			// The measure listener is attached only when a cell is first created; recycled cells
			// keep it.
			viewHolder.image
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {
						@Override
						public void onMeasureSize(int width, int height) {
							imageSize.set(width, height);
						}
					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled cell is reset to the placeholder so it does not show the previous path's
			// thumbnail.
			viewHolder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		// The callback at the thumbnail load uses this path tag to find the cell again.
		viewHolder.image.setTag(paths.get(position));

		// The listener is replaced on every bind so it refers to the path of this position.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						boolean isOk = true;
						// A new selection is refused once maxSelect paths are chosen, but
						// unselecting still works. E.g. with maxSelect 9 and 9 paths selected, a
						// tenth shows the toast and the list and icon stay unchanged.
						if (selectedPaths.size() >= maxSelect
								&& !selectedPaths.contains(paths.get(position))) {
							Toast.makeText(context,
									"您最多能选" + maxSelect + "张", 100).show();
							isOk = false;
						}
						if (isOk) {
							// The pop animation plays only when the path is about to be added.
							if (!selectedPaths.contains(paths.get(position))) {
								startScaleAnimation(viewHolder.checkBox);
							}
							if (!selectedPaths.contains(paths.get(position))) {
								selectedPaths.add(paths.get(position));

							} else {
								selectedPaths.remove(paths.get(position));
							}
							
							// The button reads 选 择 when nothing is selected; otherwise it shows
							// the count, e.g. 选择(3).
							if(selectedPaths.size()==0){
								ShowMultiImageActivity.sendView.setText("选 择");
								
							}else{
								ShowMultiImageActivity.sendView.setText("选择("+selectedPaths.size()+")");
								
							}

							// The icon is swapped by hand according to membership in
							// selectedPaths, not taken from the CheckBox's own checked state.
							if (selectedPaths.contains(paths.get(position))) {
								viewHolder.checkBox
										.setButtonDrawable(R.drawable.friends_sends_pictures_select_icon_selected);
							} else
								viewHolder.checkBox
										.setButtonDrawable(R.drawable.friends_sends_pictures_select_icon_unselected);
						}
					}
				});

		// At bind time the icon also comes from selectedPaths, so recycled cells show the right
		// mark for their new path.
		if (selectedPaths.contains(paths.get(position)))
			viewHolder.checkBox
					.setButtonDrawable(R.drawable.friends_sends_pictures_select_icon_selected);
		else
			viewHolder.checkBox
					.setButtonDrawable(R.drawable.friends_sends_pictures_select_icon_unselected);
		
		// A cached bitmap comes back directly. Otherwise the callback looks the cell up by path
		// tag and skips it when no attached cell still shows that path.
		Bitmap bitmap = NativeImageLoader.getInstance().loadBitmap(
				paths.get(position), imageSize,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String path) {
						ImageView imageView = (ImageView) gridView
								.findViewWithTag(path);
						if (bitmap != null && imageView != null)
							imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			viewHolder.image.setImageBitmap(bitmap);
		} else {
			viewHolder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	private void startScaleAnimation(View view) {
		// Fourteen keyframes rise from 0.5 to 1.3 and settle back to 1.0 within 150 ms, applied to
		// both axes together.
		float[] values = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
		animSet.playTogether(scaleX, scaleY);
		animSet.setDuration(150);
		animSet.start();
	}

}
