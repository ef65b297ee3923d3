/*
 * Draws a column of index letters, each in an equal-height cell, and maps touches onto them. The
 * setters supply the letters, the listener and the overlay TextView. The chosen field is shared by
 * onDraw and dispatchTouchEvent and holds the highlighted index, with -1 meaning none. The
 * listener hears only when the touched letter changes. Lifting or cancelling the touch clears the
 * highlight and hides the overlay.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The index letters beside the card list. Touching a letter reports it to the listener and shows
 * it large in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = new String[0];
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Letters must not be null, since drawing and touch handling read its length. The chosen index
     * is not reset here.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Example: a 540px-high bar with 27 letters gives 20px cells and 16px text. The 36px cap
        // only takes effect once cells are taller than 45px.
        float cell = getHeight() / (float) letters.length;
        paint.setTextSize(Math.min(cell * 0.8f, 36f));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#5DA8DE") : Color.GRAY);
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            // The baseline sits at 80% of the cell's height, so each letter stays within its own
            // cell, centred horizontally by its measured width.
            canvas.drawText(letters[i], x, cell * i + cell * 0.8f, paint);
        }
    }

    /** Index of the letter under y, kept inside the letters. */
    int letterAt(float y) {
        // Example: y=300 on a 540px bar with 27 letters gives index 15. A y above the top or below
        // the bottom, seen while the finger drags off the view, is clamped to the first or last
        // letter.
        int index = (int) (y / getHeight() * letters.length);
        return Math.max(0, Math.min(letters.length - 1, index));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no letters the touch is declined, so the event stays free for other views.
        if (letters.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int index = letterAt(event.getY());
        // Only a change of letter notifies, so dragging within one cell fires the listener and
        // updates the overlay once.
        if (index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
