/*
 * Decodes an image from a file or content Uri in two passes. The first pass reads only the size;
 * the second decodes with the power-of-two sample size chosen by sampleSize. When exact is set and
 * the sampled bitmap still has more pixels than area, it is rescaled so that width times height
 * fits within area.
 */
package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩小：解码时按 2 的幂抽样，使像素数不超过给定面积；exact 为 true 时再精确缩放到该面积以内。
 */
public class ImageUtil {
    public static Bitmap translateImageAsSmallBitmapInArea(Context context, Uri uri, int area, boolean exact) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        // Non-positive bounds mean the stream could not be opened or read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, area);
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null || !exact || (long) bitmap.getWidth() * bitmap.getHeight() <= area) {
            return bitmap;
        }
        // Scaling both sides by sqrt(area/pixels) scales the pixel count by area/pixels; a
        // 1200x1000 bitmap with area 1000000 gives a scale of about 0.913 and a result of
        // 1095x912.
        double scale = Math.sqrt((double) area / ((long) bitmap.getWidth() * bitmap.getHeight()));
        // The int casts round each side down, and Math.max keeps every side at least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /** 最小的 2 的幂抽样，使 (w/s)*(h/s) 不超过 area */
    static int sampleSize(int width, int height, int area) {
        int sample = 1;
        // Doubling stops at 64, so a very large image can still exceed area. For example,
        // 4000x3000 with area 1000000 tries 1, then 2 (3000000 pixels), then 4 (1000x750 = 750000)
        // and returns 4.
        while ((long) (width / sample) * (height / sample) > area && sample < 64) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        // A "file" Uri, or any Uri when there is no context, is read straight from its path; every
        // other Uri goes through the content resolver.
        try {
            in = "file".equals(uri.getScheme()) || context == null
                    ? new FileInputStream(new File(uri.getPath()))
                    : context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
