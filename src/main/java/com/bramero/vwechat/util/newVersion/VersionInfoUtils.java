/*
 * Keeps update-download bookkeeping in a private SharedPreferences file and acts on it. The stored
 * values are state, version, file name, update time, a silent-download flag and a per-version-name
 * "nowVersion" flag. A lazily created singleton owns these preferences and a one-thread executor
 * used for package size requests. Install and cleanup code looks for the package in the root of
 * external storage. installApk opens the system installer, and on newer systems may first send the
 * user to the unknown-sources setting. openDownloadedApk shows GlobalDialogActivity once a
 * download is recorded as finished. Every setter calls commit, so the value is written before it
 * returns.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.newVersion.upnewversion.GlobalDialogActivity;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersionInfoUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static VersionInfoUtils instance;
    /**
     * A single thread means concurrent fetchFileSize requests run one after another instead of in
     * parallel.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    public SharedPreferences preferences;

    /**
     * Preferences come from the application context, so the singleton keeps no reference to an
     * Activity.
     */
    public VersionInfoUtils() {
        preferences = VWeChatApplication.getApplication().getApplicationContext().getSharedPreferences("isSilenceDownload", Context.MODE_PRIVATE);
    }

    public static VersionInfoUtils getInstance() {
        if (instance == null) {
            instance = new VersionInfoUtils();
        }
        return instance;
    }


    /**
     * 是否静默下载
     */
    public void setSilenceDownload(boolean isSilendDown) {
        // Stored as the string "true" or "false", which isSilenceDownload compares against.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("silenceDownloadNew", "" + isSilendDown);
        editor.commit();
    }


    /**
     * 设置版本下载状态
     */
    public void setState(String state) {
        // Values written in this code are "downloaded" and the empty string used for a reset.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("state", state);
        editor.commit();
    }

    /**
     * 是否静默下载
     */
    public boolean isSilenceDownload() {
        // An unset value counts as true, so silent download is on until it is explicitly turned
        // off.
        String sd = preferences.getString("silenceDownloadNew", "");
        return "".equals(sd) || "true".equals(sd);
    }


    public String getVersion() {
        return preferences.getString("ver", "");
    }

    /**
     * 如果版本号变化了，则清除已下载的版本信息
     */
    public void clearIfVersionChanged(String verCodeNow) {
        //如果版本变化了
        if (!isDownloadedVersion(verCodeNow)) {
            // Reached when the state is not "downloaded" or the stored version differs, e.g.
            // stored "2.0" against "2.1". All four keys are reset together so a stale package is
            // never offered for the new version.
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
        }
    }

    /**
     * 清除已经下载的老版本安装包
     */
    public void cleanupOldDownload() {
        // The key is the running version name plus "nowVersion" and defaults to true. The first
        // call after a version change therefore deletes the recorded package and flips the flag,
        // and later calls do nothing.
        if (isNowVersion()) {
            //设置为老版本
            setNowVersion(false);

            //删除老包
            String dirNamePath = Environment.getExternalStorageDirectory() + "";
            String oldFileName = getFileName();
            File dirPath = new File(dirNamePath);

            if (!dirPath.exists()) {
                dirPath.mkdir();
            }

            File file = new File(dirNamePath, oldFileName);

            if (file.exists()) {
                file.delete();
            }
            //清空状态
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
        }

    }

    /**
     * 设置apk更新时间
     */
    public void setUpdateTime(String updateTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("updatetime", updateTime);
        editor.commit();
    }

    public void setVersion(String ver) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver", ver);
        editor.commit();
    }


    public String getState() {
        return preferences.getString("state", "");
    }

    public String getFileName() {
        return preferences.getString("filename", "");
    }

    public void setFileName(String filename) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("filename", filename);
        editor.commit();
    }

    /**
     * 是否已经下载该版本
     */
    public Boolean isDownloadedVersion(String verCodeNow) {
        // A partly downloaded package never counts, because the state must be exactly
        // "downloaded".
        return "downloaded".equals(getState()) && getVersion().equals(verCodeNow);
    }

    /**
     * 是否升级后第一次启动
     */
    public Boolean isNowVersion() {
        String verName = AppUtils.getVersionName(VWeChatApplication.getApplication());
        return preferences.getBoolean(verName + "nowVersion", true);
    }

    public void setNowVersion(Boolean nowVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        String verName = AppUtils.getVersionName(VWeChatApplication.getApplication());
        editor.putBoolean(verName + "nowVersion", nowVersion);
        editor.commit();

    }

    /**
     * 启动安装更新包
     *
     * @param dirNamePath     存储路径
     * @param download_file_name 安装文件名称
     */
    public void installApk(String dirNamePath, String download_file_name, Context context) {
        // Empty arguments fall back to the storage root and the stored file name.
        if (dirNamePath.equals("")) {
            dirNamePath = Environment.getExternalStorageDirectory() + "";
        }

        if (download_file_name.equals("")) {
            download_file_name = getFileName();
        }
        File dirPath = new File(dirNamePath);

        if (!dirPath.exists()) {
            dirPath.mkdir();
        }

        File file = new File(dirNamePath, download_file_name);
        // A missing file clears all four keys, so callers that check state afterwards treat the
        // package as never downloaded.
        if (!file.exists()) {
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);

        // The path given to the installer is the external storage root plus the file name.
        String apkPath = new File(Environment.getExternalStorageDirectory(), download_file_name).getPath();

        // Android 7.0及以上
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 a content URI from FileProvider with a read grant is used instead of a
            // file URI.
            Uri data = FileProvider.getUriForFile(context,
                    "com.bramero.ochat.fileProvider",
                    new File(Environment.getExternalStorageDirectory(), download_file_name));
            //给目标应用一个临时授权
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置数据和类型
            i.setDataAndType(data, "application/vnd.android.package-archive");

            //兼容8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, without permission to install packages, the user is sent to the
                // unknown-sources settings for this app. The path is kept on the application
                // object and the result is requested with code 9876, but no install intent is sent
                // from here. This branch casts context to Activity.
                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {

                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent mintent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    VWeChatApplication.getInstance().setInstallPath(apkPath);
                    ((Activity) context).startActivityForResult(mintent, 9876);
                    return;
                }
            }
        } else {
            i.setDataAndType(Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(i);
            // When the caller is GlobalDialogActivity, it is closed after the installer is
            // launched.
            if (context.getClass().getName().contains("GlobalDialogActivity")) {
                ((Activity) context).finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Returns true only when the state is "downloaded" and the stored file exists. A missing file
     * clears just the state key and returns false. NEW_TASK lets a non-Activity context start the
     * dialog.
     */
    public boolean openDownloadedApk(String verCodeNow, Context context) {
        if ("downloaded".equals(getState())) {
            String dirNamePath = Environment.getExternalStorageDirectory() + "";
            String download_file_name = VersionInfoUtils.getInstance().getFileName();
            File dirPath = new File(dirNamePath);
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }

            File file = new File(dirNamePath, download_file_name);
            if (!file.exists()) {
                VersionInfoUtils.getInstance().setState("");
                return false;
            }

            Intent i = new Intent(context, GlobalDialogActivity.class);
            i.putExtra("versionName", verCodeNow);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);
            return true;
        }
        return false;
    }

    interface VersionCallBack {
        void onSizeFetched(String sizeString);
    }

    /**
     * Makes the request on the executor and formats the size in onPostExecute. Accept-Encoding
     * identity asks for an uncompressed response so the content length is the raw package size.
     * Any exception, or a length the server does not report, leaves the size at -1.
     */
    public void fetchFileSize(final String url, final VersionCallBack callBack) {
        AsyncTask<String, Integer, Long> task = new AsyncTask<String, Integer, Long>() {
            @Override
            protected Long doInBackground(String... params) {
                long size = -1;
                HttpURLConnection connection = null;
                try {
                    URL fileUrl = new URL(url);
                    connection = (HttpURLConnection) NBSInstrumentation.openConnection(fileUrl.openConnection());
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    size = connection.getContentLength();
                } catch (Exception e) {
                    // 获取失败时返回 -1
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                return size;
            }

            @Override
            protected void onPostExecute(Long size) {
                // Negative sizes are passed through unformatted as "-1".
                if (size < 0) {
                    callBack.onSizeFetched("" + size);
                    return;
                }
                // Each unit is 1024 times the one before, with one decimal place. For example,
                // 1536 bytes gives 1.5 and "1.5K", and 5242880 bytes gives "5.0M".
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String fileSizeString = "";
                if (size < 1024) {
                    fileSizeString = decimalFormat.format(size) + "B";
                } else if (size >= 1024 && size < 1024 * 1024) {
                    fileSizeString = decimalFormat.format(size / 1024.0) + "K";
                } else if (size >= 1024 && size < 1024 * 1024 * 1024) {
                    fileSizeString = decimalFormat.format(size / 1024.0 / 1024) + "M";
                } else {
                    fileSizeString = decimalFormat.format(size / 1024.0 / 1024 / 1024) + "G";
                }

                callBack.onSizeFetched(fileSizeString);
            }
        };
        //noinspection unchecked
        task.executeOnExecutor(executor);
    }

    //静默下载或更新弹窗下载
    public void startDownload(String url,String file_name,Boolean isAutoDownload,String version,Context context) {
        // Auto download shows DownloadDialog with the version attached. isAutoDownload is unboxed,
        // so it must not be null.
        if (isAutoDownload) {
            DownloadDialog downloadDialog = new DownloadDialog(context, url, file_name, isAutoDownload);
            downloadDialog.setUpdateVersion(version);
            downloadDialog.show();
        } else {
            // The manual path returns without starting anything while DownloadDialog.downloading
            // is set. Otherwise it makes progress visible and creates a DownloadAppTask tagged
            // with the version.
            if (DownloadDialog.downloading) {
                return;
            }
            DownloadAppTask.progressVisible = true;
            DownloadAppTask downloadAppTask = new DownloadAppTask(url, file_name, context);
            downloadAppTask.setVersionTag(version);
        }
    }

}
