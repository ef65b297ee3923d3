package com.rennodor.component.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery for the calling activity, which gets them in
 * onActivityResult with its request code; {@link #parseResult} turns the result into file paths.
 * The system's picker shows the pictures, so the colours, columns and texts the callers pass are
 * not used; a picker that can't hold to the maximum count has its extra pictures dropped.
 */
public class Album {

	/** The picker's look the app asks for; the system picker has its own. */
	public static final int IOSTYPE = 1;

	/** Extra holding the largest number of pictures to return. */
	public static final String EXTRA_MAX_COUNT = "album_max_count";
	/** Extra telling whether the pictures are to be sent as they are, uncompressed. */
	public static final String EXTRA_ORIGINAL = "album_original";

	private static int maxCount = 9;
	private static boolean original;
	private static Context appContext;

	public static void startAlbum(Activity activity, int requestCode, int max, int columns, int type,
								  boolean sendOriginal) {
		maxCount = max;
		original = sendOriginal;
		appContext = activity.getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
		activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
	}

	public static void startAlbum(Activity activity, int requestCode, int max, int titleColor, int statusColor,
								  int columns, int type) {
		startAlbum(activity, requestCode, max, columns, type, false);
	}

	public static void startAlbum(Activity activity, int requestCode, int max, int columns, int titleColor,
								  int statusColor, int type, String buttonText, boolean sendOriginal,
								  boolean camera) {
		startAlbum(activity, requestCode, max, columns, type, sendOriginal);
	}

	/**
	 * The paths of the picked pictures, at most the maximum asked for. Pictures that aren't plain
	 * files (such as those of a cloud gallery) are copied into the app's cache first.
	 */
	public static List<String> parseResult(Intent data) {
		List<String> paths = new ArrayList<String>();
		if (data == null) {
			return paths;
		}
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		int max = data.getIntExtra(EXTRA_MAX_COUNT, maxCount);
		for (Uri uri : uris) {
			if (paths.size() >= max) {
				break;
			}
			String path = toPath(uri);
			if (path != null) {
				paths.add(path);
			}
		}
		return paths;
	}

	/** Whether the pictures are to be sent uncompressed, as asked when the picker opened. */
	public static boolean originalResult(Intent data) {
		return data != null && data.getBooleanExtra(EXTRA_ORIGINAL, original);
	}

	private static String toPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Context context = appContext;
		if (context == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					return path;
				}
			}
		} catch (RuntimeException ignored) {
			// No DATA column: the picture is copied below.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			File dir = new File(context.getCacheDir(), "album");
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
			InputStream in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}
}
