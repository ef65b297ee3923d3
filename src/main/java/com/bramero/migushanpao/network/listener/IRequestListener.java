package com.bramero.migushanpao.network.listener;

/**
 * Result of a step server request, on the request's thread: the reply body (a fastjson JSONObject
 * or JSONArray) on success, a message on failure.
 */
public interface IRequestListener {
    void onSuccess(Object object);

    void onFailed(Object object);
}
