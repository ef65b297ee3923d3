// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the wrapped call is made and its result returned; nothing is measured.
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public final class NBSInstrumentationHttpClient {
    private NBSInstrumentationHttpClient() {
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
