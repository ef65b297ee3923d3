/*
 * Serves bitmaps by URL. A hit in the LRU memory cache is returned at once. A miss is downloaded
 * on a three-thread pool, cached if it decodes, and delivered to the caller's listener on the main
 * thread. Each submitted download is kept as a Future in a set guarded by its own lock, so
 * cancelTasks can interrupt them all.
 */
package com.bramero.vwechat.ui.setting.subscribe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads pictures by URL on a small thread pool and keeps them in a memory cache keyed by the URL
 * with every non-word character removed.
 */
public class ImageDownLoader {

    public interface onImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String url);
    }

    /**
     * The limit is an eighth of the heap cap, and sizeOf also counts bytes. With a 256 MB cap the
     * cache holds 32 MB, and a 100 x 100 ARGB_8888 bitmap counts 400 x 100 = 40,000 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Set<Future<?>> tasks = new HashSet<Future<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static String keyOf(String url) {
        return url.replaceAll("[^\\w]", "");
    }

    public Bitmap getCachedBitmap(String key) {
        return cache.get(key);
    }

    /**
     * Returns the cached picture at once; otherwise downloads it and hands it to the listener on
     * the main thread (null when the download fails), and returns null.
     */
    public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
        final String key = keyOf(url);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        // The set is locked because cancelTasks iterates over it and clears it.
        synchronized (tasks) {
            tasks.add(pool.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(url);
                    if (bitmap != null) {
                        cache.put(key, bitmap);
                    }
                    // This is posted even when bitmap is null, so a failed load still reaches the
                    // listener, on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(bitmap, url);
                        }
                    });
                }
            }));
        }
        // Null means the picture will arrive through the listener.
        return null;
    }

    /**
     * Any exception, including a 10-second connect or read timeout, yields null, and BitmapFactory
     * returns null for undecodable data; the connection is disconnected in every case.
     */
    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Interrupts every download submitted so far and empties the set.
     */
    public void cancelTasks() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
    }
}
