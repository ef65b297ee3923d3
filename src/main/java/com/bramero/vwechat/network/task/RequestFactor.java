package com.bramero.vwechat.network.task;

import android.os.Handler;
import android.os.Looper;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends an encrypted request to the server in the background and hands the reply to the listener
 * on the main thread (ResponseUtils: "0000" gives onSuccess with the body, anything else onFailed).
 */
public class RequestFactor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param listener gets the result; may be null
     * @param params   the request object, sent as JSON
     * @param code     the server function code, e.g. "2601"
     */
    public static void request(final IRequestListener listener, final Object params, final String code) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String json = HttpUtil.getInstance().requestAES(params, code);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseUtils.dispatchResponse(listener, json);
                    }
                });
            }
        });
    }
}
