package cn.zendarel.shanpao.pedometerlib.utils;

import java.util.Calendar;

/**
 * 功能: 日期工具类
 */
public class DateUtil {

    /** Midnight at the start of today, in local time. */
    public static long getTodayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
