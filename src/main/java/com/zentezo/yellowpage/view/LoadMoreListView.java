/*
 * Listens to its own scrolling and, when the last row is in view, asks the listener for the next
 * page once. It also shows a footer text while that load runs. Three flags guard each request:
 * load more must be enabled, no load may be running, and more data must remain. Further scrolls do
 * nothing until loadComplete clears the loading flag and takes the footer away.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks its listener for the next page when the last row comes into view, once load
 * more is enabled, until loadComplete; setNoMoreData(true) stops asking.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadMoreListener {
		void onLoadMore();
	}

	private ILoadMoreListener listener;
	private final TextView footer;
	private boolean enabled;
	private boolean loading;
	private boolean noMoreData;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		setOnScrollListener(this);
	}

	public void setLoadMoreListener(ILoadMoreListener listener) {
		this.listener = listener;
	}

	public void enableLoadMore() {
		enabled = true;
	}

	public void loadComplete() {
		loading = false;
		// Removes the footer only when the list has a footer, so a call made while no load is
		// showing does nothing more than clear the flag.
		if (getFooterViewsCount() > 0) removeFooterView(footer);
	}

	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: rows 20 to 29 visible out of 30 give 20 + 10 >= 30, so a request starts. An
		// empty list (total 0) never asks.
		if (enabled && !loading && !noMoreData && listener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the footer is added and the listener is called, so the scroll events
			// these cause cannot start a second request.
			loading = true;
			footer.setText("正在加载…");
			// Added with no data object and not selectable, so tapping the footer does nothing.
			addFooterView(footer, null, false);
			listener.onLoadMore();
		}
	}
}
