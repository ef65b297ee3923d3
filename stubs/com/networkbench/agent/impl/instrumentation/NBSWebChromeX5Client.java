// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the X5 chrome client it
// instruments. Its page monitoring (a JavaScript bridge and monitor) is tracing, so it does nothing.
package com.networkbench.agent.impl.instrumentation;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class NBSWebChromeX5Client extends WebChromeClient {
    public static void addWebViewBridge(WebView webView) {
    }

    public static void initJSMonitorX5(WebView webView, int type) {
    }
}
