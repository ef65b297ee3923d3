/*
 * Sends platform API calls as JSON POST bodies built from a parameter map, all through one shared
 * client with 60-second connect and read timeouts. Each URL first goes through resolveUrl, which
 * swaps the default server prefix for a server stored in preferences. Each request also gets a
 * fresh trace ID header, and is handed to the client's enqueue together with the caller's
 * callback.
 */
package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.okhttp.Callback;
import com.chinamobile.ysx.okhttp.OkHttpClient;
import com.chinamobile.ysx.okhttp.Request;
import com.chinamobile.ysx.okhttp.RequestBody;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 云视讯平台接口请求：参数以JSON提交，每个请求带唯一的 traceid 头。
 * 平台地址 https://api.meeting.example 可由偏好设置 "YSX_SERVER_URL" 改写。
 */
public class OkHttpManage {
    public static final String DEFAULT_SERVER = "https://api.meeting.example";
    private static final OkHttpManage INSTANCE = new OkHttpManage();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static OkHttpManage getInstance() {
        return INSTANCE;
    }

    /** 把默认平台地址换成设置中的地址 */
    public static String resolveUrl(String url) {
        String server = PreferenceUtil.getStringValue("YSX_SERVER_URL", null);
        // Only URLs that begin with the default server are rewritten. For example, with a stored
        // server S, DEFAULT_SERVER + "/v1/login" becomes S + "/v1/login"; any other URL, or any
        // URL when no server is stored, is returned unchanged.
        if (server != null && url.startsWith(DEFAULT_SERVER)) {
            return server + url.substring(DEFAULT_SERVER.length());
        }
        return url;
    }

    public void baseHttpRequest(String url, Map<String, Object> params, Callback callback) {
        JSONObject body = new JSONObject(params);
        Request request = new Request.Builder()
                .url(resolveUrl(url))
                .header("traceid", UUID.randomUUID().toString().replace("-", ""))
                .post(RequestBody.create("application/json; charset=utf-8", body.toString()))
                .build();
        client.newCall(request).enqueue(callback);
    }
}
