/*
 * Builds server, file and share URLs from values cached in ACache under sysUrl, newFileUrl,
 * shareUrl and sysSocket, plus the current ln from LoginUtil. Most methods read one key and append
 * a fixed path or query. setFileUrlPath is the only writer shown, so the results based on
 * newFileUrl depend on it having stored a value.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.util.Patterns;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.StringUtils;

import java.util.UUID;

@NotProguard
public class URLConnect {
	
	public static String createHtmlUrl(String url) {
		// A random UUID is appended as the query, so each call yields a different URL for the same
		// page. Example: sysUrl S with "/a.html" gives S + "/a.html?" + a fresh UUID.
		return new StringBuilder(getUrl(VWeChatApplication.getApplication()))
				.append(url).append("?").append(UUID.randomUUID()).toString();
	}

	public static String createNewFileUrl(String fileUrl) {
		// Relative paths get a base from getNewFileUrl; empty values and complete web URLs come
		// back unchanged.
		if (StringUtils.isNotEmpty(fileUrl) && !Patterns.WEB_URL.matcher(fileUrl).matches()) {
			return getNewFileUrl(VWeChatApplication.getApplication(), fileUrl)
					+ fileUrl;
		} else {
			return fileUrl;
		}
	}

	public static String getCJUrl() {
		return createHtmlUrl("/" + "h5/invite/share.html");
	}

	public static String getEnterpriseId(Context context) {
		return getSqliteName(context.getApplicationContext());
	}

	public static String getFileIP(Context context) {
		ACache cache = ACache.get(context.getApplicationContext());
		String fileUrl = cache.getAsString("sysUrl").replace("http://", "");
		String ret = fileUrl.substring(0, fileUrl.lastIndexOf(":"));
		return ret;
	}

	public static String getFileUrl() {
		ACache cache = ACache.create();
		return cache.getAsString("newFileUrl");
	}

	public static String getNewFeatureUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		// Any value containing a scheme is taken as absolute; other values get sysUrl in front.
		if (url.contains("https://") || url.contains("http://")) {
			return url;
		}
		return getUrl(VWeChatApplication.getApplication()) + url;
	}

	public static String getNewFileUrl(Context context, String fileUrl) {
		ACache cache = ACache.get(context.getApplicationContext());
		if (!StringUtils.isEmpty(fileUrl)) {
			// Paths under group use the newFileUrl base. A slash is added only when the base does
			// not end with one and the path does not begin with one. Example: base B with
			// "group1/x" gives "B/", and with "/group1/x" gives "B".
			if (fileUrl.startsWith("group") || fileUrl.startsWith("/group")) {
				String url = cache.getAsString("newFileUrl");
				if (url.endsWith("/") || fileUrl.startsWith("/")) {
					return url;
				} else {
					return url + "/";
				}
			}
		}
		// Every other path, including an empty one, uses sysUrl as its base.
		return cache.getAsString("sysUrl");
	}

	public static String getNewShareUrl(String MO, String SO) {
		ACache cache = ACache.get(VWeChatApplication.getApplication());
		String vgpUrl = cache.getAsString("shareUrl");
		if (StringUtils.isEmpty(vgpUrl)) {
			return "";
		} else {
			// An existing query string decides whether the parameters start with & or ?. The ln
			// goes into mo, the MO argument into so and SO into vo.
			if (vgpUrl.contains("?")) {
				return vgpUrl + "&mo=" + LoginUtil.getLN() + "&so=" + MO
						+ "&vo=" + SO;
			} else {
				return vgpUrl + "?mo=" + LoginUtil.getLN() + "&so=" + MO
						+ "&vo=" + SO;
			}
		}
	}

	public static String getNewVGPUrl(Context context) {
		return getUrl(context.getApplicationContext()) + "compcag/";
	}

	public static String getShareUrl(Context context) {
		ACache cache = ACache.get(context.getApplicationContext());
		String vgpUrl = cache.getAsString("shareUrl");
		if (StringUtils.isEmpty(vgpUrl)) {
			return "";
		} else {
			if (vgpUrl.contains("?")) {
				// The URL ends with an empty so parameter, for the caller to append a value.
				return vgpUrl + "&mo="
						+ LoginUtil.getLN(context.getApplicationContext())
						+ "&so=";
			} else {
				return vgpUrl + "?mo="
						+ LoginUtil.getLN(context.getApplicationContext())
						+ "&so=";
			}
		}
	}

	public static String getSocketPort(Context context) {
		ACache cache = ACache.get(context.getApplicationContext());
		return cache.getAsString("sysSocket");
	}

	public static String getSqliteName(Context context) {
		// Example: ln 42 gives "vwt_42_db"; getEnterpriseId returns this same name.
		return "vwt_" + LoginUtil.getLN(context.getApplicationContext())
				+ "_db";
	}

	public static String getUrl(Context context) {
		ACache cache = ACache.get(context.getApplicationContext());
		return cache.getAsString("sysUrl");
	}

	public static String getVGPUrl(Context context) {
		return getUrl(context.getApplicationContext()) + "ncag/";
	}

	public static String getVGPUrlLocal(Context context) {
		return "http://203.0.113.72:29999/cag/";
	}

	public static String getWorkNewFileUrl(Context context, String fileUrl) {
		return getNewFileUrl(context.getApplicationContext(), fileUrl);
	}

	public static void setFileUrlPath(Context context, String newFileUrlPath) {
		ACache cache = ACache.get(context.getApplicationContext());
		// Empty values and values without http are ignored, so the previous newFileUrl stays in
		// place.
		if (!StringUtils.isEmpty(newFileUrlPath)
				&& newFileUrlPath.contains("http")) {
			cache.put("newFileUrl", newFileUrlPath);
		}
	}
}
