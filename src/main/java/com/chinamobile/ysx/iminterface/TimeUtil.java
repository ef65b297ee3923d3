/*
 * Parses invitation timestamps and decides whether a send time is recent enough to notify.
 */
package com.chinamobile.ysx.iminterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * IM邀请的时间处理：过期的邀请不再提示。
 */
public class TimeUtil {
    /** 邀请的有效期 */
    public static final long NOTIFY_WINDOW_MS = 60 * 1000L;

    /** "yyyy-MM-dd HH:mm:ss" 转为毫秒；无法解析时为0 */
    public static long formatTime(String time) {
        try {
            // A new formatter per call avoids sharing a SimpleDateFormat across threads; parsing
            // uses the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** 发送时间在有效期内才提示 */
    public static boolean isHuanxinImNotify(long sendTime) {
        // For example, a send time 90 s ago gives 90000, which exceeds 60000, so the result is
        // false; a failed parse that yields 0 is also false.
        return Math.abs(System.currentTimeMillis() - sendTime) <= NOTIFY_WINDOW_MS;
    }
}
