/*
 * Calls are synchronized on the single instance, so lines from two threads never interleave in a
 * file. Write failures are printed and swallowed, so callers never see an exception.
 */
package com.bramero.migushanpao.utils;

import com.bramero.migushanpao.bean.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to one log file per tag, in the app's files folder under
 * Constant.LOG_PATH.
 */
public class LogFileUtil {
    private static final LogFileUtil INSTANCE = new LogFileUtil();

    public static LogFileUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void writeMyLog(String msg, String tag) {
        File dir = new File(Constant.application.getFilesDir(), Constant.LOG_PATH);
        // mkdirs returns false when the folder already exists, so its result is ignored; a real
        // failure surfaces as an IOException from the writer.
        dir.mkdirs();
        FileWriter writer = null;
        try {
            // Append mode keeps earlier lines; tag "net" writes net.log.
            writer = new FileWriter(new File(dir, tag + ".log"), true);
            // Locale.US keeps the timestamp digits Latin whatever the device language.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // writer stays null when opening the file threw, leaving nothing to close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
