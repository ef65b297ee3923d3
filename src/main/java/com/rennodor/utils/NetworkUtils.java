package com.rennodor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络工具库。
 *
 * <p>
 * 用于查询网络状态和前往系统网络 设置。
 * </p>
 *
 * 需要的权限： android.permission.ACCESS_NETWORK_STATE
 * android.permission.ACCESS_WIFI_STATE android.permission.CHANGE_WIFI_STATE (可选)
 */
public class NetworkUtils {

    /** 未知网络 */
    public static final String NETWORK_NAME_UNKNOWN = "unknown";

    /** 2G 移动网络 */
    public static final String NETWORK_NAME_2_G = "2G";

    /** 3G 移动网络 */
    public static final String NETWORK_NAME_3_G = "3G";

    /** 4G 移动网络 */
    public static final String NETWORK_NAME_4_G = "4G";

    /** WIFI 连接 */
    public static final String NETWORK_NAME_WIFI = "WIFI";

    /** 无网络连接 */
    public static final String NETWORK_NAME_NONE = "none";

    /**
     * Network type is unknown
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    /**
     * 2G 移动网络类别
     */
    public static final int NETWORK_CLASS_2_G = 1;

    /**
     * 3G 移动网络类别
     */
    public static final int NETWORK_CLASS_3_G = 2;

    /**
     * 4G 移动网络类别
     */
    public static final int NETWORK_CLASS_4_G = 3;

    

    /**
     * Matched next to TelephonyManager.NETWORK_TYPE_LTE in getMobileNetworkClass, so both count as
     * 4G.
     */
    public static final int NETWORK_TYPE_LTE_CA = 19;

    /** 禁止实例化 */
    private NetworkUtils() {

    }

    /**
     * 获取连接管理器
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 null；否则，返回连接管理器
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // Returns null rather than throwing; the helpers below rely on this to turn a null context
        // into their fallback value.
        if (null == context)
            return null;
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns a constant indicating the state of the device data connection.
     * 获取设备移动数据连接状态
     * 
     * @see TelephonyManager#getDataState()
     * @param context
     *            上下文
     * @return 如果电话管理器无效，返回 0；否则，返回 getDataState() 的结果
     */
    public static int getDataState(Context context) {
        TelephonyManager tm = getTelephonyManager(context);

        // 0 equals TelephonyManager.DATA_DISCONNECTED, so a null context reads the same as a
        // disconnected data link.
        if (null == tm)
            return 0;

        return tm.getDataState();
    }

