/*
 * Gathers constant keys and codes with mutable static fields that hold shared app state. Callers
 * elsewhere assign these static fields, and any reader sees the latest value.
 */
package com.bramero.migushanpao.bean;

import android.app.Application;

import com.bramero.migushanpao.GetWeiXinService;

import java.io.File;

public class Constant {
	public static final String LOG_PATH_NO = "v-crash-log";
	/**
	 * Wraps the folder name in the platform separator on both sides, which gives "/v-crash-log/"
	 * on Android.
	 */
	public static final String LOG_PATH = File.separator + LOG_PATH_NO + File.separator;
	/**
	 * Key names for a response's code and body.
	 */
	public static final String JSON_CODE = "response_code";
	public static final String JSON_BODY = "response_body";

	public static final String GET_CAG_KEY = "9012";

	/**
	 * Function codes sent as strings, one for each step-related request. No constant uses the
	 * value 3157.
	 */
	public static final String FUNCTION_UPLOAD_STEP = "3151";
	public static final String FUNCTION_STEP_CHARTS_PAGE = "3152";
	public static final String FUNCTION_STEP_WEEK = "3153";
	public static final String FUNCTION_STEP_PERSON_INFO = "3154";
	public static final String FUNCTION_STEP_EDIT_INFO = "3155";
	public static final String FUNCTION_STEP_UPDATELIKE = "3156";
	public static final String FUNCTION_STEP_LIKE_INFO = "3158";
	/**
	 * These mutable statics start empty or null. getWeiXinService and application stay null until
	 * something assigns them.
	 */
	public static String avatar = "";
	public static GetWeiXinService getWeiXinService;
	public static String corpID = "";
	public static String loginNumber = "";
	public static String loginName = "";
	public static String userName = "";
	/**
	 * The default base ends with a slash, so a relative path can be appended directly.
	 */
	public static String fileUrl = "http://203.0.113.10:11079/";
	public static String packageName = "";
	public static String versionName = "";
	public static Application application;
	public static final String TYPE_STEP_COUNTER_HELP = "TYPE_STEP_COUNTER_HELP";
}
