/*
 * Holds constants shared across the SDK: a log tag, a SharedPreferences file name and its keys,
 * intent action strings, the SDK version name and code, save status codes, the local storage
 * interval, and the brand substring used by DeviceUtil.isSamsung.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

/**
 * 功能: 数据常量维护
 */

public class StepConstant {

    public static final String DEBUG_TAG = "===StepServiceSDKDebug===";

    public static final String SP_NAME = "pedometer_sdk";

    public static final String ACTION_STEP_START = "cn.zendarel.shanpao.pedometer.service.intent.action.START";

    public static final String ACTION_STEP_SENSOR_CHANGE = "cn.zendarel.shanpao.pedometer.sensertype.change";

    public static final String SDK_VERSION_NAME = "1.0.1";

    public static final int SDK_VERSION_CODE = 2;

    /**
     * The three save status codes are distinct ints from 0 to 2, and code comparing them depends
     * on these exact values.
     */
    public static final int SAVE_STATUS_NO = 0; //不需要保存

    public static final int SAVE_STATUS_CROSS_DAY = 1; //跨天

    public static final int SAVE_STATUS_NORMAL = 2; //正常保存

    /**
     * 5 × 60 × 1000 gives 300000 ms, which is five minutes; the int product fits before widening
     * to long.
     */
    public static final long CONS_STEP_DATA_STORAGE_TIME_INTERVAL = 5 * 60 * 1000;//本地库步数流存储间隔时间

    /**
     * Lowercase on purpose, because DeviceUtil.isSamsung lowercases the brand before searching for
     * this text.
     */
    public static final String BRAND_SAM_SUNG = "samsung";

    public final static String   SYNC_PERIOD                   = "sync_period"; //同步频率
    public final static String   GUEST_ID                      = "guest_id"; //访客ID

    public final static String   SDK_CHANNEL_NO                = "40257739334"; //渠道号

    public final static String   APP_KEY                       = "app_key"; //appkey
    public final static String   SENSOR_TYPE                   = "sensor_type"; //选择的传感器模式

    public static final String IS_FROM_ACT = "is_from_act";

    public static final String USER_UN_LOGIN_IDENTITY = "";

}
