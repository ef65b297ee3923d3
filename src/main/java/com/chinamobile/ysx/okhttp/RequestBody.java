/*
 * Wraps an okhttp3 request body whose delegate Request.Builder.post reads.
 */
package com.chinamobile.ysx.okhttp;

/**
 * 请求体，交给okhttp3。
 */
public class RequestBody {
    final okhttp3.RequestBody delegate;

    RequestBody(okhttp3.RequestBody delegate) {
        this.delegate = delegate;
    }

    public static RequestBody create(String contentType, String content) {
        // A malformed content type parses to null, which leaves the body without a media type.
        return new RequestBody(okhttp3.RequestBody.create(okhttp3.MediaType.parse(contentType), content));
    }
}
