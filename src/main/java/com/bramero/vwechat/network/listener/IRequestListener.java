package com.bramero.vwechat.network.listener;

/**
 * Result of a server request: onSuccess gets the parsed response body (a JSON object, or null),
 * onFailed gets the HttpResponse that carried the error code.
 */
public interface IRequestListener {

    void onSuccess(Object response);

    void onFailed(Object failedObj);
}
