/*
 * Writes debug messages to Log.d only while the static ENABLED flag is true, which is false by
 * default.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.util.Log;

public class PLog {
    private final static String TAG = "Plog";
    public static boolean ENABLED = false;

    public static void p(String msg) {
        if (ENABLED) {
            Log.d(TAG, msg);
        }
    }
}
