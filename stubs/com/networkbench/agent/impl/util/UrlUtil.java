// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** The host of a URL, or "" when it can't be parsed. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException | NullPointerException e) {
            return "";
        }
    }

    /** The port of a URL, its scheme's default port when it names none, or -1 when it can't be parsed. */
    public static int getPort(String url) {
        try {
            URL parsed = new URL(url);
            return parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
        } catch (MalformedURLException | NullPointerException e) {
            return -1;
        }
    }
}
