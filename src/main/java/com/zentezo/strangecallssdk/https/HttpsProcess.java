package com.zentezo.strangecallssdk.https;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 发送请求体并返回应答文本（HTTPS 通道，使用系统证书校验）.
 */
public class HttpsProcess {

	/**
	 * @param isJson 为 true 时按 application/json 发送
	 */
	public String send(String url, String body, boolean isJson) throws Exception {
		return HttpProcess.post((HttpURLConnection) new URL(url).openConnection(), body,
				isJson ? "application/json" : "application/x-www-form-urlencoded");
	}
}
