/*
 * Builds readable device diagnostic strings: model and SDK, cpu0 frequencies, and total and
 * available memory. The current frequency is read straight from a sysfs file, the maximum through
 * a cat process, total memory from /proc/meminfo and available memory from ActivityManager. Sizes
 * are formatted with units by Formatter. Most I/O failures give "N/A" or a zero size instead of an
 * exception.
 */
package com.bramero.vwechat.netty.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class InfoManager {

    /**
     * availMem is in bytes and is formatted with a size unit.
     */
    private static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);
    }

    private static String getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        long totalSize = 0;
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            // A first line such as "MemTotal:  3884100 kB" splits on runs of whitespace into
            // "MemTotal:", "3884100" and "kB"; index 1 is the size in kB.
            String[] arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                // Logs each token, using the whole line as the tag.
                Log.i(str2, num + "\t");
            }

            // Multiplying by 1024L makes the product a long: 3884100 × 1024 = 3977318400 bytes,
            // which would overflow an int.
            totalSize = Integer.valueOf(arrayOfString[1]) * 1024L; // 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e) {
        }
        // After an IOException totalSize is still 0, so a zero size is formatted.
        return Formatter.formatFileSize(context, totalSize); // Byte转换为KB或者MB，内存大小规格化
    }

    public static String getCpuCurFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        String curFreq = "";
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            // Returns the file's first line, trimmed, as the raw text.
            curFreq = br.readLine().trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            curFreq = "N/A";
        } catch (IOException e) {
            e.printStackTrace();
            curFreq = "N/A";
        } finally {
            try {
                if (br != null) {
                    // Closing the BufferedReader also closes the FileReader it wraps.
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        return curFreq;
    }

    public static String getCpuMaxFreq() {
        String result = "";
        try {
            //运行Linux命令
            String CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String[] CMD = {"/system/bin/cat", CPU_MAX_FREQ};
            // Reads the maximum frequency by running cat and capturing its standard output.
            Process process = new ProcessBuilder(CMD).start();
            InputStream is = process.getInputStream();
            // Output is appended in 24-byte chunks; the final trim removes the newline and the
            // zero bytes left in the unused end of a fresh buffer.
            byte[] bs = new byte[24];
            while (is.read(bs) != -1) {
                result += new String(bs);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Build.VERSION.SDK is the API level as a string.
     */
    public static String getDeviceInfo() {
        return "手机型号: " + Build.MODEL + ",SDK版本:"
                + Build.VERSION.SDK + ",系统版本:" + Build.VERSION.RELEASE;
    }

    public static String getCpuInfo() {
        // Maximum frequency first, then current; either may be "N/A".
        return "CPU: " + getCpuMaxFreq() + ", 当前CPU: " + getCpuCurFreq();
    }

    public static String getMemoryInfo() {
        // Takes the application object so callers need no context of their own.
        Application app = VWeChatApplication.getApplication();
        return "手机总内存: " + getTotalMemory(app) + ", 可用内存: " + getAvailMemory(app);
    }
}
