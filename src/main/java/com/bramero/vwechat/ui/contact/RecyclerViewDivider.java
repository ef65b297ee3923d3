/*
 * Item decoration that reserves size pixels below each row and paints a filled rectangle in the
 * paint's colour into that gap, which is light grey unless setColor changes it. setColor, setSize
 * and setHeight return this so the calls can be chained.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal line of the given colour and height (in pixels, 1 by default) below each row of a
 * vertical RecyclerView.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both getItemOffsets and onDraw read this value, so the line always exactly fills the space
     * reserved for it.
     */
    private int size = 1;

    public RecyclerViewDivider(Context context) {
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    public RecyclerViewDivider setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public RecyclerViewDivider setSize(int size) {
        this.size = size;
        return this;
    }

    public RecyclerViewDivider setHeight(int height) {
        return setSize(height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so no space is reserved above the first row and the last row
        // also gets a line.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line runs across the list's width minus its side padding and starts just past each
        // child's bottom margin, where the reserved gap begins.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
