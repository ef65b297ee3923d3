/*
 * Appends log lines to a private file in the app's files directory, one file per flag. logFile
 * builds the path, and writerLog adds one line to it.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/** 上传失败的日志按类别追加到本地文件，每条一行 */
public class FileLogUtils {
	/** 本地缓存查询日志 */
	public static final String labelorAppCache = "appCache";
	/** 用户使用量日志 */
	public static final String labelorUseNum = "useNum";
	/** 查询号码时记的日志类别 */
	public static final String logTag = labelorAppCache;

	public static File logFile(Context context, String flag) {
		return new File(context.getFilesDir(), "strange_log_" + flag + ".txt");
	}

	public static synchronized void writerLog(Context context, String content, String flag) {
		try {
			// Append mode adds to the end and creates the file if absent. The synchronized method
			// keeps lines from callers in this process from interleaving, and any write error is
			// only logged, never thrown.
			FileOutputStream out = new FileOutputStream(logFile(context, flag), true);
			try {
				out.write((content + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			StrangeLog.debug("FileLogUtils", e.toString());
		}
	}
}
