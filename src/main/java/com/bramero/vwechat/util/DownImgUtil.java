/*
 * Downloads an image off the UI thread, stores it in an ACache under the URL string it was given,
 * and shows it in an ImageView once done. doInBackground runs loadBitmap, which first reads only
 * the image bounds and then decodes a downsampled copy at the rate computeSampleSize picks;
 * onPostExecute then chooses the target view. The first constructor binds a fixed ImageView; the
 * second binds a parent view and child id, and the child is looked up only when the result
 * arrives.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.netty.util.ACache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@NBSInstrumented
public class DownImgUtil extends AsyncTask<Object, Integer, Bitmap> {
	/**
	 * Width threshold that computeSampleSize compares the picture width against.
	 */
	private static final int IMAGE_MAX_SIZE = 600;
	private ImageView imageView;
	private View view;
	private int viewId;
	private Context context;
	private ACache cache;
	private String url;

	public DownImgUtil(Context context, ImageView iv) {
		this.context = context;
		this.cache = ACache.get(context, true);
		this.view = null;
		this.imageView = iv;

	}

	public DownImgUtil(Context context, View view, int VId) {
		this.context = context;
		this.cache = ACache.get(context, true);
		this.view = view;
		this.viewId = VId;
	}
	@Override
    protected Bitmap doInBackground(Object... objects) {

        // The cache key is this raw argument, not the rewritten URL loadBitmap may open for
        // strings lacking "http".
        url = (String) objects[0];
        Bitmap bitmap = null;
		bitmap = loadBitmap(url, IMAGE_MAX_SIZE);
		cache.put(url, bitmap);
        return bitmap;
    }

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null){
			if(this.view == null){
				imageView.setImageBitmap(bitmap);
			}else{
				ImageView iv = (ImageView) this.view.findViewById(this.viewId);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(bitmap);
			}
		}

	}

	public Bitmap loadBitmap(String url, int IMAGE_MAX_SIZE) {
		InputStream in = null;
		// Strings without "http" are passed to URLConnect.createNewFileUrl before being opened.
		if(!url.contains("http")){
			url = URLConnect.createNewFileUrl(url);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			// 只读取图片尺寸
			in = new URL(url).openStream();
			NBSBitmapFactoryInstrumentation.decodeStream(in, null, options);
			in.close();
			// The stream is opened twice because the bounds-only pass consumes it; outWidth from
			// that first pass sets the sample size for the second, full decode.
			int be = computeSampleSize(options.outWidth, IMAGE_MAX_SIZE);
			// 缩放的比例
			options = new BitmapFactory.Options();
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			in = new URL(url).openStream();
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in, null, options);
		} catch (Exception e1) {
			// Any failure leaves bitmap null, which is returned and then skipped by onPostExecute.
			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
		}
		return bitmap;
	}

	private int computeSampleSize(int picWidth, int reqWidth){
		int inSampleSize = 1;
		// Halves the width up to ten times while it is still at least 600, setting the sample to
		// twice the pass count: width 2000 gives 2, then 4 (1000, then 500 stops); width 3000
		// gives 6.
		for(int i=1; i<=10; i++){
			if(picWidth >= IMAGE_MAX_SIZE){
				inSampleSize = i * 2;
				picWidth /= 2;
			}
		}
		return inSampleSize;
	}

}
