/*
 * Wraps an okhttp3 call and passes this package's Request and Response wrappers to callers.
 */
package com.chinamobile.ysx.okhttp;

import java.io.IOException;

/**
 * 一次HTTP调用，交给okhttp3执行。
 */
public class Call {
    private final okhttp3.Call delegate;
    private final Request request;

    Call(okhttp3.Call delegate, Request request) {
        this.delegate = delegate;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }

    public void enqueue(final Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Both callbacks receive this wrapper, so they see the same Call that enqueue was
                // invoked on.
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The underlying response is closed in finally once onResponse returns or throws,
                // so its body must be read inside the callback and cannot be read afterwards.
                try {
                    callback.onResponse(Call.this, new Response(response));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        delegate.cancel();
    }
}
