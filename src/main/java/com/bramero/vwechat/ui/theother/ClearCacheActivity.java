package com.bramero.vwechat.ui.theother;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.GlideConfiguration;

import java.io.File;

/**
 * Cache cleanup from the More settings: shows the size of the app's cache folders and empties them.
 */
public class ClearCacheActivity extends Activity implements View.OnClickListener {

    private TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        sizeText = (TextView) findViewById(R.id.cache_size_tv);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
        findViewById(R.id.clear_cache_btn).setOnClickListener(this);
        showSize();
    }

    /** The app's caches: its cache folders, Glide's images, chat pictures, voice and downloaded files. */
    private File[] cacheDirs() {
        String root = Constant.filePath();
        return new File[]{getCacheDir(), getExternalCacheDir(),
                new File(new GlideConfiguration().getDiskCachePath(this), "glide_cache"),
                new File(root + ".Camera/"), new File(root + ".voice/"), new File(root + "fileDownload/")};
    }

    /** ACache's folder holds the login, the companies and the server settings: it is kept. */
    private File settingsDir() {
        return new File(getCacheDir(), "ACache");
    }

    private void showSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir, settingsDir());
        }
        sizeText.setText(String.format("%.2fMB", size / 1024f / 1024f));
    }

    static long sizeOf(File file, File kept) {
        if (file == null || !file.exists() || file.equals(kept)) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, kept);
            }
        }
        return size;
    }

    /** Deletes what the folder holds, but the kept folder, and keeps the folder itself. */
    static void clear(File dir, File kept) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.equals(kept)) {
                continue;
            }
            if (child.isDirectory()) {
                clear(child, kept);
            }
            child.delete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_back_btn) {
            finish();
        } else if (v.getId() == R.id.clear_cache_btn) {
            for (File dir : cacheDirs()) {
                clear(dir, settingsDir());
            }
            showSize();
            Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
        }
    }
}
