// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** The form the agent stores plugin data in: Base64 of the UTF-8 text. */
public final class EncodeUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private EncodeUtil() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
    }
}
