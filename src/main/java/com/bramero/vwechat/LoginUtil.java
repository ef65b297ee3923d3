package com.bramero.vwechat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user. The login number is the ACache entry CURRENT_USER (written at login), the
 * companies of the login reply are kept as JSON under ENTERPRISE_LIST, and the company in use is
 * the corp id under ENTERPRISE_INFO. Member ids, corp ids and names come from those companies.
 */
public class LoginUtil {

    static final String KEY_USER = "CURRENT_USER";
    static final String KEY_ENTERPRISES = "ENTERPRISE_LIST";
    static final String KEY_CORP = "ENTERPRISE_INFO";
    private static final String KEY_PARAM1 = "LOGIN_PARAM1";
    private static final int CONN_NOTIFICATION_ID = 0x7f0c0001;
    private static final String CONN_CHANNEL_ID = "conn_state";

    private static boolean searchAll;

    private static ACache cache() {
        return ACache.get(VWeChatApplication.getApplication());
    }

    private static ACache cache(Context context) {
        return ACache.get(context);
    }

    /** The login number (the user's phone number), or "" when no one is logged in. */
    public static String getLN() {
        return getLN(VWeChatApplication.getApplication());
    }

    public static String getLN(Context context) {
        String ln = cache(context).getAsString(KEY_USER);
        return ln == null ? "" : ln;
    }

    /** The user's name in the company in use, or the login number when it has none. */
    public static String getLNName() {
        return getLNName(VWeChatApplication.getApplication());
    }

    public static String getLNName(Context context) {
        EnterpriseInfo info = getEnterpriseInfo();
        if (info != null && info.getMemberName() != null && info.getMemberName().length() > 0) {
            return info.getMemberName();
        }
        return getLN(context);
    }

    /** Stores the companies of a login reply and returns them; null returns the stored ones. */
    public static List<EnterpriseInfo> parseEnterpriseInfo(JSONArray companyList) {
        ACache cache = cache();
        if (companyList == null) {
            String json = cache.getAsString(KEY_ENTERPRISES);
            List<EnterpriseInfo> list = json == null ? null : JSON.parseArray(json, EnterpriseInfo.class);
            return list == null ? new ArrayList<EnterpriseInfo>() : list;
        }
        List<EnterpriseInfo> list = JSON.parseArray(companyList.toJSONString(), EnterpriseInfo.class);
        if (list == null) {
            list = new ArrayList<EnterpriseInfo>();
        }
        cache.put(KEY_ENTERPRISES, JSON.toJSONString(list));
        // The company in use stays when the user is still in it; otherwise the earliest joined one.
        if (find(list, cache.getAsString(KEY_CORP)) == null) {
            EnterpriseInfo first = earliest(list);
            if (first != null) {
                cache.put(KEY_CORP, first.getCorpId());
            } else {
                cache.remove(KEY_CORP);
            }
        }
        return list;
    }

    private static EnterpriseInfo find(List<EnterpriseInfo> list, String corpId) {
        if (corpId == null) {
            return null;
        }
        for (EnterpriseInfo info : list) {
            if (corpId.equals(info.getCorpId())) {
                return info;
            }
        }
        return null;
    }

    private static EnterpriseInfo earliest(List<EnterpriseInfo> list) {
        EnterpriseInfo result = null;
        for (EnterpriseInfo info : list) {
            if (result == null || compareTime(info.getActivateTime(), result.getActivateTime()) < 0) {
                result = info;
            }
        }
        return result;
    }

    /** Activation times are sortable strings (digits); an empty one sorts last. */
    private static int compareTime(String a, String b) {
        boolean emptyA = a == null || a.length() == 0;
        boolean emptyB = b == null || b.length() == 0;
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : (emptyA ? 1 : -1);
        }
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    /** The company last used, or null when none is stored. */
    public static EnterpriseInfo getLastEnterprise() {
        return find(parseEnterpriseInfo(null), cache().getAsString(KEY_CORP));
    }

    /** The company the user joined first. */
    public static EnterpriseInfo getEarliestActivationEnterprise() {
        return earliest(parseEnterpriseInfo(null));
    }

    /** The company in use. */
    public static EnterpriseInfo getEnterpriseInfo() {
        EnterpriseInfo info = getLastEnterprise();
        return info != null ? info : getEarliestActivationEnterprise();
    }

