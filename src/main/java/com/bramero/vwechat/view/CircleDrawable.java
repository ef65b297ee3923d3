/*
 * Paints a bitmap as a filled circle through a BitmapShader. Each bounds change rescales the
 * shader and recomputes the radius, so draw only paints the circle at half the bounds width and
 * height.
 */
package com.bramero.vwechat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    protected Bitmap bitmap;
    protected float radius;

    protected final int borderWidth;
    protected final BitmapShader shader;
    protected final Paint paint;

    public CircleDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    public void updateShaderMatrix() {
        Rect bounds = getBounds();
        if (bounds == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // The larger axis scale is kept so the bitmap covers the bounds: 100x50 bounds on a
        // 200x200 bitmap give 0.5 and 0.25, so 0.5 is used; no translation is applied.
        float scale = (float) bounds.width() / bitmap.getWidth();
        float scaleY = (float) bounds.height() / bitmap.getHeight();
        if (scaleY > scale) {
            scale = scaleY;
        }
        matrix.postScale(scale, scale);

        shader.setLocalMatrix(matrix);
    }

    public void updateRadius() {
        Rect bounds = getBounds();
        // borderWidth only shrinks the circle and is not painted: 100x50 bounds with border 2 give
        // min(48, 23) = 23.
        radius = Math.min(bounds.width() / 2f - borderWidth, bounds.height() / 2f
                - borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

}
