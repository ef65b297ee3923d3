/*
 * Binds Java to a native library that resolves a location for a phone number and returns fixed
 * strings. loadLibrary must run before any native call, including the one the constructor makes.
 * getInstance builds the single instance once. Its constructor copies four asset data files into
 * the app cache and passes their paths to initLoc, after which findLoc can be called.
 */
package com.zentezo.yellowpage.jni;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Jni {
	
	public static native void initLoc(String path0, String path1, String path2, String path3);
	public static native String findLoc(String phone);
	
	public static native String getAliPayPriRSA();
	public static native String getAliPayPubRSA();
	public static native String getAliPayPriRSA2();
	public static native String getAliPayPubRSA2();
	public static native String getAliPaySeller();
	public static native String getAliPaySeller2();
	public static native String getAliPaySeller2b();
	public static native String getAliPayPID();
	public static native String getAliPayPID2();
	public static native String getFlowOrderSignVerifyKey();
	
	private Context context;
	private static Jni instance;
	
	public static void loadLibrary() {
		System.loadLibrary("cmcc-rcs");
	}
	
	/**
	 * Creates the instance only on the first call. Later calls ignore their context, and nothing
	 * is returned to the caller.
	 */
	public static void getInstance(Context context) {
		if(instance == null) instance = new Jni(context);
	}
	
	/**
	 * Copies only when the cached file is absent, so data already in the cache is reused across
	 * runs.
	 */
	private void copyAssetToCache(String name) {
		File cached = new File(context.getCacheDir() + "/" + name);
		if(!cached.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = context.getAssets().open(name);
				fos = new FileOutputStream(cached);
				byte[] buf = new byte[1024];
				int len = 0;
				while((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				
				is.close();
				fos.close();
			}catch(Exception e) {
				e.printStackTrace();
				try { if(fos != null) fos.close(); } catch(Exception ignored) {}
				fos = null;
				// Removes a partly written copy, so the exists() check does not skip the copy next
				// time.
				cached.delete();
			} finally {
				try { if(is != null) is.close(); } catch(Exception ignored) {}
				try { if(fos != null) fos.close(); } catch(Exception ignored) {}
			}
		}
	}
	
	public Jni(Context context) {
		this.context = context;
		copyAssetToCache("data.txt");
		copyAssetToCache("data1.txt");
		copyAssetToCache("data2.txt");
		copyAssetToCache("data3.txt");
		// The paths are passed in a fixed order: data, data1, data2, data3.
		initLoc(this.context.getCacheDir() + "/data.txt", this.context.getCacheDir() + "/data1.txt", this.context.getCacheDir() + "/data2.txt", this.context.getCacheDir() + "/data3.txt");
	}
	

}
