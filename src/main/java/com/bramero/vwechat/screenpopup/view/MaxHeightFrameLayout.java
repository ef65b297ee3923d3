package com.bramero.vwechat.screenpopup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bramero.vwechat.R;

/**
 * FrameLayout whose height is capped by the maxHeight styleable attribute. A value of 0 or less,
 * or no attribute at all, leaves measuring unchanged.
 */
public class MaxHeightFrameLayout extends FrameLayout {

    private int maxHeight;

    public MaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout);
        // Index 0 is the first attribute in R.styleable.MaxHeightFrameLayout. The default of 0
        // means no cap.
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is clamped and the parent's mode is kept. For example, AT_MOST 800px with
        // a 500px cap measures the children against AT_MOST 500px. Under UNSPECIFIED the size is
        // normally ignored, so the cap does not apply.
        int maxHeight = this.maxHeight > 0 ? Math.min(height, this.maxHeight) : height;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
