/*
 * Provides null-aware emptiness and equality checks, and masks sensitive values before JSON is
 * logged. filerStrObject parses the text and hands the object to filerObject. filerObject replaces
 * each top-level value whose key matches the sensitive list, ignoring case, and the object is then
 * written back to text. Text that isn't a JSON object comes back unchanged.
 */
package com.chinamobile.ysx.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 字符串工具：判空、比较，以及日志输出前遮蔽敏感字段。
 */
public class StringUtil {
    /** 日志中需要遮蔽的字段 */
    private static final String[] SENSITIVE_KEYS = {"Token", "Password", "Mobile", "Sign", "IMPwd", "Ticket"};

    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isSameString(String a, String b) {
        // Two nulls count as equal; null and any non-null string do not.
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /** 遮蔽对象第一层的敏感字段（就地修改） */
    public static void filerObject(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only top-level keys are checked, so values inside nested objects or arrays are left
            // as they are.
            if (isSensitive(key)) {
                try {
                    // optString turns non-string values into text first, so a numeric mobile
                    // number is masked too and stored back as a string.
                    object.put(key, mask(object.optString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 返回遮蔽了敏感字段的JSON文本；不是JSON对象时原样返回 */
    public static String filerStrObject(String str) {
        if (isEmptyOrNull(str)) {
            return str;
        }
        try {
            JSONObject object = new JSONObject(str);
            filerObject(object);
            return object.toString();
        } catch (JSONException e) {
            return str;
        }
    }

    private static boolean isSensitive(String key) {
        for (String s : SENSITIVE_KEYS) {
            if (s.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private static String mask(String value) {
        // Values of up to 4 characters become "****" in full; longer ones keep 2 characters at
        // each end, so "13800001234" becomes "13****34".
        if (value.length() <= 4) {
            return "****";
        }
        return value.substring(0, 2) + "****" + value.substring(value.length() - 2);
    }
}
