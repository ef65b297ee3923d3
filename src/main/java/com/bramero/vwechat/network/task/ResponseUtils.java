/*
 * Converts a JSON reply string into a single call on an IRequestListener: onSuccess with the
 * parsed body for response code 0000, and onFailed otherwise.
 */
package com.bramero.vwechat.network.task;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.rennodor.utils.StringUtils;

/**
 *
 * 解析http请求返回给界面的数据
 */

public class ResponseUtils {

    /**
     * @param listener http请求监听
     * @param jsonString  返回的json数据
     */
    public static void dispatchResponse(IRequestListener listener,String jsonString){
        if (listener==null){
            return;
        }
        // Empty input, and any parse or listener exception below, both lead to onFailed with an
        // empty HttpResponse.
        if (StringUtils.isEmpty(jsonString)) {
            listener.onFailed(new HttpResponse());
            return;
        }
        try {
            HttpResponse response = JSON.parseObject(jsonString, HttpResponse.class);
            if ("0000".equals(response.getResponseCode())) {
                String body = response.getResponseBody();
                if (StringUtils.isNotEmpty(body)) {
                    // The body is itself parsed as JSON; an empty body gives onSuccess(null).
                    listener.onSuccess(JSON.parseObject(body));
                } else {
                    listener.onSuccess(null);
                }
            } else {
                listener.onFailed(response);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
            listener.onFailed(new HttpResponse());
        }
    }
}
