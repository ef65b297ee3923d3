package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list shown at full height inside a scrolling page, whose rows have a delete button (id
 * {@code btnDelete}) that a swipe to the left shows and a swipe to the right hides.
 */
public class ScrollListviewDelete extends ListView {

	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;

	public ScrollListviewDelete(Context context) {
		this(context, null);
	}

	public ScrollListviewDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > 2 * Math.abs(dy)) {
					showDeleteButton(downPosition, dx < 0);
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/** Shows (or hides) the delete button of a row; showing one hides the others. */
	public void showDeleteButton(int position, boolean show) {
		int id = getResources().getIdentifier("btnDelete", "id", getContext().getPackageName());
		if (id == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View button = getChildAt(i).findViewById(id);
			if (button != null) {
				boolean target = getFirstVisiblePosition() + i == position;
				button.setVisibility(show && target ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
