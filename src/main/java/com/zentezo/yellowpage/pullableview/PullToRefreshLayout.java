package com.zentezo.yellowpage.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around a PullableScrollView: a downward drag past the touch slop while the
 * content is at its top starts onRefresh; refreshFinish(0 done, 1 failed) ends it. Pulling up
 * (load more) is off unless enabled.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private boolean enablePullUp = false;
	private boolean refreshing;
	private float downY;
	private final int slop;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setEnablePullUp(boolean enablePullUp) {
		this.enablePullUp = enablePullUp;
	}

	/** Starts a refresh as if the user had pulled. */
	public void autoRefresh() {
		if (refreshing) return;
		refreshing = true;
		if (listener != null) listener.onRefresh(this);
	}

	public void refreshFinish(int result) {
		refreshing = false;
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		return !(content instanceof PullableScrollView) || ((PullableScrollView) content).canPullDown();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			if (dy > slop && contentAtTop()) {
				autoRefresh();
				return true;
			}
			if (enablePullUp && dy < -slop && !refreshing && listener != null) {
				listener.onLoadMore(this);
				return true;
			}
		}
		return false;
	}
}
