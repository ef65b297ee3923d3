/*
 * Maps each string key to a file in one folder and stores the value's raw bytes there, using the
 * MD5 hex digest of the key as the file name. Every static get overload ends in get(File), which
 * keeps one instance per absolute folder path under a lock, so callers of the same folder share
 * one instance and its monitor. The typed put and get methods only convert values to and from
 * bytes; write, read and remove do the file work while holding the instance lock, so calls through
 * one instance never interleave on a file.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramero.vwechat.VWeChatApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A file-backed key/value cache: each key is one file in the cache folder, holding the value's
 * bytes (UTF-8 text or a PNG-encoded bitmap). get(context) keeps its files in the app's cache
 * folder; get(context, true) keeps them in the app's files folder, which the system does not
 * clear. One instance serves each folder.
 */
public class ACache {

    /**
     * Keyed by absolute path, so two File objects naming the same folder give the same instance.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get() {
        return get(VWeChatApplication.getApplication());
    }

    public static ACache create() {
        return get();
    }

    public static ACache get(Context context) {
        return get(context, false);
    }

    public static ACache get(Context context, boolean persistent) {
        // Falls back to the given context only when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File root = persistent ? app.getFilesDir() : app.getCacheDir();
        return get(new File(root, "ACache"));
    }

    private static ACache get(File dir) {
        // The lookup and insert must happen together, or two threads could each build an instance
        // for one folder.
        synchronized (INSTANCES) {
            String path = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    private File file(String key) {
        try {
            // A null key fails here with a NullPointerException; any other key gives a
            // 32-character name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0..255, so -1 becomes "ff" and 10 becomes
                // "0a", always two digits.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        if (value == null) {
            // Storing null means deleting the entry, so a later get returns null.
            remove(key);
            return;
        }
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void put(String key, Bitmap value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray());
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        // Bytes that do not decode as an image give null, the same as a missing key.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }

    private synchronized void write(String key, byte[] data) {
        // Recreates the folder in case it was removed after construction.
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partial file so a later read does not return truncated bytes; when
            // opening the file failed there is nothing to delete.
            if (out != null) {
                close(out);
                file(key).delete();
            }
        } finally {
            close(out);
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            // A missing key and an IOException both give null, so callers cannot tell them apart.
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, so values of any size are read
            // whole.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Takes null so the finally blocks can call it even when the stream never opened.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
