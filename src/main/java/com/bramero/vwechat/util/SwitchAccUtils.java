/*
 * Records per-ln login state in a single file, named by fileName, inside an app-specific folder on
 * external storage, as ln values separated by commas. The constructor fixes the folder from the
 * current process name. setLoggedIn reads the file, adds or removes LoginUtil.getLN() and rewrites
 * the whole content, and isLoggedIn reads it back and checks membership. All content reading and
 * writing goes through readFile and writeFile, which print and swallow exceptions, so callers see
 * a failed read as null and do not see a failed write.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Tracks which ln values carry a login marker, kept as one comma-separated string in a single file
 * on external storage.
 */
public class SwitchAccUtils {

    /**
     * Folder path ending in a separator, so fileName is appended directly; it is set once in the
     * constructor.
     */
    private String dataDir = null;
    private final String fileName = "yjyh";

    public SwitchAccUtils(Context context) {
        // Example: with process name p the file becomes <external storage>/android/data/p/yjyh.
        dataDir = Environment.getExternalStorageDirectory().getPath() +
                File.separator + "android" + File.separator + "data" + File.separator +
                VWeChatApplication.getCurProcessName(context) + File.separator;
    }

    /**
     * 输入true，文件里增加相应ln
     *
     * @param loggedIn true 时写入当前 ln，false 时移除当前 ln
     * @return SD 卡未挂载时返回 false
     */
    public boolean setLoggedIn(boolean loggedIn) {
        String sdCardStatus = Environment.getExternalStorageState();
        // Only a mounted card is touched; otherwise nothing is read or written and false is
        // returned.
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(dataDir);

            // 文件夹不存在时创建
            if (!dirFile.exists()) {
                // The mkdirs result is ignored; a folder that cannot be made shows up later as a
                // failed create or write.
                dirFile.mkdirs();
            }

            File loginFile = new File(dataDir + fileName);
            String oldLN = null;

            if (loginFile.exists()) {
                // 文件存在则取出数据
                oldLN = readFile(loginFile.getPath());
            } else {
                // 文件不存在则创建
                try {
                    // A freshly created file leaves oldLN null, so the add branch below writes
                    // curLN on its own.
                    loginFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String curLN = LoginUtil.getLN();
            // Splitting gives a mutable list so that contains and remove can run on it; a null
            // oldLN gives an empty list.
            List<String> lns = new ArrayList<>(Arrays.asList(oldLN == null ? new String[0] : oldLN.split(",")));
            // Adding is skipped when the stored values already hold the current ln, so repeated
            // calls do not append it twice. Example: stored "A,B", current "C" gives "A,B,C".
            if (loggedIn) {
                // An existing but empty file reads back as an empty string and is handled the same
                // as a missing file.
                if (oldLN == null || oldLN.isEmpty()) {
                    // oldLN没数据时，直接写当前的curLN
                    writeFile(loginFile.getPath(), curLN);
                } else if (!lns.contains(curLN)) {
                    // 文件中没有当前ln则接上
                    writeFile(loginFile.getPath(), oldLN + "," + curLN);
                }
            } else {
                // 文件中有当前的ln，则去掉
                if (lns.remove(curLN)) {
                    // Only the current ln's own value goes; an empty result is still written,
                    // leaving an empty file.
                    writeFile(loginFile.getPath(), TextUtils.join(",", lns));
                }
            }

            // true means only that storage was mounted; write errors inside writeFile are printed,
            // not returned.
            return true;
        }
        return false;
    }

    /**
     * 读取文件，判断当前账号是否已经登录
     */

    public boolean isLoggedIn() {
        // Storage state is not checked here; a missing or unreadable file makes readFile return
        // null, which counts as not logged in.
        File loginFile = new File(dataDir + fileName);
        String loginLN = readFile(loginFile.getPath());
        String curLN = LoginUtil.getLN();
        if (loginLN == null) {
            return false;
        } else if (Arrays.asList(loginLN.split(",")).contains(curLN)) {
            return true;
        } else {
            return false;
        }
    }

    // 写文件
    private void writeFile(String path, String output) {
        FileOutputStream fout = null;
        try {
            // Opening the stream truncates the file, so each call replaces the whole content.
            fout = new FileOutputStream(path);
            // getBytes uses the platform default charset, which on Android is UTF-8 and matches
            // the decoding in readFile.
            byte[] bytes = output.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读文件
    private String readFile(String path) {
        FileInputStream fin = null;
        String res = null;
        try {
            fin = new FileInputStream(path);
            // available() is taken as the full file size, and one read call fills the buffer.
            int len = fin.available();
            byte[] buffer = new byte[len];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // null when the file could not be opened or read; an empty file gives an empty string.
        return res;
    }
}
