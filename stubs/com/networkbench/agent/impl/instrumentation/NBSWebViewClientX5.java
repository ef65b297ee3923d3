// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the X5 web view client it
// instruments; it measures nothing and leaves every callback to the X5 WebViewClient.
package com.networkbench.agent.impl.instrumentation;

import com.tencent.smtt.sdk.WebViewClient;

public class NBSWebViewClientX5 extends WebViewClient {
}
