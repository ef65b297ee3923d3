/*
 * Wraps an okhttp3 response and exposes the status code, a success check and the body text.
 */
package com.chinamobile.ysx.okhttp;

import java.io.IOException;

/**
 * HTTP响应；响应体在回调结束前读取。
 */
public class Response {
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public int code() {
        return delegate.code();
    }

    public boolean isSuccessful() {
        return delegate.isSuccessful();
    }

    public Body body() {
        // Each call makes a new Body around the same underlying body, and okhttp3 lets that body
        // be read only once.
        return new Body(delegate.body());
    }

    public static class Body {
        private final okhttp3.ResponseBody delegate;

        Body(okhttp3.ResponseBody delegate) {
            this.delegate = delegate;
        }

        public String string() throws IOException {
            // A null body reads as an empty string.
            return delegate == null ? "" : delegate.string();
        }
    }
}
