/*
 * Measures rows, adds row spacing and padding, and sets the total as the layout height, so a list
 * or grid inside a scrolling page shows every row; the ListView case is handed to ListViewUtil.
 */
package com.bramero.vwechat.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list or grid inside a scrolling page to the height of all its rows.
 */
public class ViewUtil {

	public static void setHeightBasedOnChildren(ListView listView) {
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

	public static void setHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		// Ceiling division: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, and 0 items gives 0
		// rows.
		int rows = (adapter.getCount() + columns - 1) / columns;
		int height = 0;
		for (int row = 0; row < rows; row++) {
			// Only the first item of each row is measured, so every row is taken to be as tall as
			// its first item.
			View item = adapter.getView(row * columns, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		// Spacing is counted only between rows: 3 rows add 2 gaps, and 0 rows add none.
		height += Math.max(0, rows - 1) * gridView.getVerticalSpacing()
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The grid must already have layout params, because this line writes to them directly.
		params.height = height;
		gridView.setLayoutParams(params);
	}
}
