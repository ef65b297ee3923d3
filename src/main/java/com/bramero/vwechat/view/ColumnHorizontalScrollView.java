package com.bramero.vwechat.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal row of tabs that scrolls. The shade on the left shows while there is more to the
 * left, the one on the right while there is more to the right; both stay hidden when the content
 * fits the screen.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l);
	}

	private View content;
	private View leftShade;
	private View rightShade;
	private int screenWidth;
	private OnScrollChangedListener listener;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The row's content and shades; column is the row's outer layout. */
	public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
						 View column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		updateShades();
	}

	public void initParams(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
						   View column) {
		setParam(activity, screenWidth, content, leftShade, rightShade, column);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
		listener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
		if (listener != null) {
			listener.onScrollChanged(l);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (content == null || leftShade == null || rightShade == null) {
			return;
		}
		int width = content.getMeasuredWidth();
		int visible = getWidth() > 0 ? getWidth() : screenWidth;
		if (width <= visible) {
			leftShade.setVisibility(View.GONE);
			rightShade.setVisibility(View.GONE);
			return;
		}
		leftShade.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		rightShade.setVisibility(getScrollX() + visible < width ? View.VISIBLE : View.GONE);
	}
}
