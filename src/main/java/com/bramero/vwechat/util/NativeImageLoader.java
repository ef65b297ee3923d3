package com.bramero.vwechat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the phone's storage, decoded at about the size they are shown, on a
 * background thread, keeping recent ones in memory.
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		/** Called on the main thread; bitmap is null when the file can't be decoded. */
		void onImageLoaded(Bitmap bitmap, String path);
	}

	private static final NativeImageLoader instance = new NativeImageLoader();

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;

	private NativeImageLoader() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * The picture at once when it is in memory; otherwise null, and the callback gets it once it
	 * is decoded. size is the view's size (0 or null: decoded at full size).
	 */
	public Bitmap loadBitmap(final String path, final Point size, final NativeImageCallBack callBack) {
		Bitmap cached = cache.get(path);
		if (cached != null) {
			return cached;
		}
		final int width = size == null ? 0 : size.x;
		final int height = size == null ? 0 : size.y;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoaded(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
