package com.bramero.vwechat.util.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layer over a picture, video or file being sent: the part not yet uploaded is darkened from the
 * top, with the percentage written in the middle.
 */
public class ShadeLayout extends LinearLayout {

	private final Paint shadePaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public ShadeLayout(Context context) {
		this(context, null);
	}

	public ShadeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		shadePaint.setColor(0x99000000);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The uploaded share, 0 to 100. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int shaded = getHeight() * (100 - progress) / 100;
		canvas.drawRect(0, 0, getWidth(), shaded, shadePaint);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
	}
}
