/*
 * Draws a vertical strip of index letters and reports which letter a finger is over. onLayout
 * splits the height into 30 equal cells and sizes the text. onDraw puts letter i in cell i + 2 and
 * highlights the selected letter. onTouchEvent maps the touch y back to the same cell, notifies
 * the IQuickListener and clears the highlight on release. setup supplies the listener and, if
 * wanted, a custom letter set.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.bramero.vwechat.managecompany.model.IQuickListener;

public class QuickAlphabeticBar extends ImageButton {
	
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",  
		"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",  
		"U", "V", "W", "X", "Y", "Z" };  

	private IQuickListener listener;
	private float cellHeight;
	private Paint paint;
	private float viewHeight;
	private String[] letters = LETTERS; 
	
	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}


	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();

	}

	public QuickAlphabeticBar(Context context) {
		super(context);
		paint = new Paint();
	}
	
	public void setup(IQuickListener listener, String... letters) {
		this.listener = listener;
		// A custom set replaces the current one only when it is non-null and has at most 27
		// entries; otherwise the previous set stays.
		if (letters != null && letters.length <= LETTERS.length) {
			this.letters = letters;
		}
		initPaint();
		invalidate();
	}

	private void initPaint() {
		// This size lasts only until the next layout, which recomputes it from the view size.
		paint.setTextSize(20);// 字体大小
		paint.setTypeface(Typeface.DEFAULT_BOLD);// 默认粗体
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();


		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.rgb(128, 128, 128));
			paint.setFakeBoldText(false);
			
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#00BFFF"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of cell i + 2: with cellHeight 20, letter A (i = 1)
			// is drawn at y = 80, so it fills the band from 60 to 80.
			float yPos = cellHeight * (i + 2 + 1);
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewHeight = getHeight();
		// For a bar 600 px high and 40 px wide, cellHeight is 20 and the text size is min(600 / 36
		// = 16, 40 / 2 = 20) = 16.
		cellHeight = viewHeight / 30;
		paint.setTextSize(Math.min((int) viewHeight / 36, getWidth() / 2));
	}

	/**
	 * -1 means no letter is highlighted.
	 */
	private int selectedIndex = -1;


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelected = selectedIndex;
		// This inverts the draw position: y = 70 with cellHeight 20 gives 3 - 2 = 1, letter A,
		// while touches in the top two cells give -2 or -1 and select nothing.
		final int index = (int) (y / cellHeight) - 2;
		if (index > -1 && index < letters.length) {
			String s = letters[index];
			// onSelected fires on every event whose index is in range, including repeated moves
			// over the same letter and the final ACTION_UP.
			if (listener != null) {
				listener.onSelected(s);
			}
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (oldSelected != index && index > -1 && index < letters.length) {
				selectedIndex = index;
				invalidate();
			}

			break;
		case MotionEvent.ACTION_MOVE:

			if (oldSelected != index && index > -1 && index < letters.length) {
				selectedIndex = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:

			selectedIndex = -1;
			invalidate();
			if (listener != null) {
				listener.onCancel();
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
