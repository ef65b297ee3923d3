package com.bramero.emotionpage.empresenter;

import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emhttp.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Emoji pictures: found in the local store, or downloaded into it in the background.
 */
public class Empresenter {

    /** The stored picture of the emoji (onSucceed with its path), onFailure when it is not stored. */
    public void getEmjioInfoById(String pkgId, String emId, Callback callback) {
        File f = new File(EmDataUtils.getInstance().getEmThnPath(pkgId, emId));
        if (f.exists()) {
            callback.onSucceed(f.getAbsolutePath());
        } else {
            callback.onFailure("not stored");
        }
    }

    /** Downloads a picture of a package (emId "" for the package's tab picture) into the store. */
    public void downloadPic(final String url, String type, final String pkgId, final String emId) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(EmDataUtils.getInstance().getEmThnPath(pkgId, emId));
                File part = new File(target.getPath() + ".part");
                InputStream in = null;
                OutputStream out = null;
                try {
                    target.getParentFile().mkdirs();
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    in = c.getInputStream();
                    out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    part.renameTo(target);
                } catch (Exception e) {
                    try { if (out != null) out.close(); } catch (Exception ignored) {}
                    try { if (in != null) in.close(); } catch (Exception ignored) {}
                    part.delete();
                }
            }
        }).start();
    }
}