    public static String getCurrentCorpId(ACache cache) {
        return cache.getAsString(KEY_CORP);
    }

    /** The corp id of the company in use, or "". */
    public static String getCorpID() {
        EnterpriseInfo info = getEnterpriseInfo();
        return info == null || info.getCorpId() == null ? "" : info.getCorpId();
    }

    /** The user's member id in the company in use, or "". */
    public static String getMemberID() {
        EnterpriseInfo info = getEnterpriseInfo();
        return info == null || info.getMemberID() == null ? "" : info.getMemberID();
    }

    public static String getMemberID(Context context) {
        return getMemberID();
    }

    /** The user's member ids in all companies, joined by '#'. */
    public static String getAllMemberID() {
        StringBuilder sb = new StringBuilder();
        for (EnterpriseInfo info : parseEnterpriseInfo(null)) {
            if (sb.length() > 0) {
                sb.append('#');
            }
            sb.append(info.getMemberID());
        }
        return sb.toString();
    }

    /** The corp ids of all companies, joined by ','. */
    public static String getAllCorpID() {
        StringBuilder sb = new StringBuilder();
        for (EnterpriseInfo info : parseEnterpriseInfo(null)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(info.getCorpId());
        }
        return sb.toString();
    }

    /** The customer-service account of the company in use, or null. */
    public static String getCustomerID(Context context) {
        EnterpriseInfo info = getEnterpriseInfo();
        return info == null ? null : info.getCustomerId();
    }

    /** The user's role in a company (0 member, 3 leader, others administrators), 0 when unknown. */
    private static int roleIn(String corpId) {
        EnterpriseInfo info = find(parseEnterpriseInfo(null), corpId);
        return info == null ? 0 : info.getRoleAuth();
    }

    /** True when the user administers the company in use. */
    public static boolean checkSuperRoot() {
        EnterpriseInfo info = getEnterpriseInfo();
        return info != null && info.getInternetManager();
    }

    /**
     * Whether the user may see a member's contact details: 0 when allowed, 1 when the member is
     * hidden from the user. The user always sees himself; an administrator sees everyone except
     * members hidden from all (visitAuth 2); a plain member does not see leaders (roleAuth 3);
     * others do not see leaders hidden from all.
     */
    public static int getRuleInfo(String corpId, int roleAuth, int visitAuth, WeixinInfo info) {
        if (info != null && getLN().equals(info.getTelNum())) {
            return 0;
        }
        if (checkSuperRoot() && visitAuth != 2) {
            return 0;
        }
        boolean hidden = roleIn(corpId) == 0 ? roleAuth == 3 : roleAuth == 3 && visitAuth == 2;
        return hidden ? 1 : 0;
    }

    /** True when the company granted the permission of this key (request 6011). */
    public static boolean isHasQX(String key) {
        return VWeChatApplication.getInstance().corpMap.containsKey(key);
    }

    /** True when a user is logged in and belongs to a company. */
    public static boolean isWorkedUser(Context context) {
        String ln = cache(context).getAsString(KEY_USER);
        return ln != null && ln.length() > 0 && getEnterpriseInfo() != null;
    }

    public static boolean isNormal() {
        return isWorkedUser(VWeChatApplication.getApplication());
    }

    /** A member's avatar URL, or "" when none is known. */
    public static String getUserAvatar(String memberId) {
        if (memberId == null) {
            return "";
        }
        String url = VWeChatApplication.getInstance().avatarMap.get(memberId);
        if (url == null) {
            url = cache().getAsString(memberId + "_avatar");
            if (url != null) {
                VWeChatApplication.getInstance().avatarMap.put(memberId, url);
            }
        }
        return url == null ? "" : url;
    }

    public static String getUserAvatar() {
        return getUserAvatar(getMemberID());
    }

    public static void putUserAvatar(String memberId, String url) {
        if (memberId == null) {
            return;
        }
        if (url == null) {
            VWeChatApplication.getInstance().avatarMap.remove(memberId);
            cache().remove(memberId + "_avatar");
        } else {
            VWeChatApplication.getInstance().avatarMap.put(memberId, url);
            cache().put(memberId + "_avatar", url);
        }
    }

    /** Stores the user's new avatar for the company in use. */
    public static void saveUserAvatar(String url) {
        putUserAvatar(getMemberID(), url);
    }

