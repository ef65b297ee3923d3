package com.rennodor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: sampled decoding, EXIF rotation, circular crops and saving with a size limit.
 * <p>
 * Decoding takes a side length and a pixel count: the bitmap is sampled down by powers of two as
 * long as its shorter side stays at least {@code minSideLength}, and further until it holds at most
 * {@code maxNumOfPixels} pixels. A value of 0 or less leaves that limit out.
 */
public class ImageUtils {

	public static Bitmap getBitmap(String path, int minSideLength) {
		return getBitmap(path, minSideLength, -1);
	}

	public static Bitmap getBitmap(String path, int minSideLength, long maxNumOfPixels) {
		if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A drawable resource decoded as getBitmap(String, int) decodes a file. */
	public static Bitmap getBitmap(Resources resources, int resId, int minSideLength) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, minSideLength, -1);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	public static Bitmap getBitmap(byte[] data, int minSideLength) {
		return getBitmap(data, minSideLength, -1);
	}

	public static Bitmap getBitmap(byte[] data, int minSideLength, long maxNumOfPixels) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	static int computeSampleSize(int width, int height, int minSideLength, long maxNumOfPixels) {
		int sample = 1;
		if (width <= 0 || height <= 0) {
			return sample;
		}
		int shortSide = Math.min(width, height);
		if (minSideLength > 0) {
			while (shortSide / (sample * 2) >= minSideLength) {
				sample *= 2;
			}
		}
		if (maxNumOfPixels > 0) {
			while ((long) (width / sample) * (height / sample) > maxNumOfPixels) {
				sample *= 2;
			}
		}
		return sample;
	}

	/** The rotation the EXIF data of a JPEG asks for: 0, 90, 180 or 270. */
	public static int getRotateDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The largest centred circle of the bitmap, on a transparent square. */
	public static Bitmap toRound(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/** The bitmap with its corners rounded to the given radius in pixels, on a transparent background. */
	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		return save(bitmap, new File(path), format, -1);
	}

	public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		return save(bitmap, file, format, -1);
	}

	/**
	 * Writes the bitmap; with a positive maxBytes, a lossy format's quality is lowered step by step
	 * until the data fits (or the lowest quality is reached).
	 */
	public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, long maxBytes) {
		if (bitmap == null || file == null) {
			return false;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(format, quality, data);
		while (maxBytes > 0 && data.size() > maxBytes && quality > 10 && format != Bitmap.CompressFormat.PNG) {
			quality -= 10;
			data.reset();
			bitmap.compress(format, quality, data);
		}
		try {
			FileUtils.writeByteArrayToFile(file, data.toByteArray());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
