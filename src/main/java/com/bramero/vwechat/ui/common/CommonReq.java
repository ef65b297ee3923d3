package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

/**
 * Small per-user settings the screens share: the FTP server, whether the phone-meeting (VoIP)
 * service is registered, whether the number is a Jiangsu number, the meeting size limit and the
 * last tab clicked; plus the T9 key string of a spelling and the usage log of entries
 * (reqLogIntf).
 */
public class CommonReq {
    private static CommonReq instance;
    private final Context context;
    private final SharedPreferences prefs;

    private CommonReq(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_req", Context.MODE_PRIVATE);
    }

    /** A null context stands for the application. */
    public static synchronized CommonReq getInstance(Context context) {
        if (instance == null) {
            instance = new CommonReq(context == null ? VWeChatApplication.getApplication() : context.getApplicationContext());
        }
        return instance;
    }

    public void putFtpInfo(String ip, String port, String username, String password) {
        prefs.edit().putString("ftpIp", ip).putString("ftpPort", port).putString("ftpUsername", username)
                .putString("ftpPassword", password).apply();
    }

    /** Null until putFtpInfo stored a server. */
    public FtpInfo getFtpInfo() {
        String ip = prefs.getString("ftpIp", null);
        if (ip == null) {
            return null;
        }
        return new FtpInfo(ip, prefs.getString("ftpPort", ""), prefs.getString("ftpUsername", ""),
                prefs.getString("ftpPassword", ""));
    }

    public boolean isRegistDHHY() {
        return prefs.getBoolean("registDHHY", false);
    }

    public void putIsRegisteDHHY(boolean registered) {
        prefs.edit().putBoolean("registDHHY", registered).apply();
    }

    /**
     * Asks the server (2301, as the other VoIP checks do) whether this user may use the phone
     * meeting service, in the background; its 0000 is stored as registered.
     */
    public void requestRegVoip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpUtil.getInstance().requestNormal(new HashMap<String, Object>(), "2301");
                JSONObject json = StringUtils.isEmpty(reply) ? null : JSON.parseObject(reply);
                if (json != null && "0000".equals(json.getString("response_code"))) {
                    putIsRegisteDHHY(true);
                }
                LogFileUtil.getInstance().writeUserLog("requestRegVoip: registered=" + isRegistDHHY());
            }
        }).start();
    }

    public boolean isJiangsuNum() {
        return prefs.getBoolean("jiangsuNum", false);
    }

    /**
     * Would ask the server whether the login number belongs to Jiangsu; no request of the app's
     * tells it, so the stored flag stands.
     */
    public void requestCheckIsJiangsuNum() {
        LogFileUtil.getInstance().writeUserLog("requestCheckIsJiangsuNum: jiangsu=" + isJiangsuNum());
    }

    /** Most members a phone meeting may have (the app's telephone_meeting_members_limitnum). */
    public int getMeetingLimit() {
        return Integer.parseInt(context.getString(R.string.telephone_meeting_members_limitnum));
    }

    public void putLastClick(int tab) {
        prefs.edit().putInt("lastClick", tab).apply();
    }

    public int getLastClick() {
        return prefs.getInt("lastClick", 0);
    }

    /** Counts a use of the entry with the given code and writes it to the user log. */
    public void reqLogIntf(String code) {
        int count = prefs.getInt("intf_" + code, 0) + 1;
        prefs.edit().putInt("intf_" + code, count).apply();
        LogFileUtil.getInstance().writeUserLog("intf " + code + " #" + count);
    }

    /** The phone keypad digits of a spelling: "zhang" gives "94264"; other characters stay. */
    public String getT9String(char[] spelling) {
        StringBuilder sb = new StringBuilder();
        for (char c : spelling) {
            sb.append(t9(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    private static char t9(char c) {
        if (c < 'a' || c > 'z') return c;
        if (c <= 'c') return '2';
        if (c <= 'f') return '3';
        if (c <= 'i') return '4';
        if (c <= 'l') return '5';
        if (c <= 'o') return '6';
        if (c <= 's') return '7';
        if (c <= 'v') return '8';
        return '9';
    }
}
