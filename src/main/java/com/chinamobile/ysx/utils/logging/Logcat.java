/*
 * Routes each log call through one shared Builder. A level enabled in logCatLogLevel goes to
 * Android's log. A level enabled in fileLogLevel is formatted into one line, appended to a file
 * for the current day and handed to every dispatcher. initialize swaps in a new configuration and
 * deletes old files. Before initialize runs, a default Builder sends every level to logcat, and
 * the same lines reach no file and no dispatcher.
 */
package com.chinamobile.ysx.utils.logging;

import android.content.Context;
import android.util.Log;

import com.chinamobile.ysx.utils.logging.extend.JLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK日志：按等级输出到logcat、按天写入日志文件，并分发给远程日志。
 */
public class Logcat {
    public static final int V = 1, D = 2, I = 4, W = 8, E = 16;
    /**
     * initialize replaces this whole object; log copies it into a local once per call, so each
     * message sees a single configuration throughout.
     */
    private static Builder config = new Builder();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void initialize(Context context, Builder builder) {
        config = builder;
        deleteOldFiles();
    }

    public static void v(String tag, String msg) { log(V, tag, msg); }
    public static void d(String tag, String msg) { log(D, tag, msg); }
    public static void i(String tag, String msg) { log(I, tag, msg); }
    public static void w(String tag, String msg) { log(W, tag, msg); }
    public static void e(String tag, String msg) { log(E, tag, msg); }

    private static void log(int level, String tag, String msg) {
        Builder c = config;
        // Setting enableLog to false turns off all three outputs at once.
        if (!c.enableLog) {
            return;
        }
        if ((c.logCatLogLevel & level) != 0) {
            // String.valueOf makes a null message print as "null".
            Log.println(priority(level), tag, String.valueOf(msg));
        }
        if ((c.fileLogLevel & level) != 0) {
            String line = fileLine(c, level, tag, msg);
            // The dispatchers below still get the line when file saving is off or there is no
            // path.
            if (c.autoSaveLogToFile && c.logSavePath != null) {
                writeFile(c.logSavePath, line);
            }
            for (JLog remote : c.dispatchers) {
                remote.dispatch(line);
            }
        }
    }

    private static String fileLine(Builder c, int level, String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        if (c.showFileTimeInfo) {
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ');
        }
        if (c.showFilePidInfo) {
            sb.append(android.os.Process.myPid()).append(' ');
        }
        if (c.showFileLogLevel) {
            // Each level is a single bit, so its count of trailing zeros indexes into "VDIWE"; W =
            // 8 has three trailing zeros and gives 'W'.
            sb.append("VDIWE".charAt(Integer.numberOfTrailingZeros(level))).append('/');
        }
        if (c.showFileLogTag) {
            sb.append(tag).append(": ");
        }
        return sb.append(msg).toString();
    }

    private static void writeFile(String dir, String line) {
        // The file is named after the current local date in yyyy-MM-dd form, so lines move to a
        // new file each day.
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        FileWriter writer = null;
        try {
            new File(dir).mkdirs();
            // true opens the file in append mode; it is opened and closed again for every line.
            writer = new FileWriter(new File(dir, name), true);
            writer.write(line + "\n");
        } catch (IOException e) {
            // A write failure goes only to Android's log and not back through log, so it cannot
            // set off another file write.
            Log.w("Logcat", "write log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void deleteOldFiles() {
        if (config.logSavePath == null) {
            return;
        }
        File[] files = new File(config.logSavePath).listFiles();
        // 24L makes the product a long so it cannot overflow int; 7 days gives a limit 604800000
        // ms before now.
        long limit = System.currentTimeMillis() - config.deleteUnusedLogEntriesAfterDays * 24L * 3600 * 1000;
        if (files != null) {
            for (File f : files) {
                // Every file in the directory is judged by its modification time, whatever its
                // name.
                if (f.lastModified() < limit) {
                    f.delete();
                }
            }
        }
    }

    private static int priority(int level) {
        switch (level) {
            case V: return Log.VERBOSE;
            case D: return Log.DEBUG;
            case I: return Log.INFO;
            case W: return Log.WARN;
            // Any other value, E included, maps to ERROR.
            default: return Log.ERROR;
        }
    }
}
