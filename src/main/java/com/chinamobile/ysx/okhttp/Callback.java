/*
 * Mirrors okhttp3.Callback but hands over this package's Call and Response wrappers.
 */
package com.chinamobile.ysx.okhttp;

import java.io.IOException;

/**
 * 异步请求回调（SDK内置的OkHttp封装）。
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
