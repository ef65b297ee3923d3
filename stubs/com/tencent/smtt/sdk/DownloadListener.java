// Stand-in for Tencent X5's com.tencent.smtt.sdk.DownloadListener (browser engine, not served);
// X5's WebView hands on Android's android.webkit.DownloadListener calls to it.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
