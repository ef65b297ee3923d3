/*
 * Sends one request over ChatConnection and blocks the calling thread until a reply lands in the
 * shared response field, the 30-second timeout passes or the network drops. The outcome is
 * reported through ResponseCallback. Replies arrive from elsewhere through setResponse, and
 * sendRequest polls for them every 500 ms. The singleton has a single response slot, so a reply
 * carrying another request ID is cleared and reported as error 3.
 */
package com.bramero.vwechat.netty.common;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.rennodor.utils.NetworkUtils;

public class ReqServerBack {
    private static volatile ReqServerBack instance;

    /**
     * volatile so a reply set on another thread is seen by the polling loop.
     */
    public volatile VWTProtocol.Response response = null;

    public final long timeout;

    public VWTProtocol.Response getResponse() {
        return response;
    }

    public void setResponse(VWTProtocol.Response response) {
        this.response = response;
    }

    private Context context;

    private ReqServerBack(Context context) {
        timeout = 30 * 1000; // 30秒超时
        // 注意：这里使用 Application 的 Context，避免内存泄漏
        this.context = context.getApplicationContext();
    }

    public static ReqServerBack getInstance(Context context) {
        // Logs the caller's class at error level on every call.
        Log.e("ReqServerBack", context.getClass().getName());
        // Double-checked locking on the volatile field; the context passed on later calls is
        // ignored.
        if (instance == null) {
            synchronized (ReqServerBack.class) {
                if (instance == null) {
                    instance = new ReqServerBack(context);
                }
            }
        }
        return instance;
    }

    public void sendRequest(String requestId, VWTProtocol.Packet.Head head, ByteString body, ResponseCallback callback) {

        // Clears any earlier reply before sending, so it cannot be taken for this request's reply.
        setResponse(null);

        ChatConnection.getInstance().sendRequestWithContext(context.getApplicationContext(), head, body);

        long startTime = System.currentTimeMillis();


        while (true) {

            // Error codes used here: 1 no network, 2 timeout, 3 reply for a different request ID.
            if (System.currentTimeMillis() - startTime > timeout) {
                callback.onError(2);
                break;
            }

            if (getResponse() != null) {
                if (requestId.equals(getResponse().getRequestId())) {
                    VWTProtocol.Response response = getResponse();
                    setResponse(null);
                    callback.onResponse(response);
                } else {
                    setResponse(null);
                    callback.onError(3);
                }
                break;
            }

            // Checked after the response, so a reply that has already arrived wins over a dropped
            // network.
            boolean isNetworkAvailable = NetworkUtils.isConnected(context);

            if (!isNetworkAvailable) {
                callback.onError(1);
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

        }

    }

    public interface ResponseCallback {
        void onResponse(VWTProtocol.Response response);
        void onError(int errorCode);
    }
}
