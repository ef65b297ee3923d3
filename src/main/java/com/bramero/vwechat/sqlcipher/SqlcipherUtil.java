/*
 * Static helpers for an encrypted local database: a per-corporation encryption flag stored in
 * ACache as a string, a check for the current enterprise's database file, and the cipher key.
 * Cache keys are the corporation ID plus an underscore and a suffix, so each corporation keeps its
 * own entries.
 */
package com.bramero.vwechat.sqlcipher;

import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;

@NotProguard
public class SqlcipherUtil {

    /**
     * 是否加密
     *
     * @return
     */
    public static String getHasEncry() {
        String result = ACache.get(VWeChatApplication.getApplication()).getAsString(LoginUtil.getCorpID() + "_" + "encry");
        // A missing entry reads as "false", so callers never receive null.
        if (result == null) {
            result = "false";
        }
        return result;
    }

    public static void setHasEncry(String result) {
        ACache.get(VWeChatApplication.getApplication()).put(LoginUtil.getCorpID() + "_" + "encry", result);
    }

    /**
     * 是否存在加密数据库
     *
     * @return
     */
    public static boolean sqliteHas() {
        Context context = VWeChatApplication.getApplication();
        ACache cache = ACache.get(context);
        String muster = LoginUtil.getCorpID();
        String more = cache.getAsString(muster + "_" + "moreVersion");
        // The corporation ID and its cached "moreVersion" entry must both be non-empty before the
        // file is checked; otherwise the answer is false.
        if (StringUtils.isEmpty(muster) || StringUtils.isEmpty(more)) return false;
        //获取文件路径
        String DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        // The database file is named by the enterprise ID and sits under the app's data directory
        // in "databases/".
        File file = new File(DB_PATH, URLConnect.getEnterpriseId(context));
        boolean result = file.exists();
        return result;
    }

    /**
     * 加密密匙
     *
     * @param context
     * @return
     */
    public static String getKey(Context context) {
        String key = "wr232e43490bcbcc8070702110c0148dae61a116d3w32k2";
        key = key.replace("wr232e", "");
        // The key is the literal with its leading marker removed, then cut to its first 32
        // characters.
        key = key.substring(0, 32);
        return key;
    }
}
