/*
 * Loads image files into Bitmaps, backed by a static in-memory cache keyed by path, an optional
 * sub-key and a modification timestamp. The decodeFile overloads all funnel into the five-argument
 * version, which checks the cache first, then decodes either through ImageUtil (when a positive
 * area is given) or directly with sample-size backoff, and stores the result. getCachedBitmap and
 * cacheBitmap can also be called directly.
 */
package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.chinamobile.ysx.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.WeakHashMap;

@NBSInstrumented
public class MyBitmapFactory {

	static final private String TAG = "MyBitmapFactory";
	
	/**
	 * A WeakHashMap holds its keys weakly, so an entry can disappear once nothing else references
	 * its Key.
	 */
	private static WeakHashMap<Key, Bitmap> cachedMap = new WeakHashMap<Key, Bitmap>();
	
	
	/**
	 * Because the key includes the timestamp, a file modified on disk maps to a different entry
	 * than its older version.
	 */
	static class Key {
		
		String path;
		String subKey;
		long timestamp = 0;
		
		public Key(String path, String subKey, long timestamp){
			this.path = path;
			this.subKey = subKey;
			this.timestamp = timestamp;
		}
		
		// Shared instance reused for lookups to avoid allocating a key per query
		private static Key flyWeightInstance = new Key(null, null, 0);
		
		/**
		 * This returns the same static instance, overwritten on each call, so the result is only
		 * for an immediate lookup or remove and must not be stored.
		 */
		static Key getFlyweightInstance(String path, String subKey, long timestamp) {
			Key f = flyWeightInstance;
			f.path = path;
			f.subKey = subKey;
			f.timestamp = timestamp;
			return f;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof Key)) return false;
			
			Key other = (Key)o;
			if (!StringUtil.isSameString(this.path, other.path)) return false;
			if (!StringUtil.isSameString(this.subKey, other.subKey)) return false;
			if (this.timestamp != other.timestamp) return false;
			
			return true;
		}
		
		@Override
		public int hashCode() {
			// Only the timestamp feeds the hash, so keys with equal timestamps share a bucket and
			// equals tells them apart.
			return (int)timestamp;
		}
	} 
	
    public static void cacheBitmap(String path, String subKey, Bitmap bm, long timestamp) {
    	if (path == null && subKey == null) return;
    	if (bm == null) return;
    
    	cachedMap.put(new Key(path, subKey, timestamp), bm);
    	
    }
    
    public static Bitmap getCachedBitmap(String path, String subKey, long timestamp  ) {

    	Bitmap bitmap = null;
    	
    	if( null == path && null == subKey) {
    		return null;
    	}
    	
		bitmap = cachedMap.get(Key.getFlyweightInstance(path, subKey, timestamp));
		
		// A recycled bitmap can no longer be drawn, so it is removed and treated as a miss.
		if (bitmap != null && bitmap.isRecycled())
		{
			bitmap = null;
			cachedMap.remove(Key.getFlyweightInstance(path, subKey, timestamp));
		}

    	return bitmap;
    }

    /**
     * Defaults are area -1, which means a direct decode, useCache true and cacheOnly false.
     */
    public static Bitmap decodeFile(Context context, String filePath) {
        return decodeFile(context, filePath, false);
    }

    public static Bitmap decodeFile(Context context, String filePath, int area) {
        return decodeFile(context, filePath, area, false);
    }

    public static Bitmap decodeFile(Context context, String filePath, boolean cacheOnly) {
        return decodeFile(context, filePath, -1, cacheOnly);
    }
    
    public static Bitmap decodeFile(Context context, String filePath, int area, boolean cacheOnly) {
        return decodeFile(context, filePath, area, true, cacheOnly);
    }
    
    public static Bitmap decodeFile(Context context, String filePath, int area, boolean useCache, boolean cacheOnly) {
    	if(StringUtil.isEmptyOrNull(filePath)) return null;
    	File file = new File(filePath);
    	if (!file.exists()) return null;
		// The last-modified time becomes part of the cache key.
		long timestamp = file.lastModified();
    	Bitmap bitmap = null;
    	if (useCache) {
    		bitmap = getCachedBitmap(filePath, null, timestamp);
    	}
    	
    	if (bitmap == null) {
    		// With cacheOnly, a cache miss returns null without decoding.
    		if (useCache && cacheOnly) {
    			return bitmap;
    		} else if (area > 0){
    			bitmap = ImageUtil.translateImageAsSmallBitmapInArea(context, Uri.fromFile(file), area, false);
    		} else {
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	        	options.inSampleSize = 1;
	        	try {
	        		// On OOM, retry with a larger sample size up to 32
	        		for (; ;) {
	        			try {
		        			 bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
		        			 break;        			
	        			} catch (OutOfMemoryError e) {
		        			options.inSampleSize ++;
		        			if (options.inSampleSize > 32) return null;
	        			}	
	        		}
	        		
	        	} catch (Exception e) {
	        		return null;
	        	}
    		}
    		
    		// The result is stored under the file path with a null subKey, matching the lookup
    		// above.
    		if (bitmap != null && useCache) {
    			cacheBitmap(filePath, null, bitmap, timestamp);
    		}
    	}
    	return bitmap;
    }
    
}
