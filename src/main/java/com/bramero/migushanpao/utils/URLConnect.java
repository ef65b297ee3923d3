/*
 * Builds full URLs from server addresses read from the cache on each call. Relative file paths get
 * a server address as a prefix, and the system address can be given a fixed sub-path.
 */
package com.bramero.migushanpao.utils;

import android.content.Context;
import android.util.Patterns;

import com.bramero.migushanpao.bean.Constant;

public class URLConnect {
	/**
	 * 系统服务地址
	 */
	private static String sysUrl = Constant.getWeiXinService.getACacheString("sysUrl");
	/**
	 * 下载文件服务器的地址，如果有该地址，应和sysUrl地址区分
	 */
	private static String newFileUrl = Constant.getWeiXinService.getACacheString("newFileUrl");

	/**
	 * 对path进行判断，如果是文件本地的路径，则加上前缀文件下载服务的url
	 * @return 文件下载路径
	 */
	public static String createNewFileUrl(String path) {
		// Empty paths and paths that already match a web URL come back unchanged.
		if (StringUtil.isNotEmpty(path)
				&& !Patterns.WEB_URL.matcher(path).matches()) {
			path = getNewFileUrl(Constant.application, path)
					+ path;
		}
		return path;
	}

	public static String getNewFileUrl(Context context, String path) {
		// Only paths starting with "group" or "/group" use the file server address. Every other
		// path, and an empty one, gets the system address.
		if (StringUtil.isEmpty(path)
				|| (!path.startsWith("group") && !path.startsWith("/group"))) {
			return Constant.getWeiXinService.getACacheString("sysUrl");
		} else {
			String fileUrl = Constant.getWeiXinService.getACacheString("newFileUrl");
			// 只有两边都没有分隔符时才补上"/"
			if (fileUrl.endsWith("/") || path.startsWith("/")) {
				return fileUrl;
			} else {
				fileUrl = fileUrl + "/";
			}
			return fileUrl;
		}
	}

	/**
	 * 获取VGP地址
	 * @param context 上下文
	 * @return VGP地址
	 */
	public static String getVGPUrl(Context context) {
		String baseUrl = Constant.getWeiXinService.getACacheString("sysUrl");
		return baseUrl + "ncag/";
	}

}
