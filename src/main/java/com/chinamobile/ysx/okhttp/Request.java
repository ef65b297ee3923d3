/*
 * Wraps an okhttp3 request; the package-private delegate is what OkHttpClient.newCall hands to
 * okhttp3.
 */
package com.chinamobile.ysx.okhttp;

/**
 * HTTP请求。
 */
public class Request {
    final okhttp3.Request delegate;

    Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    public String header(String name) {
        // Returns null when the header is absent, as okhttp3 does.
        return delegate.header(name);
    }

    public String url() {
        return delegate.url().toString();
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        /**
         * Replaces any earlier value for the same name instead of adding a second one.
         */
        public Builder header(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            builder.post(body.delegate);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
