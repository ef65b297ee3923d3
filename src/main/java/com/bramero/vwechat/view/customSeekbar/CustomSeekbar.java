/*
 * Draws a line with a tick and a label for each level, and a knob on the current level, placing
 * every level through xOf. Every touch event, whether down, move or up, snaps the knob to the
 * nearest level and redraws it, but the listener hears only the clamped level on ACTION_UP.
 */
package com.bramero.vwechat.view.customSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of text-size levels (small, standard, large, larger) with a knob on the chosen one; the
 * knob snaps to the level nearest the finger, and the listener hears of it when the finger lifts.
 */
public class CustomSeekbar extends View {

	static final String[] LABELS = {"小", "标准", "大", "超大"};

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts on the second label; setProgress keeps it between 0 and LABELS.length - 1.
	 */
	private int progress = 1;
	private ResponseOnTouch responseOnTouch;

	public CustomSeekbar(Context context) {
		this(context, null);
	}

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(density);
		knobPaint.setColor(0xFF4A90E2);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int level) {
		progress = Math.max(0, Math.min(LABELS.length - 1, level));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setResponseOnTouch(ResponseOnTouch listener) {
		responseOnTouch = listener;
	}

	private float margin() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	private float xOf(int level) {
		// Spaces the levels evenly between the margins: on a view 300 px wide at density 1 the
		// margin is 24, so the levels sit at x 24, 108, 192 and 276.
		return margin() + (getWidth() - 2 * margin()) * level / (LABELS.length - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (64 * getResources().getDisplayMetrics().density);
		// Width follows the parent's spec, and the height of 64 dp is limited by the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() * 2 / 3f;
		float tick = 6 * getResources().getDisplayMetrics().density;
		canvas.drawLine(xOf(0), y, xOf(LABELS.length - 1), y, linePaint);
		for (int i = 0; i < LABELS.length; i++) {
			canvas.drawLine(xOf(i), y - tick, xOf(i), y + tick, linePaint);
			canvas.drawText(LABELS[i], xOf(i), y - 2 * tick, textPaint);
		}
		canvas.drawCircle(xOf(progress), y, 2 * tick, knobPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float step = (getWidth() - 2 * margin()) / (LABELS.length - 1);
		// Rounds to the nearest level, and setProgress clamps touches outside the bar. At width
		// 300 and density 1, x 150 gives (150 - 24) / 84 = 1.5, which rounds to level 2.
		int level = Math.round((event.getX() - margin()) / step);
		setProgress(level);
		if (event.getAction() == MotionEvent.ACTION_UP && responseOnTouch != null) {
			responseOnTouch.onTouchResponse(progress);
		}
		// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
		return true;
	}
}