    /** Gives the user's new avatar to the user's members in all companies. */
    public static void updateUserAvatar(String url) {
        for (EnterpriseInfo info : parseEnterpriseInfo(null)) {
            putUserAvatar(info.getMemberID(), url);
        }
    }

    /** True when the user of this login number has no gesture password. */
    public static boolean isPasswordEmpty(String ln) {
        String pwd = cache().getAsString(ln + "_GesturesPwd");
        return pwd == null || pwd.length() == 0;
    }

    /** Sets the gesture password of this login number ("" clears it). */
    public static void resetPassWord(String ln, String pwd) {
        cache().put(ln + "_GesturesPwd", pwd);
    }

    /**
     * Asks for the gesture password when the user turned it on and set one. An unlock screen already
     * open (the launch's splash asked before the tabs opened over it) is brought to the front, not doubled.
     */
    public static void startGestures(Context context) {
        String ln = getLN(context);
        if (!"true".equals(cache(context).getAsString(ln + "_Gestures")) || isPasswordEmpty(ln)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.bramero.vwechat.ui.im.mypwd.GesturesInActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static boolean isSearchAll() {
        return searchAll;
    }

    /** Whether contact searches cover all the user's companies or only the one in use. */
    public static void putIsSearchAll(boolean all) {
        searchAll = all;
    }

    /** Whether the address book has news for the home screen. */
    public static boolean getParam1() {
        return "true".equals(cache().getAsString(KEY_PARAM1));
    }

    public static void saveParam1(boolean value) {
        cache().put(KEY_PARAM1, String.valueOf(value));
    }

    /** Turns HTML entities of a server text into plain characters. */
    public static String getTranscoding(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text).toString();
    }

    /** "WIFI", "2G", "3G", "4G", "5G" or "" when offline. */
    public static String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) VWeChatApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /** Shows the "not connected" notice of the chat connection. */
    public static void showNotConn(Context context) {
        showConnNotice(context, "未连接到服务器");
    }

    /** Shows that the chat connection is being made again. */
    public static void showIsConn() {
        showConnNotice(VWeChatApplication.getApplication(), "正在连接…");
    }

    public static void closeNotConn() {
        NotificationManager nm = (NotificationManager) VWeChatApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(CONN_NOTIFICATION_ID);
        }
    }

    @SuppressWarnings("deprecation")
    private static void showConnNotice(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CONN_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CONN_CHANNEL_ID);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        nm.notify(CONN_NOTIFICATION_ID, notification);
    }

    /** Tells the login screen to stop waiting and close. */
    public static void sendCloseLogin(Context context) {
        Intent intent = new Intent(Constant.LOGIN_BROAD);
        intent.putExtra("IS_CLOSE", true);
        context.sendBroadcast(intent);
    }

    /** Forgets the logged-in user: the login number and the companies. */
    public static void removeLoginInfo() {
        ACache cache = cache();
        cache.remove(KEY_USER);
        cache.remove(KEY_ENTERPRISES);
        cache.remove(KEY_CORP);
        cache.remove("login_time");
    }

    /** Forgets the member data kept in memory: avatars and the session. */
    public static void clearMemberInfo() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        app.avatarMap.clear();
        app.setSessionId(null);
    }

    /** Logs out without opening any screen. */
    public static void logoutQuiet() {
        closeNotConn();
        clearMemberInfo();
        removeLoginInfo();
    }

    /** Logs out and opens the login screen. */
    public static void logout() {
        logout(null, "true");
    }

    /** Logs out; "no" leaves opening the login screen to the caller. */
    public static void logout(String openLogin) {
        logout(null, "no".equals(openLogin) ? "false" : "true");
    }

    /** Logs out; when openLogin is "true" opens the login screen, which shows the message (isTiShi). */
    public static void logout(String message, String openLogin) {
        logoutQuiet();
        if ("true".equals(openLogin)) {
            Context context = VWeChatApplication.getApplication();
            Intent intent = new Intent();
            intent.setClassName(context, "com.bramero.vwechat.LoginActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (message != null) {
                intent.putExtra("isTiShi", message);
            }
            context.startActivity(intent);
        }
    }

    /** Ends the session before a forced update: the user must log in again afterwards. */
    public static void logoutConnection(Context context) {
        logoutQuiet();
    }
}
