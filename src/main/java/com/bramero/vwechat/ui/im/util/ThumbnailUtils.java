package com.bramero.vwechat.ui.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are sent: the longer side is scaled down to maxSide and the JPEG
 * quality lowered until the file holds at most maxBytes (or quality 10 is reached). Results go to
 * the temporary directory unless a target is given; each returns the written file's path, or
 * null when the source is not a readable picture.
 */
public class ThumbnailUtils {

    /** A sendable copy of the picture. */
    public static String compressImage(String path, int maxSide, long maxBytes) {
        return compressImage(path, newTarget(path), maxSide, maxBytes);
    }

    /**
     * As compressImage(path, maxSide, maxBytes); with keepSmall a picture that already fits is
     * returned as it is.
     */
    public static String compressImage(String path, boolean keepSmall, int maxSide, long maxBytes) {
        File src = new File(path);
        if (keepSmall && src.length() <= maxBytes) {
            BitmapFactory.Options o = bounds(path);
            if (o.outWidth > 0 && Math.max(o.outWidth, o.outHeight) <= maxSide) {
                return path;
            }
        }
        return compressImage(path, maxSide, maxBytes);
    }

    /** The small preview of a picture that travels inside a chat message. */
    public static String compressThumbnail(String path, int maxSide, long maxBytes) {
        return compressImage(path, maxSide, maxBytes);
    }

    /** Writes the shrunk picture to target. */
    public static String compressImage(String path, String target, int maxSide, long maxBytes) {
        BitmapFactory.Options o = bounds(path);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = null;
        try {
            File dst = new File(target);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(dst);
            out.writeTo(fos);
            return dst.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    private static String newTarget(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(System.getProperty("java.io.tmpdir"), base + "_" + System.nanoTime() + ".jpg").getAbsolutePath();
    }
}
