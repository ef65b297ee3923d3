/*
 * Draws a ring progress bar. A full background circle in one color sits under an arc in a second
 * color that starts at twelve o'clock and runs clockwise in proportion to progress over max.
 * Colors and stroke width come from the StepRingStatisticsBar XML attributes, with resource
 * defaults. onMeasure fits the arc rectangle inside the padding, and setMax and setProgress store
 * a value and redraw.
 */
package com.bramero.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.migushanpao.R;

public class StepRingStatisticsBar extends View {

    private Paint paint;

    private RectF rectF = new RectF();

    private int backBarColor;

    private int barColor;

    private float barWidth;

    /**
     * Defaults to 100, so progress reads as a percentage until setMax is called; it must stay
     * non-zero because onDraw divides by it.
     */
    private int max = 100;

    private int progress;

    public StepRingStatisticsBar(Context context) {
        this(context, null);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
            R.styleable.StepRingStatisticsBar);
        backBarColor = typedArray.getColor(R.styleable.StepRingStatisticsBar_back_bar_color,
                  getResources().getColor(R.color.color_e2e7f3));
        barColor = typedArray.getColor(R.styleable.StepRingStatisticsBar_bar_color,
                  getResources().getColor(R.color.color_ff9b30));
        barWidth = typedArray.getDimension(R.styleable.StepRingStatisticsBar_bar_width,
                  getResources().getDimension(R.dimen.padding_5));
        // All attributes must be read before the TypedArray is recycled.
        typedArray.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(barWidth);
        // STROKE draws only the ring outline, barWidth thick.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backBarColor);
        // An angle of -90 is twelve o'clock, and Canvas sweeps clockwise.
        canvas.drawArc(rectF, -90, 360, false, paint);
        paint.setColor(barColor);
        // Integer math multiplies before dividing, so progress 37 of max 100 gives 360*37/100 =
        // 133 degrees; progress at or over max draws the full ring.
        canvas.drawArc(rectF, -90, 360 * progress / max, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insetting by half the stroke keeps the stroke, which is centered on the rectangle edge,
        // inside the padding. For example, width 200, no padding and bar width 10 give left 5 and
        // right 195. A non-square view draws an oval.
        rectF.top = getPaddingTop() + barWidth / 2;
        rectF.left = getPaddingLeft() + barWidth / 2;
        rectF.right = getMeasuredWidth() - getPaddingRight() - barWidth / 2;
        rectF.bottom = getMeasuredHeight() - getPaddingBottom() - barWidth / 2;
    }

    /**
     * 设置进度的最大值
     */
    public void setMax(int max) {
        this.max = max;
        // invalidate schedules onDraw so the new value shows.
        invalidate();
    }

    /**
     * 设置进度条进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
