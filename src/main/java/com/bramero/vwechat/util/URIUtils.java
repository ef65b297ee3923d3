package com.bramero.vwechat.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;

/**
 * URI工具类
 * 
 */
public class URIUtils {
	
	/**
	 * 媒体文件的Uri转为String  因为uri转file时,部分手机存在问题
	 * file:///storage/emulated/0/Huawei/MagazineUnlock/a.jpg
	 * file:///storage/sdcard0/Huawei/MagazineUnlock/a.jpg
	 * file:///mnt/sdcard/bluetooth/b.jpg
	 */
	public static String uriToPath(Uri uri){
		
		// Decoding first turns percent-escapes back into characters, so prefix matching and the
		// returned path use plain names.
		String uriStr = Uri.decode(uri.toString());
		String mntPrefix = "file:///mnt/sdcard"+File.separator;
		String sdPrefix = "file:///sdcard"+File.separator;
		String storagePrefix = "file://"+Environment.getExternalStorageDirectory().getPath();
		if(uriStr.startsWith(mntPrefix)){
			return Environment.getExternalStorageDirectory().getPath()+File.separator+uriStr.substring(mntPrefix.length());
		}else if(uriStr.startsWith(sdPrefix)){
			return Environment.getExternalStorageDirectory().getPath()+File.separator+uriStr.substring(sdPrefix.length());
		}else if(uriStr.startsWith("file:///storage/sdcard0/")){
			return Environment.getExternalStorageDirectory().getPath()+File.separator+uriStr.substring("file:///storage/sdcard0/".length());
		}else if(uriStr.startsWith(storagePrefix)){
			return Environment.getExternalStorageDirectory().getPath()+File.separator+uriStr.substring(storagePrefix.length());
		}
		return null;
	}

	/**
	 * 根据图片的Uri获取图片的绝对路径
	 * 
	 * @param context
	 *            Activity
	 * @param uri
	 *            要解析的Uri
	 */
	public static String getPathFromUri(Activity context, Uri uri) {
		String[] img = { Media.DATA };// 查询的字段
		@SuppressWarnings("deprecation")
		Cursor c = context.managedQuery(uri, img, null, null, null);
		if (c != null) {
			int index = c.getColumnIndexOrThrow(Media.DATA);
			// Only the first row is read; a null cursor or an empty result gives an empty string
			// rather than null.
			if (c.getCount() > 0 && c.moveToFirst()) {
				String path = c.getString(index);
				return path;
			}
		}
		return "";
	}
}
