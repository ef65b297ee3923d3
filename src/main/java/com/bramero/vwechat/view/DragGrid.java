package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;

/**
 * The work bench's app grid, which the user reorders by dragging: a long press picks an app up
 * and enters the bench's edit mode, moving the finger over another cell moves the app there ({@link DragAdapter#moveItem}), and
 * lifting it ends the drag. The grid shows all its rows, for use inside a scrolling page.
 */
public class DragGrid extends GridView {

	private int dragPosition = INVALID_POSITION;

	public DragGrid(Context context) {
		this(context, null);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(position);
			}
		});
	}

	/** Picks up the item at the position; false when the adapter can't be reordered. */
	public boolean startDrag(int position) {
		if (!(getAdapter() instanceof DragAdapter) || position == INVALID_POSITION) {
			return false;
		}
		dragPosition = position;
		((DragAdapter) getAdapter()).setDragging(true);
		// The long press also puts the bench in edit mode, where apps can be removed.
		((DragAdapter) getAdapter()).notifyBeachChanged();
		return true;
	}

	public boolean isDragging() {
		return dragPosition != INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDragging()) {
			return super.onTouchEvent(event);
		}
		DragAdapter adapter = (DragAdapter) getAdapter();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) event.getX(), (int) event.getY());
				if (target != INVALID_POSITION && target != dragPosition && target < adapter.getCount()) {
					adapter.moveItem(dragPosition, target);
					dragPosition = target;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				adapter.setDragging(false);
				adapter.notifyDataSetChanged();
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
