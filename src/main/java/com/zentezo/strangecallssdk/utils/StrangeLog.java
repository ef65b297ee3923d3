/*
 * Passes tagged messages to Android's Log only while Constant.logEnabled is true. log and info
 * both write at info level, and debug writes at debug level.
 */
package com.zentezo.strangecallssdk.utils;

import android.util.Log;

import com.zentezo.strangecallssdk.data.Constant;

/** SDK 日志，Constant.logEnabled 打开时才输出 */
public class StrangeLog {

	public static void log(String tag, String msg) {
		if (Constant.logEnabled) Log.i(tag, msg);
	}

	/** 调试日志 */
	public static void debug(String tag, String msg) {
		if (Constant.logEnabled) Log.d(tag, msg);
	}

	/** 信息日志 */
	public static void info(String tag, String msg) {
		if (Constant.logEnabled) Log.i(tag, msg);
	}
}
