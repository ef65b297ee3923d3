package com.bramero.vwechat.ui.address.weixin.db;

import android.content.Context;

import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the (encrypted) contact database of the logged-in number into the app's
 * vWechatMail/database folder, which the log upload packs for support.
 */
public final class EncryptSqliteUtil {

    private EncryptSqliteUtil() {}

    /** Returns the copy, or null when there is no database to copy or the copy fails. */
    public static File copyDatabase(Context context) {
        File db = context.getDatabasePath(URLConnect.getSqliteName(context));
        if (!db.exists()) {
            return null;
        }
        File dir = new File(context.getApplicationInfo().dataDir, "vWechatMail" + File.separator + "database");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File copy = new File(dir, db.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(db);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
