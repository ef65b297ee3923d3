/*
 * Reads the bitmap's pixels into one int array and averages each channel over a window of up to
 * 2·radius+1 neighbours, first along every row and then along every column. The result is written
 * back to the bitmap, and boxBlur changes the array in place, one line at a time.
 */
package com.bramero.vwechat.mail.utils;

import android.graphics.Bitmap;

/**
 * A box blur of a bitmap, run twice across rows and columns, for the blurred backdrop behind the
 * mail attachment menu.
 */
public class FastBlur {

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // The source itself is used only when the caller allows it and it is mutable. Otherwise
        // the blur runs on an ARGB_8888 copy and the source is left unchanged.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            // The line is copied first so that every average uses the values from before this
            // pass, because results go straight back into pixels.
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends and n counts what remains. With radius 2
                // at i = 0 of a 10-pixel line, k runs from 0 to 2 and n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
