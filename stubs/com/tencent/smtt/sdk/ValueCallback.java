// Stand-in for Tencent X5's com.tencent.smtt.sdk.ValueCallback (browser engine, not served), the
// counterpart of android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
