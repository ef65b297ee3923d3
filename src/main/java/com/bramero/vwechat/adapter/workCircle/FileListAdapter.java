/*
 * Binds a list of FileBean entries to rows that show an icon, a name and a size, and gives each
 * row a delete button. The button listener is attached once per inflated row and reads the row's
 * position from the button tag, which getView refreshes on every bind. Confirming a delete edits
 * the owning PostTalkActivity's selectedFiles and collapsedFiles lists directly and then calls its
 * refreshFileList(). This adapter only reads its own fileList.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.bean.FileBean;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	private ArrayList<FileBean> fileList;
	private LayoutInflater inflater;
	/**
	 * The activity that hosts the dialog; its selectedFiles, collapsedFiles and refreshFileList()
	 * are what a confirmed delete works on.
	 */
	private PostTalkActivity activity;

	public FileListAdapter(PostTalkActivity context,
			ArrayList<FileBean> fileList) {
		inflater = LayoutInflater.from(context);
		this.fileList = fileList;
		this.activity = context;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView fileSize;
		ImageButton deleteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up once per row. Recycled rows reuse the holder stored in
		// the view tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_list_file, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_ic);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.ib_del);
			// Registered only at inflation, so it cannot capture position; it reads the Integer
			// tag that each bind sets.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					showDeleteDialog((Integer) v.getTag());
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileBean value = fileList.get(position);
		String name = value.getFileName();
		String size = value.getFileSize();
		int imgId = value.getImgId();
		holder.fileName.setText(name);
		holder.fileSize.setText(size);
		holder.icon.setImageResource(imgId);
		// Must run on every bind. A recycled row keeps the listener from its first use, and
		// without this update a delete would target the row it showed before.
		holder.deleteButton.setTag(position);

		return convertView;
	}

	/**
	 * position indexes fileList for the dialog message and activity.selectedFiles for the removal,
	 * so both lists need the same order for the shown name to match the removed file.
	 */
	private void showDeleteDialog(final int position) {
		String warn = fileList.get(position).getFileName();

		AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
		builder.setTitle("删除该文件？");
		builder.setMessage(warn)
				.setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal is by index. Afterwards collapsedFiles is rebuilt as the first
						// two remaining files in order: four left gives files 0 and 1, one left
						// gives just that file.
						activity.selectedFiles.remove(position);

						activity.collapsedFiles.clear();
						for (FileBean file : activity.selectedFiles) {
							if (activity.collapsedFiles.size() < 2) {
								activity.collapsedFiles.add(file);
							}
						}

						activity.refreshFileList();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		/**
		 * 防止Activity已经被销毁时调用这个Dialog而必须try catch
		 */
		if (!activity.isFinishing()) {
			try {
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
