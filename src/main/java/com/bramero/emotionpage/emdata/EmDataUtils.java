package com.bramero.emotionpage.emdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.VWeChatApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local emoji data: the user's collected emojis (kept as JSON in preferences) and where emoji and
 * package pictures are stored once downloaded (".emoji" folder).
 */
public class EmDataUtils {
    private static final EmDataUtils instance = new EmDataUtils();

    public static EmDataUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return VWeChatApplication.getApplication().getSharedPreferences("emoji_collect", Context.MODE_PRIVATE);
    }

    public List<Emoji> getColEmjois() {
        String json = prefs().getString("list", "[]");
        List<Emoji> list = JSON.parseArray(json, Emoji.class);
        return list == null ? new ArrayList<Emoji>() : list;
    }

    public boolean isSaveColEmjoi(Emoji emoji) {
        return indexOf(getColEmjois(), emoji) >= 0;
    }

    /** Adds the emoji to the collection unless it is there already. */
    public void saveOneColEmjoi(Emoji emoji) {
        List<Emoji> list = getColEmjois();
        if (indexOf(list, emoji) < 0) {
            list.add(emoji);
            prefs().edit().putString("list", JSON.toJSONString(list)).apply();
        }
    }

    public void deleteOneColEmjoi(Emoji emoji) {
        List<Emoji> list = getColEmjois();
        int i = indexOf(list, emoji);
        if (i >= 0) {
            list.remove(i);
            prefs().edit().putString("list", JSON.toJSONString(list)).apply();
        }
    }

    private static int indexOf(List<Emoji> list, Emoji e) {
        for (int i = 0; i < list.size(); i++) {
            Emoji c = list.get(i);
            if (c.getEmPkgId() != null && c.getEmPkgId().equals(e.getEmPkgId())
                    && c.getEmId() != null && c.getEmId().equals(e.getEmId())) {
                return i;
            }
        }
        return -1;
    }

    /** Where the emoji's picture is (or will be) stored. */
    public String getEmThnPath(String pkgId, String emId) {
        return Constant.filePath() + ".emoji/" + pkgId + "_" + emId + ".png";
    }

    /** The stored tab picture of a package, or null before it was downloaded. */
    public String getPkgUri(String pkgId) {
        File f = new File(getEmThnPath(pkgId, ""));
        return f.exists() ? f.getAbsolutePath() : null;
    }
}