    /**
     * 获取手机网络类型
     * 
     * @param context
     *            上下文
     * @return 当前手机网络网络类型
     */
    public static int getMobileNetworkClass(Context context) {
        TelephonyManager tm = NetworkUtils.getTelephonyManager(context);
        if (null == tm)
            return NETWORK_CLASS_UNKNOWN;
        // Reads the radio's network type, not the active connection, so a class is reported even
        // while traffic goes over WIFI. Any code not listed falls to unknown.
        switch (tm.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return NETWORK_CLASS_2_G;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return NETWORK_CLASS_3_G;
        case TelephonyManager.NETWORK_TYPE_LTE:
        case NETWORK_TYPE_LTE_CA:
        case TelephonyManager.NETWORK_TYPE_IWLAN:
            return NETWORK_CLASS_4_G;
        default:
            return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * 获取移动网络名称
     * 
     * @param context
     *            上下文
     * @return 当前移动网络名称
     */
    public static String getMobileNetworkName(Context context) {
        String name = NETWORK_NAME_UNKNOWN;

        // There is no default branch: NETWORK_CLASS_UNKNOWN and any other value keep the initial
        // "unknown" name.
        switch (getMobileNetworkClass(context)) {
        case NETWORK_CLASS_2_G:
            name = NETWORK_NAME_2_G;
            break;

        case NETWORK_CLASS_3_G:
            name = NETWORK_NAME_3_G;
            break;

        case NETWORK_CLASS_4_G:
            name = NETWORK_NAME_4_G;
            break;
        }

        return name;
    }

    /**
     * 获取移动网络类型
     * 
     * @param context
     *            上下文
     * @return 移动网络类型
     * @see TelephonyManager#getNetworkType()
     */
    public static int getMobileNetworkType(Context context) {
        // 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, returned when context is null.
        int type = 0;
        TelephonyManager tm = NetworkUtils.getTelephonyManager(context);

        if (null != tm)
            type = tm.getNetworkType();

        return type;
    }

    /**
     * 获取当前有效的网络信息 此方法仅在 SDK >= 23 版本才返回正确的值，其它版本均返回 null
     * 
     * @param context
     *            上下文
     * @return 如果版本小于 6.0 以下或连接管理器无效，返回 null；否则，返回有效的网络信息
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Network getNetwork(Context context) {
        // @TargetApi only silences lint; this runtime check is what keeps getActiveNetwork() from
        // being called on releases that lack it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;

        ConnectivityManager cm = getConnectivityManager(context);

        if (null == cm)
            return null;

        return cm.getActiveNetwork();
    }

    /**
     * 获取默认网络信息
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 null；否则，返回默认的网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (null == context)
            return null;

        ConnectivityManager cm = getConnectivityManager(context);

        if (null == cm)
            return null;

        // Null when no network is active, which the callers below treat as not connected.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 获取默认网络名称
     * 
     * @param context
     *            上下文
     * @return <ul>
     *         <li>{@link NetworkUtils#NETWORK_NAME_NONE}：无网络连接</li>
     *         <li>{@link NetworkUtils#NETWORK_NAME_WIFI}：当前为 WIFI 网络</li>
     *         <li>{@link #getMobileNetworkName(Context)}：返回移动网络名称</li>
     *         </ul>
     */
    public static String getNetworkName(Context context) {
        // Order matters: the connection check comes first so a disconnected device yields "none"
        // and never a mobile class read from the radio. Each helper queries the manager again, so
        // the state may change between these calls.
        if (!isConnected(context))
            return NETWORK_NAME_NONE;

        if (isWifi(context))
            return NETWORK_NAME_WIFI;

        return getMobileNetworkName(context);
    }

    /**
     * 获取默认网络类型
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 -1；否则，返回当前的网络类型
     */
    public static int getNetworkType(Context context) {
        // -1 is used because 0 is ConnectivityManager.TYPE_MOBILE; returning 0 would make isMobile
        // report true with no network.
        int type = -1;

        NetworkInfo ni = getNetworkInfo(context);

        if (null == ni)
            return type;

        type = ni.getType();

        return type;
    }

    /**
     * 获取网络类型名称
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回空字符串；否则，返回网络类型名称描述
     * @see NetworkInfo#getTypeName()
     */
    public static String getNetworkTypeName(Context context) {
        // Empty string, not null, when there is no context or no active network.
        String name = "";

        NetworkInfo ni = getNetworkInfo(context);

        if (null == ni)
            return name;

        name = ni.getTypeName();

        return name;
    }

    /**
     * 获取电话管理器
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 null；否则，返回电话管理器
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (null == context)
            return null;

        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取 WIFI 管理器
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 null；否则，返回 WIFI 管理器
     */
    public static WifiManager getWifiManager(Context context) {
        if (null == context)
            return null;

        // Taken from the application context so the manager does not hold on to an Activity passed
        // in.
        Context appContext = context.getApplicationContext();
        return (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取 WIFI 的状态
     * 
     * @param context
     *            上下文
     * @return 如果 context 为 null，返回 {@link WifiManager#WIFI_STATE_UNKNOWN}；否则，返回 WIFI
     *         状态
     */
    public static int getWifiState(Context context) {
        WifiManager wm = getWifiManager(context);

        if (null == wm)
            return WifiManager.WIFI_STATE_UNKNOWN;

        return wm.getWifiState();
    }

    /**
     * 前往飞行模式
     * 
     * @param context
     *            上下文
     */
    public static void goAirplaneSettings(Context context) {
        if (null == context)
            return;

        // Exceptions are only logged and the caller gets no signal. These include
        // ActivityNotFoundException when no screen handles the action, and the error raised when a
        // non-Activity context starts an activity without FLAG_ACTIVITY_NEW_TASK.
        try {
            Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前往漫游数据
     * 
     * @param context
     *            上下文
     */
    public static void goDataRoamingSettings(Context context) {
        if (null == context)
            return;

        // Same handling as goAirplaneSettings: a failed start is only logged.
        try {
            Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前往服务提供商设置
     * 
     * @param context
     *            上下文
     */
    public static void goNetworkOperatorSettings(Context context) {
        if (null == context)
            return;

        try {
            Intent i = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前往系统设置
     * 
     * @param context
     *            上下文
     */
    public static void goSettings(Context context) {
        if (null == context)
            return;

        try {
            Intent i = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前往 WIFI 设置
     * 
     * @param context
     *            上下文
     */
    public static void goWifiSettings(Context context) {
        if (null == context)
            return;

        try {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前往无线设置
     * 
     * @param context
     *            上下文
     */
    public static void goWirelessSettings(Context context) {
        if (null == context)
            return;

        try {
            Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前网络是否可用
     * 
     * @param context
     *            上下文
     * @return 当网络可用时返回 true，否则返回 false
     * @see NetworkInfo#isAvailable()
     */
    public static boolean isAvailable(Context context) {
        boolean yes = false;

        // False both when there is no active network and when the network reports unavailable.
        NetworkInfo ni = getNetworkInfo(context);

        if (null != ni)
            yes = ni.isAvailable();

        return yes;
    }

    /**
     * 判断当前网络是否已连接
     * 
     * @param context
     *            上下文
     * @return 当网络已连接时返回 true，否则返回 false
     * @see NetworkInfo#isConnected()
     */
    public static boolean isConnected(Context context) {
        boolean yes = false;

        NetworkInfo ni = getNetworkInfo(context);

        if (null != ni)
            yes = ni.isConnected();

        return yes;
    }

    /**
     * 判断当前网络是否已连接或正在连接
     * 
     * @param context
     *            上下文
     * @return 当网络已连接或正在连接时返回 true，否则返回 false
     * @see NetworkInfo#isConnectedOrConnecting()
     */
    public static boolean isConnectedOrConnecting(Context context) {
        boolean yes = false;

        NetworkInfo ni = getNetworkInfo(context);

        if (null != ni)
            yes = ni.isConnectedOrConnecting();

        return yes;
    }

    /**
     * 判断当前网络是否移动网络
     * 
     * @param context
     *            上下文
     * @return 如果网络是移动网络，返回 true；否则，返回 false
     */
    public static boolean isMobile(Context context) {
        boolean mobile = false;

        // With no active network getNetworkType returns -1, which matches no case, so the result
        // is false.
        switch (getNetworkType(context)) {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
            mobile = true;
            break;
        }

        return mobile;
    }

    /**
     * 判断当前网络是否 WIFI 网络
     * 
     * @param context
     *            上下文
     * @return 如果网络是 WIFI 网络，返回 true；否则，返回 false
     */
    public static boolean isWifi(Context context) {
        // False when there is no active network, since -1 never equals TYPE_WIFI.
        return ConnectivityManager.TYPE_WIFI == getNetworkType(context);
    }

    /**
     * 判断 WIFI 模块是否启用
     * 
     * @param context
     *            上下文
     * @return 如果 WIFI 模块已启用，返回 true；否则，返回 false
     * @see WifiManager#isWifiEnabled()
     */
    public static boolean isWifiEnabled(Context context) {
        boolean yes = false;

        WifiManager manager = getWifiManager(context);

        if (null != manager)
            yes = manager.isWifiEnabled();

        return yes;
    }

    /**
     * 设置 WIFI 模块是否启用
     * 
     * @param context
     *            上下文
     * @param enabled
     *            是否启用
     * @return 如果 context 不为 null 且设置启用状态，则返回 true；否则，返回 false
     * @see WifiManager#setWifiEnabled(boolean)
     * @see WifiManager#isWifiEnabled()
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        boolean success = false;

        WifiManager wm = getWifiManager(context);

        // Result is the manager's own return value; it is false both when the call is refused and
        // when context is null.
        if (null != wm)
            success = wm.setWifiEnabled(enabled);

        return success;
    }

}
