package com.bramero.vwechat.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Platform calls kept in one place.
 */
public class MethodsCompat {

	/** The MediaStore thumbnail of an image row, of MICRO_KIND or MINI_KIND; null when there is none. */
	@SuppressWarnings("deprecation")
	public static Bitmap getThumbnail(ContentResolver resolver, long imageId, int kind, BitmapFactory.Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, kind, options);
	}
}
