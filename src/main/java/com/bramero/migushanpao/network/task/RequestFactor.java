package com.bramero.migushanpao.network.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.utils.URLConnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the step functions of the host's gateway (URLConnect.getVGPUrl). Each request runs
 * on its own thread and posts {"function_code": code, "request_body": params as JSON}; the reply
 * is {"response_code": "0000" on success, "response_body": JSON}. The gateway's key exchange
 * (Constant.GET_CAG_KEY) is not used by this module, so the body travels as plain JSON.
 */
public class RequestFactor {
    public static final String SUCCESS_CODE = "0000";
    private static final int TIMEOUT = 15000;

    public static void requestAES(final IRequestListener listener, final Object params, final String functionCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object body;
                try {
                    body = request(params, functionCode);
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                    return;
                }
                listener.onSuccess(body);
            }
        }, "step-" + functionCode).start();
    }

    private static Object request(Object params, String functionCode) throws Exception {
        JSONObject envelope = new JSONObject();
        envelope.put("function_code", functionCode);
        envelope.put("request_body", JSON.toJSONString(params));
        HttpURLConnection conn = (HttpURLConnection) new URL(URLConnect.getVGPUrl(Constant.application)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(envelope.toJSONString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = JSON.parseObject(bytes.toString("UTF-8"));
            if (reply == null || !SUCCESS_CODE.equals(reply.getString(Constant.JSON_CODE))) {
                throw new Exception(reply == null ? "empty reply" : reply.getString(Constant.JSON_CODE));
            }
            Object body = reply.get(Constant.JSON_BODY);
            if (body instanceof String) {
                body = JSON.parse((String) body);
            }
            return body == null ? new JSONObject() : body;
        } finally {
            conn.disconnect();
        }
    }
}
