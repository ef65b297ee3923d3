/*
 * Exposes a list of strings as rows inflated from comment_item_lay. getCount and getItem read the
 * public comments list, which is the list passed to the constructor. getView inflates a row only
 * when no view is offered for reuse, and stores an empty ViewHolder in the row's tag.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramero.vwechat.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	public List<String> comments;

	public CommentAdapter(Context context, List<String> comments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is read back from its tag and returned as it is.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_lay, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	public class ViewHolder {

	}

}
