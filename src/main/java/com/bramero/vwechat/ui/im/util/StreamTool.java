package com.bramero.vwechat.ui.im.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Reads one line of the file server's reply: up to "\n" or "\r\n" (which are dropped) or the end
 * of the stream, as UTF-8; null when the stream ended at once.
 */
public class StreamTool {

    public static String readLine(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            if (c == '\r') {
                int next = in.read();
                if (next != '\n' && next != -1) {
                    in.unread(next);
                }
                break;
            }
            line.write(c);
            c = in.read();
        }
        return line.toString("UTF-8");
    }
}
