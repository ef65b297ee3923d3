/*
 * Draws a weekly step bar chart. Each StepDayInfo gets one bar with its week label beneath, above
 * a baseline, and a horizontal target line carries the target in thousands at the right edge.
 * setDayInfos and setTarget both rerun initScale, which sets the vertical scale to the larger of
 * the highest day and the target and then redraws. setTarget must be called before the first draw,
 * since onDraw measures targetString, which stays null until then.
 */
package com.bramero.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public class StepWeekBar extends View {

    private static final double BASE_SCALE = 5000;

    private Paint paint    = new Paint();

    private List<StepDayInfo> dayInfos;

    private float textSize;

    private int   textColor;

    private float textHeight;

    private float lineHeight;

    private int   barColor;

    /**
     * Number of bars: -1 with no list and 0 for an empty list. onDraw draws bars only when it is
     * positive.
     */
    private int   segment;

    /**
     * Step value mapped to the top of the chart area; never below target once initScale runs.
     */
    private int   maxScale;

    private int   target;

    private String targetString;

    private float tagetSize;

    public StepWeekBar(Context context) {
        this(context, null);
    }

    public StepWeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepWeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.LEFT);
        // Every attribute falls back to a resource default when the XML leaves it out.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepWeekBar);
        barColor = typedArray.getColor(R.styleable.StepWeekBar_barColor, getResources().getColor(R.color.color_5da8de));
        textHeight = typedArray.getDimension(R.styleable.StepWeekBar_textHeight, getResources().getDimension(R.dimen.padding_20));
        textSize = typedArray.getDimension(R.styleable.StepWeekBar_weekBarTextSize, getResources().getDimension(R.dimen.dp_16));
        tagetSize = typedArray.getDimension(R.styleable.StepWeekBar_tagetSize, getResources().getDimension(R.dimen.size_middle));
        textColor = typedArray.getColor(R.styleable.StepWeekBar_weekBarTextColor, getResources().getColor(R.color.gray_b3));
        lineHeight = typedArray.getDimension(R.styleable.StepWeekBar_lineHeight, getResources().getDimension(R.dimen.value_0_5_dp));
        typedArray.recycle();
    }

    private void initScale() {
        // Reset before the scan so a lower list can shrink the scale.
        maxScale = 0;
        if (dayInfos != null) {
            for (StepDayInfo s : dayInfos) {
                maxScale = Math.max(maxScale, s.getStepgauge());
            }
            segment = dayInfos.size();
        } else {
            segment = -1;
        }
        // Keeping maxScale at least target keeps the target line inside the chart; days peaking at
        // 6000 with target 8000 give maxScale 8000.
        if (maxScale < target) maxScale = target;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算宽高
        int widthScale = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightScale = getHeight() - getPaddingTop() - getPaddingBottom();
        // Pixels per step in the bar area above the label strip. With height 300, no padding,
        // textHeight 60 and maxScale 8000, fr = 240/8000 = 0.03.
        float fr = (heightScale - textHeight) * 1.0f / maxScale;
        // Y where the bars end; the textHeight strip below it holds the week labels.
        float bottom = getPaddingTop() + heightScale - textHeight;
        paint.setTextSize(tagetSize);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        float textWidth = paint.measureText(targetString);
        // Target line y, measured down from the top. With the numbers above and target 6000,
        // textTop = (8000-6000)*0.03 = 60.
        float textTop = getPaddingTop() + (maxScale - target) * fr;
        //绘制目标底线
        paint.setColor(textColor);
        // Subtracting half of top plus bottom from the font metrics centers the label on textTop.
        // The label ends at the right padding, and both lines stop where it begins.
        canvas.drawText(targetString, getWidth() - getPaddingRight() - textWidth, textTop - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        canvas.drawRect(getPaddingLeft(), bottom, getWidth() - getPaddingRight() - textWidth, bottom + lineHeight, paint);
        canvas.drawRect(getPaddingLeft(), textTop, getWidth() - getPaddingRight() - textWidth, textTop + lineHeight, paint);

        if (segment > 0) {
            paint.setTextSize(textSize);
            fontMetricsInt = paint.getFontMetricsInt();
            // baseLine is the font's vertical center offset; subtracting it from bottom +
            // textHeight/2 centers each week label in the strip.
            int baseLine = (fontMetricsInt.top + fontMetricsInt.bottom) / 2;
            // Bars share the width left of the target label. For example, width 700, label width
            // 70 and 7 days give segWidth 90.
            int segWidth = (int) ((widthScale - textWidth) / segment);
            for (int i = 0; i < segment; i++) {
                StepDayInfo dayInfo = dayInfos.get(i);
                paint.setColor(barColor);
                // Each bar fills the middle half of its segment, so bar i spans left+90i+22 to
                // left+90i+67. A day at maxScale reaches the top padding, and zero steps gives a
                // zero-height bar.
                canvas.drawRect(
                    getPaddingLeft() + (segWidth * i) + segWidth / 4,
                    (maxScale - dayInfos.get(i).getStepgauge()) * fr + getPaddingTop(),
                    getPaddingLeft() + (segWidth * i) + segWidth * 3 / 4,
                    bottom,
                    paint);
                paint.setColor(textColor);
                // A label whose draw throws is printed and skipped, so the remaining days still
                // draw.
                try {
                    //周几可能为空
                    canvas.drawText(
                            dayInfo.getWeek(),
                            getPaddingLeft() + (segWidth * i) + segWidth / 2 - paint.measureText(dayInfo.getWeek()) / 2,
                            bottom + textHeight / 2 - baseLine,
                            paint);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    public void setDayInfos(List<StepDayInfo> dayInfos) {
        // Keeps the caller's list by reference; a later change to it shows only after another
        // setDayInfos or setTarget call.
        this.dayInfos = dayInfos;
        initScale();
    }

    public void setTarget(int target) {
        // Targets below 100 are raised to 100, so maxScale stays at least 100 and fr stays finite.
        if (target < 100) target = 100;
        this.target = target;
        // The label is the target in thousands with one decimal: 8000 gives "8.0K" and 12345 gives
        // "12.3K".
        targetString =  String.format("%.1fK", target * 0.001);
        initScale();
    }
}
