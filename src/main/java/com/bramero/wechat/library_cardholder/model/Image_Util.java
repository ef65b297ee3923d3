/*
 * Loads photos from storage, shrinks them, turns them upright from their EXIF orientation and
 * rewrites them as JPEG files of about 200 KB at most; it also crops a bitmap into a circle.
 * savePic and savePicByGZQ read the rotation with readPictureDegree, decode through getImage (a
 * bounds-only pass, then inSampleSize and compressImage, which sizes the short side with
 * finalValue), and hand the bitmap to saveBitmap, which rotates it, lowers JPEG quality and writes
 * the file. The static limit (200 KB) decides which files get downsampled and when the quality
 * loop stops, and size (960 px) is getImage's target. The static dir redirects saveBitmap only
 * while the four-argument overload runs; otherwise output goes under filePath().
 */
package com.bramero.wechat.library_cardholder.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@NBSInstrumented
public class Image_Util {
	/**
	 * Builds "<external storage root>/V_WeChat/<Common.userMemberId>/", ending in a separator so
	 * callers can append names such as ".Camera/" directly.
	 */
	public static String filePath(){
		String fileImage = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		return fileImage+"/V_WeChat/"+Common.userMemberId+File.separator;
	}

	/**
	 * // 改变图片的大小压缩使用
	 *
	 * @param bitmap
	 * @param baseWidth
	 * @return
	 */
	private static Bitmap compressImage(Bitmap bitmap, double baseWidth) {
		// 获取这个图片的宽和高
		int width;
		int height;

		// The longer side becomes baseWidth and finalValue scales the shorter side by the same
		// factor, e.g. 1000x750 with 960 gives 960x720; a square takes the first branch, and an
		// image smaller than baseWidth is enlarged.
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			width = (int) baseWidth;
			height = finalValue(bitmap, baseWidth);
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			height = (int) baseWidth;
			width = finalValue(bitmap, baseWidth);
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// 存入本地SDcard的地址
	// Set only while a save into an explicit folder runs; otherwise the folder comes from filePath().
	private static String dir = null;

	/**
	 * Returns short * baseWidth / long, formatted to two decimals and then rounded half up:
	 * 1000x333 with 960 gives 319.68, then "319.68", then 320. The Locale.US symbols keep the
	 * decimal point a '.', which parseDouble needs; with a comma locale, format would give
	 * "319,68".
	 */
	public static int finalValue(Bitmap bitmap, double baseWidth) {
		BigDecimal bigDecimal;
		double yPrime;// height
		double h = (double) bitmap.getHeight();
		double w = (double) bitmap.getWidth();
		DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		// 保留两位小数
		if (w >= h) {
			yPrime = h * baseWidth / w;// 求出height
			bigDecimal = new BigDecimal(Double.parseDouble(decimalFormat
					.format(yPrime)));// 使用BigDecimal 保留2位小数，存在很大的误差
		} else {
			yPrime = w * baseWidth / h;
			bigDecimal = new BigDecimal(Double.parseDouble(decimalFormat
					.format(yPrime)));// 使用BigDecimal
			// 保留2位小数，存在很大的误差
		}
		// 进行四舍五入
		return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 按限定大小读取并压缩图片
	 *
	 * @param pathName
	 * @return Bitmap
	 */
	private static Bitmap getImage(String pathName) {
        // Files over limit KB (204800 bytes) are first measured with inJustDecodeBounds, which
        // fills outWidth and outHeight without allocating pixels; smaller files are decoded whole
        // by getSDCardImg and skip compressImage.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //不去真的解析图片，只是获取图片的头部信息，包含宽高等
        opts.inJustDecodeBounds = true;
        // 文件大于limit时进行缩放
        if (new File(pathName).length() > limit * 1024) {
            NBSBitmapFactoryInstrumentation.decodeFile(pathName, opts);
            // 这里一定要将其设置回false，因为之前我们将其设置成了true
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;// 同时设置才会有效
            opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            int w = opts.outWidth;
            int h = opts.outHeight;
            int ratio = 1;

            // Example: 4000x3000 gives ratio (int)(4000/960f) = 4, so the decode is about 1000x750
            // and compressImage brings it to 960x720; when both sides are under 960 the ratio
            // stays 1. The decoder rounds inSampleSize down to a power of two, so a ratio of 6
            // samples by 4.
            if (w >= h && w >= size) {// 如果宽度大的话根据宽度固定大小缩放
                ratio = (int) (w / size);
            } else if (w < h && h >= size) {// 如果高度高的话根据高度固定大小缩放
                ratio = (int) (h / size);
            }

            ratio = ratio > 0 ? ratio : 1;
            // 先进行图片预处理 ，再进行质量压缩
            opts.inSampleSize = ratio;
            return compressImage(NBSBitmapFactoryInstrumentation.decodeFile(pathName, opts), size);
        } else {
            return getSDCardImg(pathName);
        }
	}

	/**
	 * 获取SD卡的缩放到需要大小图片
	 *
	 * @param path
	 * @return Bitmap
	 */
	public static Bitmap getImageScale(String path, int limitWidth) {
        // Same pipeline as getImage, but the caller's limitWidth replaces size: 3000x4000 with 500
        // gives ratio 8, a 375x500 decode, and compressImage keeps it at 375x500.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //不去真的解析图片，只是获取图片的头部信息，包含宽高等
        opts.inJustDecodeBounds = true;
        // 文件大于limit时进行缩放
        if (new File(path).length() > limit * 1024) {
            NBSBitmapFactoryInstrumentation.decodeFile(path, opts);
            // 这里一定要将其设置回false，因为之前我们将其设置成了true
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;// 同时设置才会有效
            opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
            int w = opts.outWidth;
            int h = opts.outHeight;
            int ratio = 1;

            if (w >= h && w >= limitWidth) {// 如果宽度大的话根据宽度固定大小缩放
                ratio = (int) (w / (float) limitWidth);
            } else if (w < h && h >= limitWidth) {// 如果高度高的话根据高度固定大小缩放
                ratio = (int) (h / (float) limitWidth);
            }

            ratio = ratio > 0 ? ratio : 1;

            opts.inSampleSize = ratio;
            return compressImage(NBSBitmapFactoryInstrumentation.decodeFile(path, opts), limitWidth);
        } else {
            return getSDCardImg(path);
        }
	}

	/**
	 * 得到本地或者SD卡的图片
	 *
	 * @param pathName
	 * @return
	 */
	public static Bitmap getSDCardImg(String pathName) {
		// Full-size decode in RGB_565, two bytes per pixel and no alpha, which halves memory
		// against ARGB_8888.
		Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;// 同时设置才会有效
        opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(pathName, opts);
		return bitmap;
	}

	/**
	 * @param filePath
	 * @param isTimeStamp
	 * @return
	 * @Description 转化拍照的文件名字，去除路径和后缀
	 */
	private static String pathToFileName(String filePath, boolean isTimeStamp) {
		// Keeps the name up to its first dot ("IMG_01.jpg" gives "IMG_01", "a.b.jpg" gives "a"),
		// or with isTimeStamp uses "<userMemberId>_<current millis>"; ".JPEG" is appended either
		// way.
		File f = new File(filePath);
		String completeName = f.getName();
		//去除后缀
		String baseName = completeName.substring(0, completeName.indexOf("."));
		String name = null;
		if (isTimeStamp) {
			name = Common.userMemberId + "_" + System.currentTimeMillis();// 获取当前日期的时间戳
		} else {
			name = baseName;
		}
		return name + ".JPEG";
	}

	/**
	 * 读取图片属性：旋转的角度
	 *
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to clockwise degrees 90, 180 or 270; any other value, a
		// missing tag or an IOException while reading gives 0, so the image is saved unrotated.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转并压缩图片后保存到本地
	 *
	 * @param bitmap
	 * @param bitName
	 * @param degree
	 * @return 返回压缩后图片的路径
	 */
	public static String saveBitmap(Bitmap bitmap, String bitName, int degree) {
		// Both folder choices end in a separator, which the returned dir + bitName relies on.
		String dir = Image_Util.dir != null ? Image_Util.dir : filePath()+".Camera/";
		Matrix matrix = new Matrix();
			matrix.postRotate(degree);
		// The rotated copy replaces bitmap, so the recycle below frees it; createBitmap may return
		// the source itself, e.g. with degree 0, so callers should treat the passed bitmap as
		// consumed.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// 将bitmap存到本地目录
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps down from quality 100 by 5 until the encoding is within limit KB; because of
		// integer division anything under 201*1024 bytes passes, so 205823 bytes ends the loop.
		while (baos.toByteArray().length / 1024 > limit) {
			baos.reset();
			quality -= 5;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
					baos); // 每次降低5的质量，把压缩后的数据存放到baos中
		}
		bitmap.recycle();
		File saveFile = new File(dir, bitName);
		File dir_ = new File(dir);
		if (!dir_.exists())
			dir_.mkdirs();
		// Any old file of that name is removed first; a write failure is only printed, and the
		// path is still returned.
		if (saveFile.exists()) {
			saveFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		return dir + bitName;
	}

	// 文件大小限制，单位KB
	private static int limit = 200;
	/**
	 * 拍照后的图片
	 *
	 * @param picPath
	 *            传入图片的路径
	 * @param isTimeStamp
	 *            保存的文件用顺序数字保存，还是用时间戳保存。true表示用时间戳，false用界面显示名字保存
	 * @return
	 */
	public static String savePic(String picPath, boolean isTimeStamp) {
		// The rotation is read from the source file before decoding, because the decoded Bitmap
		// carries no EXIF data.
		Bitmap bitmap = null;
		File f = new File(picPath);
		String nPath = f.getAbsolutePath();
		int degree = readPictureDegree(nPath);

		bitmap = getImage(picPath);
		return saveBitmap(bitmap, pathToFileName(picPath, isTimeStamp), degree);
	}

	/**
	 * Saves into the folder and under the name of savePicPath: "/a/b/x.jpg" gives dir "/a/b/",
	 * name "x.jpg" and the return value "/a/b/x.jpg".
	 */
	public static String savePicByGZQ(String picPath, String savePicPath) {
		Bitmap bitmap = null;
		File f = new File(picPath);
		String nPath = f.getAbsolutePath();
		int degree = readPictureDegree(nPath);
		bitmap = getImage(picPath);
		String fileName = new File(savePicPath).getName();
		return saveBitmap(bitmap, fileName, degree, savePicPath);
	}

	/**
	 * Target long-side length in pixels for getImage, used both for the inSampleSize estimate and
	 * for compressImage; as a float, w / size divides before the int cast.
	 */
	private static float size = 960;
	//将bitmap转换为圆形
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Takes the top square of a portrait or square image and the centred square of a landscape
		// one: 300x200 gives clip 50, source (50,0)-(250,200) and a 200x200 output.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		if (width <= height) {
			// width / 2 is integer division before widening, so an odd side of 201 gives a radius
			// of 100.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;

			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);


		// A rounded square whose radius is half its side is a full circle; SRC_IN then keeps
		// bitmap pixels only where the circle was drawn, using only the circle's alpha, so its
		// colour does not reach the output.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	public static String saveBitmap(Bitmap bitmap, String bitName, int degree,String savePicPath) {
		// Points the shared static dir at this folder for the duration of this call only.
		dir = new File(savePicPath).getParent()+File.separator;
		try {
			return saveBitmap(bitmap,bitName,degree);
		} finally {
			dir = null;
		}
	}

	/**
	 * Encodes once at the given quality, with no rotation and no size loop, always to
	 * ".Camera/temp_image.jpeg" under filePath(), so each call overwrites the last; the bitmap is
	 * not recycled.
	 */
	public static String saveBitmap(Bitmap bitmap,int quality) {
		String temp_image_dir = filePath()+".Camera/";
		File dir_ = new File(temp_image_dir);
		if (!dir_.exists())
			dir_.mkdirs();
		File saveFile = null;
		String temp_image_path = temp_image_dir+"temp_image.jpeg";
		saveFile = new File(temp_image_path);
		if (saveFile.exists())
			saveFile.delete();
		FileOutputStream fos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			fos = new FileOutputStream(temp_image_path);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		return temp_image_path;
	}

	/**
	 * Accepts a null stream and only prints an IOException, so a failed close in the callers'
	 * finally blocks never replaces their result.
	 */
	private static void closeQuietly(FileOutputStream fos) {
		if (fos == null)
			return;
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
