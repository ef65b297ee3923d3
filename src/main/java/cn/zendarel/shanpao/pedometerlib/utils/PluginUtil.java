/*
 * Prepares a plugin APK from a copy packaged in the app's lib directory under a .so name. soToApk
 * asks changeToVersionSuffixName for a file name that carries the host app's versionName and looks
 * for it in the private sdk_plugins directory. If the file is absent, soToApk copies the .so bytes
 * into it with copy. Because the name includes the host version, a new host version gets a fresh
 * copy, while an existing file is reused unchanged. getPluginPackageInfo parses an archive path,
 * and getHostPackageInfo returns the host's package info, or null if the lookup fails.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能: 工具类
 */

public class PluginUtil {
    /**
     * 获取包含版本号的文件名
     * filename ： xxx.apk
     */
    public static String changeToVersionSuffixName(Context context, String filename) {
        String name = null;
        // Names not ending in ".apk", and null names, yield null; for example, "step.apk" with
        // host versionName "2.3" becomes "step_2.3.apk".
        if (filename != null && filename.endsWith(".apk")) {
            int indexPoint = filename.indexOf(".apk");
            String nameNoSuffix = filename.substring(0, indexPoint);
            // This relies on the host package lookup succeeding, because a null PackageInfo makes
            // the next line throw.
            PackageInfo info = PluginUtil.getHostPackageInfo(context);
            name = nameNoSuffix + "_" + info.versionName + ".apk";
        }
        return name;
    }

    /**
     * Both streams are closed in finally, so the caller hands over ownership of input and must not
     * reuse it.
     */
    public static void copy(InputStream input, File output) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(output), 4096);
            byte[] buffer = new byte[4096];
            int n = 0;
            // read returns -1 at end of stream, and only the n bytes actually read are written on
            // each pass.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (input != null) {
                input.close();
            }

            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 获取宿主应用的包信息
     */
    public static PackageInfo getHostPackageInfo(Context context) {
        PackageInfo hostPackageInfo = null;
        String packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            hostPackageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PLog.p("PackageInfo NameNotFoundException");
        }
        return hostPackageInfo;
    }

    /**
     * 获取指定插件的包信息
     * Context context
     * String apkPath  插件apk的存储路径
     */
    public static PackageInfo getPluginPackageInfo(Context context, String apkPath) {

        PackageManager packageManager = context.getPackageManager();
        // The result is null when the file at apkPath cannot be parsed as a package.
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return packageArchiveInfo;
    }

    /**
     * 将so动态包转为apk
     * apkName： XXX.apk
     */
    public static String soToApk(Context context, String apkName) {
        String nameWithVersion = changeToVersionSuffixName(context, apkName);

        // getDir creates the private directory if it does not exist.
        String apkPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE) + "/" + nameWithVersion;
        PLog.p("apkPath=" + apkPath);

        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            // copy so file to plugins dir
            String name = apkName.replace("apk", "so");
            // The parent of the private plugin directory is the app data directory, whose lib
            // subfolder is searched here.
            String soPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE).getParentFile().getAbsolutePath() + "/lib/" + name;
            PLog.p("soPath=" + soPath);

            File soFile = new File(soPath);
            boolean exist = soFile.exists();
            PLog.p("so file is exist ? " + exist);
            try {
                // On failure a log line is written, any partial file is removed and apkPath is
                // still returned. Callers must check that the file exists.
                PluginUtil.copy(new FileInputStream(soFile), apkFile);
            } catch (FileNotFoundException e) {
                PLog.p("SOFileNotFoundException");
            } catch (IOException e) {
                PLog.p("SOFileIOException");
                apkFile.delete();
            }

        } else {
            // An existing file is returned without checking its size or contents.
            PLog.p("apk plugin already exist");
        }

        return apkPath;
    }

}
