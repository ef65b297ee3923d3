/*
 * Installs itself as the default uncaught-exception handler. For each crash it logs the full stack
 * trace under the tag "crash", then passes the exception on to the handler that was installed
 * before it.
 */
package com.chinamobile.ysx.utils;

import android.content.Context;

import com.chinamobile.ysx.utils.logging.Logcat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常记录：写入日志后交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The identity check stops a second init call from recording this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        Logcat.e("crash", sw.toString());
        // If there was no earlier handler, the crash is only logged and nothing else happens.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
