/*
 * Builds URL-encoded form bodies through okhttp3's FormBody.Builder and wraps the result as this
 * package's RequestBody.
 */
package com.chinamobile.ysx.okhttp;

/**
 * 表单请求体。
 */
public class FormBody extends RequestBody {
    FormBody(okhttp3.FormBody delegate) {
        super(delegate);
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        /**
         * Fields are encoded in the order in which they are added.
         */
        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(builder.build());
        }
    }
}
