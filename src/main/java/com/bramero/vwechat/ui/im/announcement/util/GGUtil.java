package com.bramero.vwechat.ui.im.announcement.util;

import com.bramero.vwechat.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Announcement ("GG") helpers: announcement pages are kept as HTML files in the ".HTML_INFO"
 * folder, at most KEEP of them; and random key text.
 */
public class GGUtil {
    static final int KEEP = 20;
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static File folder() {
        return new File(Constant.filePath() + ".HTML_INFO");
    }

    /** Stores an announcement page under the given name. */
    public static void writeHTML(String name, String html) {
        File dir = folder();
        dir.mkdirs();
        Writer w = null;
        try {
            w = new OutputStreamWriter(new FileOutputStream(new File(dir, name.length() == 0 ? "index.html" : name)), "UTF-8");
            w.write(html == null ? "" : html);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the oldest stored pages beyond KEEP. */
    public static void deleteMoreGG() {
        File[] files = folder().listFiles();
        if (files == null || files.length <= KEEP) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = KEEP; i < files.length; i++) {
            files[i].delete();
        }
    }

    /** length random letters and digits. */
    public static String getStringRandom(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
