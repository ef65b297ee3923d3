/*
 * Answers device checks: whether the brand names the Samsung constant, and whether the step
 * counter and step detector sensor features are present.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.os.Build;

/**
 * 功能: 设备类型获取工具类
 */

public class DeviceUtil {

    /**
     * 获取手机品牌
     */
    private static String getPhoneBand() {
        return android.os.Build.BRAND;
    }

    public static boolean isSamsung() {

        // Lowercasing before the substring search lets any capitalisation of the brand match,
        // anywhere in the string.
        String brand = getPhoneBand().toLowerCase();

        return brand.indexOf(StepConstant.BRAND_SAM_SUNG) >= 0 ? true : false;
    }

    public static boolean isSupportStepCounterSensor(Context context) {

        if (context == null)
            return false;
        // The && stops at the API 19 check, so older systems return false without a package
        // manager query.
        boolean isSupportStepContSensor = Build.VERSION.SDK_INT >= 19 && context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter");

        return isSupportStepContSensor;
    }

    public static boolean isSupportStepDetectorSensor(Context context) {

        if (context == null)
            return false;
        boolean isSupportStepDeteSensor = Build.VERSION.SDK_INT >= 19 && context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepdetector");

        return isSupportStepDeteSensor;
    }

}
