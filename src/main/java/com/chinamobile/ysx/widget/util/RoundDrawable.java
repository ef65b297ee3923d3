/*
 * Wraps another drawable and draws it clipped to a rounded rectangle over its bounds, then can
 * stroke the same outline as a border one dp wide. The corner radius is the smaller side times
 * cornerRadiusRatio. The sides come from the client size when it is positive and from the bounds
 * otherwise, so a ratio of 0.5 on a square gives a circle. A positive client size also takes the
 * place of the wrapped drawable's intrinsic size.
 */
package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角（或圆形）头像：把原图裁成圆角矩形，圆角半径为边长较小者乘以比例，可带一圈边框。
 */
public class RoundDrawable extends Drawable {
    private final Drawable source;
    private final float cornerRadiusRatio;
    private final boolean drawBorder;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int clientWidth;
    private int clientHeight;

    public RoundDrawable(Context context, Drawable source, float cornerRadiusRatio, int borderColor, boolean drawBorder,
                         int clientWidth, int clientHeight) {
        this.source = source;
        this.cornerRadiusRatio = cornerRadiusRatio;
        this.drawBorder = drawBorder;
        this.clientWidth = clientWidth;
        this.clientHeight = clientHeight;
        borderPaint.setStyle(Paint.Style.STROKE);
        // Multiplying by density makes the stroke 1 dp, which is 3 pixels on a screen of density
        // 3.
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setBorderColor(borderColor);
    }

    /** 视图尺寸变化时更新；返回是否有变化（需要重新设置图像） */
    public boolean setClientSize(int width, int height) {
        // Returns false when the size is unchanged, so callers can skip setting the image again.
        if (width == clientWidth && height == clientHeight) {
            return false;
        }
        clientWidth = width;
        clientHeight = height;
        return true;
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        // invalidateSelf asks the drawable's host to redraw with the new color.
        invalidateSelf();
    }

    float radius() {
        // Non-positive client sizes fall back to the bounds; client 0x0 with 100x80 bounds and a
        // ratio of 0.5 gives a radius of 40.
        int w = clientWidth > 0 ? clientWidth : getBounds().width();
        int h = clientHeight > 0 ? clientHeight : getBounds().height();
        return Math.min(w, h) * cornerRadiusRatio;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        float r = radius();
        Path clip = new Path();
        clip.addRoundRect(rect, r, r, Path.Direction.CW);
        // Saving before clipping lets restoreToCount remove the clip, so the border drawn
        // afterwards is not cut in half by it.
        int save = canvas.save();
        canvas.clipPath(clip);
        // The source is given these bounds on every draw, so it always fills the current area.
        source.setBounds(getBounds());
        source.draw(canvas);
        canvas.restoreToCount(save);
        // The top byte of an ARGB color is alpha, so a fully transparent border color skips the
        // stroke.
        if (drawBorder && (borderPaint.getColor() >>> 24) != 0) {
            canvas.drawRoundRect(rect, r, r, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return clientWidth > 0 ? clientWidth : source.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return clientHeight > 0 ? clientHeight : source.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go to the source only; the border paint keeps its own
        // settings.
        source.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        source.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
