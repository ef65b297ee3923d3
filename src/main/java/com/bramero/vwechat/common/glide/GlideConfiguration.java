/*
 * Configures Glide to keep its disk cache in a glide_cache folder under app storage and to fetch
 * URLs through OkHttpUrlLoader.
 */
package com.bramero.vwechat.common.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.InputStream;

public class GlideConfiguration implements GlideModule {

	public String getDiskCachePath(Context context) {
		String cachePath = null;
		// External app storage is used when mounted or non-removable; if getExternalFilesDir
		// fails, including when it returns null and getPath throws, internal storage is used
		// instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				cachePath = context.getExternalFilesDir(null).getPath();
			} catch (Exception e) {
				cachePath = context.getFilesDir().getPath();
			}
		} else {
			cachePath = context.getFilesDir().getPath();
		}
		return cachePath;
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// The path is resolved once here, while the factory creates the folder and cache only when
		// Glide calls build.
		final String diskCachePath = getDiskCachePath(context);
		// 250MB
		builder.setDiskCache(new DiskCache.Factory() {
			@Override
			public DiskCache build() {
				File cachePath = new File(diskCachePath, "glide_cache");
				cachePath.mkdirs();
				// 262144000 is 250 × 1024 × 1024 bytes.
				return DiskLruCacheWrapper.get(cachePath, 262144000);
			}
		});
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		// 重新注册一个url加载 通过okhttp 来取代 HttpUrlConnection
		glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());

	}

}
