/*
 * Keeps a copy of the nearest header row at or above the first visible row drawn over the top of
 * the list. The constructor installs a scroll listener through super.setOnScrollListener, so each
 * scroll calls updatePinned. updatePinned walks back from the first visible position to find the
 * header. It builds and measures a detached view for that header only when the header position
 * changes or no view is held, and sets pinnedOffset so the next header on screen pushes it up.
 * dispatchDraw reads pinnedView and pinnedOffset and paints them over the children.
 */
package com.bramero.vwechat.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay at the top while their section scrolls under them. The
 * adapter tells which row types are headers by implementing {@link PinnedSectionListAdapter};
 * with any other adapter it is a plain list. A short shadow under the pinned header can be turned
 * off.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Receives the value of getItemViewType for a position; true makes rows of that type
		 * headers that can pin.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Drawn just below the pinned header; its bounds are set again on every draw.
	 */
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{0x33000000, 0x00000000});
	private boolean shadowVisible = true;
	private View pinnedView;
	/**
	 * Adapter position of the header held in pinnedView, or -1; updatePinned compares against it
	 * so the view is not rebuilt on every scroll.
	 */
	private int pinnedPosition = -1;
	/**
	 * Zero or negative vertical shift applied when drawing, so an approaching header pushes the
	 * pinned one off the top.
	 */
	private int pinnedOffset;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each scroll passes the first visible position and the visible row count.
				updatePinned(firstVisibleItem, visibleItemCount);
			}
		});
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	/**
	 * False for any adapter that does not implement PinnedSectionListAdapter, so plain adapters
	 * never pin.
	 */
	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	void updatePinned(int first, int visibleCount) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0 || !(adapter instanceof PinnedSectionListAdapter)) {
			pinnedView = null;
			return;
		}
		int header = -1;
		// Includes the first visible row itself; e.g. first = 7 with headers at 0 and 5 gives
		// header 5.
		for (int i = first; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				header = i;
				break;
			}
		}
		if (header < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (header != pinnedPosition || pinnedView == null) {
			// No convert view is passed, so the pinned copy is separate from the list's own rows;
			// it is laid out at 0,0 because dispatchDraw translates the canvas.
			pinnedView = adapter.getView(header, null, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = header;
		}
		pinnedOffset = 0;
		// Starts at child 1 because child 0 is the first visible row; only the first header below
		// it matters. E.g. pinned height 40 and that header's top at 25 gives pinnedOffset -15,
		// drawing the pinned header 15 px higher.
		for (int i = 1; i < visibleCount; i++) {
			if (isPinned(adapter, first + i)) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < pinnedView.getHeight()) {
					pinnedOffset = next.getTop() - pinnedView.getHeight();
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the pinned header and shadow cover them.
		super.dispatchDraw(canvas);
		if (pinnedView == null) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
		pinnedView.draw(canvas);
		if (shadowVisible) {
			int height = pinnedView.getHeight();
			// The shadow is 4 dp tall and starts at the header's bottom edge, in the already
			// translated canvas.
			shadow.setBounds(0, height, pinnedView.getWidth(), height + (int) (4 * getResources().getDisplayMetrics().density));
			shadow.draw(canvas);
		}
		canvas.restore();
	}
}
