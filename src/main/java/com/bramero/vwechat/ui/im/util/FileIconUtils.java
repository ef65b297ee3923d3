/*
 * Maps a file name to a drawable by its last extension, matched in lower case against a table that
 * getIconMap builds afresh on each call. A name with no known extension gets the generic icon.
 */
package com.bramero.vwechat.ui.im.util;

import com.bramero.vwechat.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The icon of a file by its extension (pdf, Word, Excel, PowerPoint, text, archive, apk,
 * picture, audio, video, anything else).
 */
public class FileIconUtils {

    public static int getFileIconRes(String fileName) {
        // Lower-casing with the root locale makes "PHOTO.JPG" match ".jpg" whatever the device
        // language. A null name is treated as empty.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot, and only the last one counts. "a.tar.gz" gives ".gz", which
        // is not in the table, and "README" gives "", so both get the generic icon.
        Integer res = getIconMap().get(dot >= 0 ? name.substring(dot) : "");
        return res == null ? R.drawable.file_icon_other : res;
    }

    /**
     * getIconBySuffix, getIconResId and getIconRes only pass the name on to getFileIconRes.
     */
    public static int getIconBySuffix(String fileName) {
        return getFileIconRes(fileName);
    }

    public static int getIconResId(String fileName) {
        return getFileIconRes(fileName);
    }

    public static int getIconRes(String fileName) {
        return getFileIconRes(fileName);
    }

    /** Extension (with the dot, lower case) to icon; "" stands for any other file. */
    public static Map<String, Integer> getIconMap() {
        // Each call returns a new map, so a caller may change the returned map without affecting
        // later lookups.
        Map<String, Integer> map = new HashMap<>();
        map.put("", R.drawable.file_icon_other);
        map.put(".pdf", R.drawable.file_icon_pdf);
        map.put(".doc", R.drawable.file_icon_doc);
        map.put(".docx", R.drawable.file_icon_doc);
        map.put(".xls", R.drawable.file_icon_xls);
        map.put(".xlsx", R.drawable.file_icon_xls);
        map.put(".ppt", R.drawable.file_icon_ppt);
        map.put(".pptx", R.drawable.file_icon_ppt);
        map.put(".txt", R.drawable.file_icon_txt);
        map.put(".zip", R.drawable.file_icon_zip);
        map.put(".rar", R.drawable.file_icon_zip);
        map.put(".apk", R.drawable.file_icon_apk);
        for (String ext : new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp"}) {
            map.put(ext, R.drawable.file_icon_image);
        }
        for (String ext : new String[]{".mp3", ".wav", ".amr", ".aac"}) {
            map.put(ext, R.drawable.file_icon_audio);
        }
        for (String ext : new String[]{".mp4", ".avi", ".3gp", ".mov"}) {
            map.put(ext, R.drawable.file_icon_video);
        }
        return map;
    }
}
