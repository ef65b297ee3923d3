// Stand-in for Tencent X5's SslErrorHandler (browser engine, not served); X5's WebView hands it
// on to Android's android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
