/*
 * Keeps mutable static shared parameters and the debug and log switches; setLogEnabled only
 * assigns logEnabled, with no synchronization or volatile.
 */
package com.zentezo.strangecallssdk.data;

/**
 *
 *  用于保存公共参数
 */
public class Constant {
	public static String sdkVersion = "1.1.1";
	/**
	 * App的应用ID数值
	 */
	public static String appId = "640001";
	
	public static String clientId = "mcontact_md_jsvwt_sdk_android";
	
	public static String protocolVersion = "2.0";
	
	public static boolean debugEnabled = false;
	
	public static boolean logEnabled = false;
	
	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}
		
}
