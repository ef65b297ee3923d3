/*
 * Draws a bitmap from a local file, decoding it through MyBitmapFactory only on the first draw or
 * size query and keeping the result for later calls. While the path is null or not an existing
 * file, nothing is drawn and both intrinsic sizes are -1.
 */
package com.chinamobile.ysx.widget.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 本地头像文件的图像，首次绘制时才解码（经 MyBitmapFactory 缓存）。文件不存在时不是有效图像。
 */
public class LazyLoadDrawable extends Drawable {
    private final String path;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public LazyLoadDrawable(String path) {
        this.path = path;
    }

    public boolean isValidDrawable() {
        return path != null && new File(path).isFile();
    }

    private Bitmap bitmap() {
        // A failed decode leaves bitmap null, so the next call tries again.
        if (bitmap == null && isValidDrawable()) {
            bitmap = MyBitmapFactory.decodeFile(null, path);
        }
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bm = bitmap();
        if (bm != null) {
            // A null source rect stretches the whole bitmap over the bounds without keeping its
            // aspect ratio.
            canvas.drawBitmap(bm, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap bm = bitmap();
        // -1 tells the view the drawable has no intrinsic size.
        return bm == null ? -1 : bm.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap bm = bitmap();
        return bm == null ? -1 : bm.getHeight();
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
        // The decoded file may contain transparent pixels, so it is not reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }

}
