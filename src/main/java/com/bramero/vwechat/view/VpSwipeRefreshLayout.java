/*
 * Decides, for each gesture, whether SwipeRefreshLayout may take the touches. ACTION_DOWN records
 * the start point and clears the flag. Each move then checks whether the drag has turned sideways,
 * and once it has, the later moves of that gesture return false without asking the parent class,
 * so the pager keeps them.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull to refresh around a page holding a ViewPager: a mostly sideways drag is left to the pager
 * instead of starting a refresh.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float startX;
	private float startY;
	private boolean pagerDragging;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				pagerDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pagerDragging) {
					return false;
				}
				float dx = Math.abs(event.getX() - startX);
				float dy = Math.abs(event.getY() - startY);
				// With a slop of 8 px, a move 20 px right and 10 px down sets the flag, but 20 px
				// right and 25 px down goes on to the refresh logic.
				if (dx > touchSlop && dx > dy) {
					pagerDragging = true;
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pagerDragging = false;
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
