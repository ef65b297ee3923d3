package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;

/**
 * Small per-user settings and reports shared by many screens: the usage log, the VoIP
 * registration and meeting size, whether the number is a Jiangsu one, the tab last clicked, the
 * app FTP server and the T9 form of a spelling. Values are kept per login number.
 */
public class CommonReq {

    /** Server function codes: usage report, VoIP permission, number region check. */
    static final String CODE_LOG = "6015";
    static final String CODE_VOIP = "2301";
    static final String CODE_REGION = "6016";

    /** Meeting size when the server names none. */
    static final int DEFAULT_MEETING_LIMIT = 8;

    private static final String T9 = "22233344455566677778889999";

    private static CommonReq instance;

    private final Context context;

    private CommonReq(Context context) {
        this.context = context;
    }

    /** The shared instance; any context (or null) will do. */
    public static synchronized CommonReq getInstance(Context context) {
        if (instance == null) {
            instance = new CommonReq(VWeChatApplication.getApplication());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(CommonReq.class.getName()), Context.MODE_PRIVATE);
    }

    private String key(String name) {
        return LoginUtil.getLN() + "_" + name;
    }

    /** Reports the use of a feature (by its log code) to the server, in the background. */
    public void reqLogIntf(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("telNum", LoginUtil.getLN());
                map.put("userId", LoginUtil.getMemberID());
                map.put("module", "LOG");
                map.put("operation", code);
                map.put("isSuccess", "1");
                map.put("remark", "");
                HttpUtil.getInstance().requestNormal(map, CODE_LOG);
            }
        }).start();
    }

    /** Whether the user may use VoIP calls and meetings. */
    public boolean isRegistDHHY() {
        return prefs().getBoolean(key("regDHHY"), false);
    }

    public void putIsRegisteDHHY(boolean registered) {
        prefs().edit().putBoolean(key("regDHHY"), registered).apply();
    }

    /** Asks the server for the VoIP permission and the meeting size, in the background. */
    public void requestRegVoip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = bodyOf(HttpUtil.getInstance().requestNormal(new HashMap<String, String>(), CODE_VOIP));
                if (body == null) {
                    return;
                }
                putIsRegisteDHHY(true);
                if (body.containsKey("meetingLimit")) {
                    prefs().edit().putInt(key("meetingLimit"), body.getIntValue("meetingLimit")).apply();
                }
            }
        }).start();
    }

    /** Most members a VoIP meeting may have. */
    public int getMeetingLimit() {
        return prefs().getInt(key("meetingLimit"), DEFAULT_MEETING_LIMIT);
    }

    public boolean isJiangsuNum() {
        return prefs().getBoolean(key("jiangsu"), false);
    }

    /** Asks the server whether the login number is a Jiangsu number, in the background. */
    public void requestCheckIsJiangsuNum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("telNum", LoginUtil.getLN());
                JSONObject body = bodyOf(HttpUtil.getInstance().requestNormal(map, CODE_REGION));
                if (body != null) {
                    prefs().edit().putBoolean(key("jiangsu"), body.getBooleanValue("isJiangsu")).apply();
                }
            }
        }).start();
    }

    /** The body of a "0000" reply, or null. */
    static JSONObject bodyOf(String json) {
        try {
            JSONObject reply = JSON.parseObject(json);
            if (reply == null || !"0000".equals(reply.getString("response_code"))) {
                return null;
            }
            JSONObject body = JSON.parseObject(reply.getString("response_body"));
            return body == null ? new JSONObject() : body;
        } catch (Exception e) {
            return null;
        }
    }

    /** The screen the user last called from (each screen passes its own number). */
    public void putLastClick(int which) {
        prefs().edit().putInt("lastClick", which).apply();
    }

    public int getLastClick() {
        return prefs().getInt("lastClick", 0);
    }

    public void putFtpInfo(String ip, String port, String username, String password) {
        prefs().edit().putString("ftpIp", ip).putString("ftpPort", port)
                .putString("ftpUsername", username).putString("ftpPassword", password).apply();
    }

    public FtpInfo getFtpInfo() {
        SharedPreferences p = prefs();
        return new FtpInfo(p.getString("ftpIp", null), p.getString("ftpPort", null),
                p.getString("ftpUsername", null), p.getString("ftpPassword", null));
    }

    /** The phone-keypad digits of a spelling: letters become 2-9, other characters stay. */
    public String getT9String(char[] spelling) {
        StringBuilder sb = new StringBuilder(spelling.length);
        for (char c : spelling) {
            char lower = Character.toLowerCase(c);
            sb.append(lower >= 'a' && lower <= 'z' ? T9.charAt(lower - 'a') : c);
        }
        return sb.toString();
    }
}
