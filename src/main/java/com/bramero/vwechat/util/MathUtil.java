/*
 * Small numeric helpers: a formatter that turns a byte count into readable text, and a
 * case-insensitive substring counter.
 */
package com.bramero.vwechat.util;

public class MathUtil {


    /**
     * 将字节大小转为带单位字符串
     *
     * @param size
     * @return 返回字符串例如： 1.1 GB, 511 B
     */
    public static String formatFileSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.1f GB", size / (1024 * 1024 * 1024.0f));
        } else if (size >= 1024 * 1024) {
            float num = size / (1024 * 1024.0f);
            // Values above 100 drop the decimal, so 150 MB prints "150 MB" and 1.5 MB prints "1.5
            // MB"; GB always keeps one decimal.
            String format = num > 100 ? "%.0f MB" : "%.1f MB";
            return String.format(format, num);
        } else if (size >= 1024) {
            float num = size / 1024.0f;
            String format = num > 100 ? "%.0f KB" : "%.1f KB";
            return String.format(format, num);
        } else {
            return String.format("%d B", size);
        }
    }


    public static int countOccurrences(String source, String target) {  //参数source 源字符串， 参数target 目标要查询的字符
        int count = 0;  //计数器
        // Windows overlap, so "aaa" contains "aa" twice; an empty target matches at every index,
        // giving length + 1.
        for (int i = 0; i <= source.length() - target.length(); i++) {  //逐个位置截取与目标等长的子串进行比较（忽略大小写）
            String sub = source.substring(i, target.length() + i);
            if (sub.equalsIgnoreCase(target)) {
                count++;
            }
        }
        return count;
    }
}
