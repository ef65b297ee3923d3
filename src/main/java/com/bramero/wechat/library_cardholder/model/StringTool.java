package com.bramero.wechat.library_cardholder.model;

public class StringTool {

    /** Joins the values with a space; null or no values give "". */
    public static String arrToStr(String[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
