package com.bramero.vwechat.util.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A bar of letters beside a list: touching a letter scrolls the list to that letter's section
 * (the list's adapter is a SectionIndexer whose sections are the letters) and shows the letter
 * large in the middle of the screen while the finger is down.
 */
public class QuickAlphabeticBar extends View {

	static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private TextView overlay;
	private int barHeight;
	private int touchedIndex = -1;

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Adds the big letter shown while touching to the activity's window. */
	public void addOverlay(Activity activity) {
		if (overlay != null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		overlay = new TextView(activity);
		overlay.setTextSize(36);
		overlay.setTextColor(Color.WHITE);
		overlay.setGravity(Gravity.CENTER);
		overlay.setBackgroundColor(0xAA333333);
		overlay.setVisibility(View.GONE);
		int side = (int) (80 * density);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(overlay, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
	}

	public void setListView(ListView list) {
		listView = list;
	}

	/** The bar's height in pixels, as laid out; each letter gets an equal share. */
	public void setHight(int height) {
		barHeight = height;
		invalidate();
	}

	private int height() {
		return barHeight > 0 ? barHeight : getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) height() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setFakeBoldText(i == touchedIndex);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / height() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (index != touchedIndex) {
					touchedIndex = index;
					scrollTo(LETTERS[index]);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchedIndex = -1;
				if (overlay != null) {
					overlay.setVisibility(View.GONE);
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** Scrolls the list to the first section of the letter, if its adapter has one. */
	void scrollTo(String letter) {
		if (overlay != null) {
			overlay.setText(letter);
			overlay.setVisibility(View.VISIBLE);
		}
		if (listView == null || !(listView.getAdapter() instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			if (letter.equalsIgnoreCase(String.valueOf(sections[i]))) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
