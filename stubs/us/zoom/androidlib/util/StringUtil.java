// Stand-in for the Zoom SDK's support library (us.zoom.androidlib, not served): string helpers.
package us.zoom.androidlib.util;

public class StringUtil {
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }
}
