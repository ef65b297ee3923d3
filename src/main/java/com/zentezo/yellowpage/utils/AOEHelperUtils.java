/*
 * Produces a device identifier that stays the same across calls. getOrCreateDeviceId first reads
 * the "device_id" entry from shared preferences. If that is empty, it falls back to a file on
 * external storage named after the telephony device ID, and generates a random UUID when the file
 * is missing, empty or invalid. The chosen ID is written back to preferences, the file, or both,
 * through persistDeviceId. File writes run on a background DeviceFileWriter thread. getDeviceFile
 * builds the same path for both reading and writing, so the file that is read is the file that is
 * written.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * 工具类
 *
 */
public class AOEHelperUtils {
    public static String prefsName="AoiData";

    /**
     * Evaluated once at class load. The trailing slash lets file names be appended directly.
     */
    public static final String dataDir =Environment.getExternalStorageDirectory().toString() + "/data/";

    public static SharedPreferences getPrefs(Context context,
                                             String prefsName,
                                             int mode) {
        // The mode argument is ignored. API levels above 10 get MODE_MULTI_PROCESS, older ones
        // MODE_PRIVATE.
        return context.getSharedPreferences(prefsName, (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ?
                Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE));
    }

    public static String getOrCreateDeviceId(Context context) {
        String deviceId;
        SharedPreferences prefs = getPrefs(context, prefsName, Context.MODE_PRIVATE);;
        deviceId = prefs.getString("device_id", "");
        File deviceFile = getDeviceFile(context);
        if (deviceId == null || deviceId.equals("")) {
            boolean persist = false;
            // The file is only consulted or created while external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    if (deviceFile.exists()) {
                        deviceId = readDeviceFile(context);
                        // A file value that is empty or longer than 40 characters is rejected and
                        // replaced. A UUID string has 36 characters, so a stored UUID passes.
                        if (null == deviceId || deviceId.equals("")
                                || deviceId.length() > 40) {
                            persist = true;
                        }
                    } else {
                        deviceFile.getParentFile().mkdirs();
                        // A freshly created file is empty, so persist is set and a new UUID is
                        // generated and written into it.
                        deviceFile.createNewFile();
                        persist = true;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // Any I/O failure while reading or creating the file also forces a new UUID.
                    persist = true;
                }
            } else {
                // 外部存储不可用时只生成新的ID，不写文件
                deviceId = UUID.randomUUID().toString();
            }
            if (persist) {
                deviceId = UUID.randomUUID().toString();
            }
            // Preferences are written on every pass of this branch. The file is written only when
            // a new UUID was generated, so a valid ID read from the file is kept unchanged.
            persistDeviceId(true, persist, deviceId, deviceFile, context);
        } else {
            // When preferences already hold an ID, the file is rewritten with it on every call and
            // preferences are left as they are.
            persistDeviceId(false, true, deviceId, deviceFile, context);
        }
        return deviceId;
    }

    private static void persistDeviceId(boolean saveShareprefer, boolean saveFile, String deviceId, File deviceFile, Context context) {
        if(saveShareprefer) {
            SharedPreferences prefs = getPrefs(context, prefsName, Context.MODE_PRIVATE);;
            // commit() writes synchronously, so the ID is in preferences before
            // getOrCreateDeviceId returns.
            prefs.edit().putString("device_id", deviceId).commit();
        }
        if(saveFile) {
            final DeviceFileWriter writer = new DeviceFileWriter(deviceFile, deviceId);
            // The write happens on another thread, so the file may not yet hold the ID when the
            // caller continues.
            writer.start();
        }
    }

    /**
     * 获取指定文件
     */
    public static File getDeviceFile(Context context){
        // If getDeviceId returns null, string concatenation makes the file name the text "null".
        return new File(dataDir + "com.example.contacts.im" + "/" +getTelephonyDeviceId(context));
    }

    public static String readDeviceFile(Context context) {
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;
        try {
            File file = getDeviceFile(context);
            fis = new FileInputStream(file);
            byte[] buf = new byte[128];
            while (true) {
                // Reads in 128-byte chunks and decodes each chunk separately with the default
                // charset.
                int len = fis.read(buf);
                if (len == -1) {
                    break;
                }
                String toAppend = new String(buf, 0, len);
                sb.append(toAppend);
            }
            return sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(null != fis) {
                try {
                    fis.close();
                    fis = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // An empty string on any failure, which getOrCreateDeviceId treats as invalid.
        return "";
    }

    public static String getTelephonyDeviceId(Context context) {
        TelephonyManager telephonyManager;
        String deviceId="";
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        return deviceId;

    }
}
