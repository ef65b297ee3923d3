/*
 * Wraps an okhttp3 client. newCall passes the wrapped request's delegate to okhttp3 and keeps the
 * wrapper, so Call.request returns it.
 */
package com.chinamobile.ysx.okhttp;

import java.util.concurrent.TimeUnit;

/**
 * HTTP客户端，交给okhttp3。
 */
public class OkHttpClient {
    private final okhttp3.OkHttpClient delegate;

    public OkHttpClient() {
        // Uses okhttp3's default settings, including its default timeouts.
        this(new okhttp3.OkHttpClient());
    }

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate), request);
    }

    /**
     * This builder exposes only the connect and read timeouts; every other setting keeps okhttp3's
     * default.
     */
    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
