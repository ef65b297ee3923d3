/*
 * Writes info-level logs prefixed with the calling method's name and line number, using the
 * caller's file name as the tag when none is given.
 */
package com.bramero.vwechat.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	public static void log(String tag, String messgae){
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// On Android, index 3 is the caller of log, after the VM stack frame, Thread.getStackTrace
		// and log itself; calling log through another helper would shift this.
		StackTraceElement stackTraceElement = stackTraceElements[3];
		if(TextUtils.isEmpty(tag)) {
			tag = getSimpleFileName(stackTraceElement);
		}
		Log.i(tag, buildLocationInfo(stackTraceElement) + messgae);
	}

	//构造日志输出信息
	public static String buildLocationInfo(StackTraceElement stackTraceElement){
		String threadName = Thread.currentThread().getName();
		long threadId = Thread.currentThread().getId();
		String fileName = stackTraceElement.getFileName();
		String className = stackTraceElement.getClassName();
		String methodName = stackTraceElement.getMethodName();
		int lineNumber = stackTraceElement.getLineNumber();
		String methodInfo = "methodName=" + methodName;
		String lineNo = "lineNumber=" + lineNumber;
		StringBuilder sb = new StringBuilder();
		// Only the method and line reach the output, e.g. "[ methodName=onCreate,lineNumber=42 ]
		// ".
		sb.append("[ ").append(methodInfo).append(",").append(lineNo).append(" ] ");
		return sb.toString();
	}

	//根据堆栈元素获取文件名称（去掉扩展名）
	public static String getSimpleFileName(StackTraceElement stackTraceElement){
		String fileName = stackTraceElement.getFileName();
		// Keeps the text before the first dot: "MainActivity.java" gives "MainActivity".
		String simpleFileName=fileName.split("\\.")[0];
		return simpleFileName;
	}
}
