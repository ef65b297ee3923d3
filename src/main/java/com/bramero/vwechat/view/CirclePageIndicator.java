/*
 * Draws one dot per page of a ViewPager, with the current page's dot filled and every dot ringed
 * when the stroke width is above zero. It registers itself as the pager's page listener.
 * onPageSelected moves the filled dot, then hands every event on to the listener set here. The
 * size comes from the page count, the radius, the gap, the padding and the stroke width. A pager
 * with no adapter counts as zero pages.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. It listens to the
 * pager itself; a page listener set on the indicator is passed every pager event.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp: at density 2 the radius is 6 px and the gap is 8 px.
		radius = 3 * density;
		gap = 4 * density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(0x66FFFFFF);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFDDDDDD);
		strokePaint.setStrokeWidth(density);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	/** The space between two dots, in pixels. */
	public void setPadding(float padding) {
		gap = padding;
		invalidate();
	}

	/** Redraws and re-measures with the colours and sizes set. */
	public void applyStyle() {
		// Only this re-measures. The setters just redraw, so a new gap or stroke width changes the
		// view's size only after this call or another layout pass.
		requestLayout();
		invalidate();
	}

	/**
	 * The pager must be non-null because it is registered at once. Passing the same pager again
	 * does nothing. A previous pager is unhooked so its pages stop moving this dot row.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		// Read from the pager so the right dot is filled before any page event arrives.
		currentPage = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
		listener = pageListener;
	}

	/**
	 * Moves only the filled dot and does not turn the pager.
	 */
	public void setCurrentItem(int item) {
		currentPage = item;
		invalidate();
	}

	public int getCurrentItem() {
		return currentPage;
	}

	private int pageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// The +1 covers truncation. For example, 3 pages, radius 6 and gap 8 with no padding give
		// 36 + 16 + 1 = 53 px.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * gap;
		// The row is centred in the real width, and x is the first dot's centre. For example,
		// width 100 and total 52 give 24 + 6 = 30.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(x, y, radius, strokePaint);
			}
			// Each next centre is one diameter plus the gap further along.
			x += 2 * radius + gap;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The dot moves before the outside listener hears of the new page.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
