package com.bramero.library_tbs;

/**
 * Holds the host's WebListener, which the web container asks for everything outside the web
 * page. The host sets it once at start.
 */
public class WebInterfaceService {
    private static WebListener listener;

    public static void setListener(WebListener webListener) {
        listener = webListener;
    }

    public static WebListener getListener() {
        return listener;
    }
}
