/*
 * Collects logging settings in package-private fields that Logcat reads directly. Each setter
 * returns the builder so calls can be chained, and build returns that same object. Levels are bit
 * masks made from Logcat's V, D, I, W and E values.
 */
package com.chinamobile.ysx.utils.logging;

import com.chinamobile.ysx.utils.logging.extend.JLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志配置。等级为位掩码：V=1, D=2, I=4, W=8, E=16（28 = I|W|E）。
 */
public class Builder {
    String logSavePath;
    /**
     * 31 is 1|2|4|8|16, so every level goes to logcat until this is changed.
     */
    int logCatLogLevel = 31;
    int fileLogLevel = 31;
    /**
     * Logcat.initialize deletes files in the log directory that were last modified more than this
     * many days ago.
     */
    int deleteUnusedLogEntriesAfterDays = 7;
    /**
     * Every dispatcher added here receives each line that passes fileLogLevel, whether or not
     * files are being written.
     */
    final List<JLog> dispatchers = new ArrayList<JLog>();
    /**
     * Lines are written to files only when this is true and logSavePath is also set.
     */
    boolean autoSaveLogToFile;
    boolean showStackTraceInfo;
    boolean showFileTimeInfo = true;
    boolean showFilePidInfo;
    boolean showFileLogLevel = true;
    boolean showFileLogTag = true;
    boolean showFileStackTraceInfo;
    boolean enableLog = true;

    public Builder logSavePath(String path) { logSavePath = path; return this; }
    public Builder logCatLogLevel(int level) { logCatLogLevel = level; return this; }
    public Builder fileLogLevel(int level) { fileLogLevel = level; return this; }
    public Builder deleteUnusedLogEntriesAfterDays(int days) { deleteUnusedLogEntriesAfterDays = days; return this; }
    public Builder dispatchLog(JLog log) { dispatchers.add(log); return this; }
    public Builder autoSaveLogToFile(boolean b) { autoSaveLogToFile = b; return this; }
    public Builder showStackTraceInfo(boolean b) { showStackTraceInfo = b; return this; }
    public Builder showFileTimeInfo(boolean b) { showFileTimeInfo = b; return this; }
    public Builder showFilePidInfo(boolean b) { showFilePidInfo = b; return this; }
    public Builder showFileLogLevel(boolean b) { showFileLogLevel = b; return this; }
    public Builder showFileLogTag(boolean b) { showFileLogTag = b; return this; }
    public Builder showFileStackTraceInfo(boolean b) { showFileStackTraceInfo = b; return this; }
    public Builder enableLog(boolean b) { enableLog = b; return this; }

    /**
     * No copy is made, so changing the builder after Logcat.initialize changes how logging behaves
     * from then on.
     */
    public Builder build() {
        return this;
    }
}
