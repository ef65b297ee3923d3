/*
 * A TextView that draws its own text, centred across the full view width, from a StaticLayout
 * rebuilt whenever the view's size changes.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView
{
	private TextPaint paint;
	private StaticLayout layout;

	public CenterTextView(Context context)
	{
		super(context);
	}

	public CenterTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CenterTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Replaces TextView's drawing entirely. Only the layout built at the last size change is
		// drawn, so text set later appears only after the size changes again.
		layout.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		buildLayout();
	}

	private void buildLayout()
	{
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getTextSize());
		paint.setColor(getCurrentTextColor());
		// Wraps at getWidth with a line-spacing multiplier of 1.0, no extra spacing and no font
		// padding, using the view's current text size and color.
		layout = new StaticLayout(getText(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

	}

}
